// Stand-in for the Google Play Billing Library's BillingClient: the Play store's side of in-app
// purchases for this app's two products. The store keeps owned (unconsumed) purchases and the
// purchase history per process, as Play keeps them across app restarts.
// Test hook: BillingClient.setPaidForTest(true) makes the next billing flows pay; by default
// (false) every billing flow answers USER_CANCELED with no purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class BillingClient {
    private static final String TAG = "BillingClient";

    // Product table: Play product id and formatted price, all in-app and priced in KRW.
    private static final String[][] PRODUCTS = {
            {"kr.co.galrilio.lostdungeon.gem100", "₩1,200"},
            {"kr.co.galrilio.lostdungeon.gem550", "₩5,900"},
    };
    private static final String CURRENCY = "KRW";

    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> history = new ArrayList<>();
    private static final Random random = new Random();
    private static boolean paid = false;

    private final Context context;
    private final PurchasesUpdatedListener listener;

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no checks, unlike the real Builder, whose build() throws
         * IllegalArgumentException when no listener was set or enablePendingPurchases() was not
         * called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** Test hook: true makes billing flows pay, false (the default) makes them cancelled. */
    public static void setPaidForTest(boolean paidForTest) {
        Log.i(TAG, "paid " + paidForTest);
        paid = paidForTest;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void startConnection(BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection");
        // Always reports OK, whereas the real client passes on the setup result it gets from Play,
        // which can be an error.
        post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    /**
     * Only logs, and this client keeps answering afterwards, whereas the real endConnection closes
     * the client for good and later calls on it fail as disconnected.
     */
    public void endConnection() {
        Log.i(TAG, "endConnection");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (String[] row : PRODUCTS) {
                if (row[0].equals(product.productId) && ProductType.INAPP.equals(product.productType))
                    details.add(new ProductDetails(row[0], row[1], CURRENCY));
            }
        }
        Log.i(TAG, "queryProductDetails " + details.size() + "/" + params.productList.size());
        post(() -> detailsListener.onProductDetailsResponse(ok(), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> list = ProductType.INAPP.equals(params.productType) ? new ArrayList<>(owned) : new ArrayList<>();
        Log.i(TAG, "queryPurchases " + list.size());
        post(() -> purchasesListener.onQueryPurchasesResponse(ok(), list));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> list = ProductType.INAPP.equals(params.productType) ? new ArrayList<>(history) : new ArrayList<>();
        Log.i(TAG, "queryPurchaseHistory " + list.size());
        post(() -> historyListener.onPurchaseHistoryResponse(ok(), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (!paid) {
            Log.i(TAG, "launchBillingFlow " + productId + " cancelled");
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
            return ok();
        }
        Purchase purchase = newPurchase(productId);
        owned.add(purchase);
        history.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
        Log.i(TAG, "launchBillingFlow " + productId + " paid by " + params.obfuscatedAccountId);
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        post(() -> listener.onPurchasesUpdated(ok(), list));
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase found = null;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken))
                found = purchase;
        }
        BillingResult result = found != null ? ok() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        owned.remove(found);
        Log.i(TAG, "consume " + params.purchaseToken + " " + result.getResponseCode());
        post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    private Purchase newPurchase(String productId) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                    random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
            json.put("packageName", context.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString().replace("-", ""));
            json.put("quantity", 1);
            json.put("acknowledged", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Purchase(json, sign(json.toString()));
    }

    /**
     * A Base64 SHA-256 digest of the JSON, not the RSA signature Play gives a purchase, so it does
     * not verify against the app's Play public key.
     */
    private static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
