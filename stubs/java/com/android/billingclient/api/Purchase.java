// Stand-in for the Google Play Billing Library's Purchase: a purchase's original JSON and signature.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final String productId;
    private final String purchaseToken;

    Purchase(JSONObject json, String signature) {
        this.originalJson = json.toString();
        this.signature = signature;
        this.productId = json.optString("productId");
        this.purchaseToken = json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * Reads only "productId" here; the library also reads a "productIds" array.
     */
    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
