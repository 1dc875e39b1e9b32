// Stand-in for the ONE store IAP SDK's PurchaseData: a purchase's JSON, its signature and fields.
package com.onestore.iap.api;

import org.json.JSONObject;

/**
 * Reads only the product, order and purchase ids and the token from the JSON, and a missing one
 * becomes an empty string. Unlike ONE store's PurchaseData, the token has no public getter.
 */
public class PurchaseData {
    private final String purchaseData;
    private final String signature;
    private final String productId;
    private final String orderId;
    private final String purchaseId;
    final String purchaseToken;

    PurchaseData(JSONObject json, String signature) {
        this.purchaseData = json.toString();
        this.signature = signature;
        this.productId = json.optString("productId");
        this.orderId = json.optString("orderId");
        this.purchaseId = json.optString("purchaseId");
        this.purchaseToken = json.optString("purchaseToken");
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    @Override
    public String toString() {
        return purchaseData;
    }
}
