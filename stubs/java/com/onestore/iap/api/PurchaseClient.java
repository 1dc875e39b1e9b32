// Stand-in for the ONE store IAP SDK's PurchaseClient: the ONE store service for this app's two
// products. Owned (unconsumed) purchases are kept per process, as the store keeps them.
// Purchases go through the ONE store payment screen: launchPurchaseFlowAsync starts the intent
// "com.onestore.iap.PAYMENT" (extras "productId", "productType", "devPayload") for a result. A test
// answers it through the activity's onActivityResult: RESULT_CANCELED is unpaid; RESULT_OK with
// the started intent as data pays, and handlePurchaseData then creates the purchase.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

/**
 * Fakes the ONE store service in-process: connect and isBillingSupportedAsync always succeed, and
 * queries answer only from the fixed two-product table, in-app products only. Owned purchases live
 * in one static list shared by all clients and are lost when the process ends, unlike ONE store,
 * which keeps them on its servers. Listener calls are posted to the main looper. A purchase exists
 * only once handlePurchaseData accepts the payment screen's result.
 */
public class PurchaseClient {
    private static final String TAG = "PurchaseClient";
    private static final String ACTION_PAYMENT = "com.onestore.iap.PAYMENT";

    // Product table: ONE store product id and price in KRW, all in-app.
    private static final String[][] PRODUCTS = {
            {"kr.co.galrilio.lostdungeon.gem100", "1200"},
            {"kr.co.galrilio.lostdungeon.gem550", "5900"},
    };

    private static final List<PurchaseData> owned = new ArrayList<>();
    private static final Random random = new Random();

    private final Context context;
    private PurchaseFlowListener flowListener;
    private boolean terminated;

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetails);
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    /**
     * The public key is only measured for the log, and nothing here checks signatures with it.
     */
    public PurchaseClient(Context context, String publicKey) {
        this.context = context;
        Log.i(TAG, "new client, key length " + (publicKey == null ? 0 : publicKey.length()));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Only logs, whereas ONE store's version opens the store's install or update screen.
     */
    public static void launchUpdateOrInstallFlow(Activity activity) {
        Log.i(TAG, "launchUpdateOrInstallFlow");
    }

    public void connect(ServiceConnectionListener listener) {
        Log.i(TAG, "connect");
        post(listener::onConnected);
    }

    public void terminate() {
        Log.i(TAG, "terminate");
        flowListener = null;
        terminated = true;
    }

    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        Log.i(TAG, "isBillingSupported " + apiVersion);
        post(listener::onSuccess);
    }

    public void queryProductsAsync(int apiVersion, ArrayList<String> productIdList, String productType,
                                   QueryProductsListener listener) {
        List<ProductDetail> details = new ArrayList<>();
        for (String productId : productIdList) {
            String price = priceOf(productId);
            if (price != null && IapEnum.ProductType.IN_APP.getType().equals(productType))
                details.add(new ProductDetail(productId, price));
        }
        Log.i(TAG, "queryProducts " + details.size() + "/" + productIdList.size());
        post(() -> listener.onSuccess(details));
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        List<PurchaseData> list = IapEnum.ProductType.IN_APP.getType().equals(productType)
                ? new ArrayList<>(owned) : new ArrayList<>();
        Log.i(TAG, "queryPurchases " + productType + " " + list.size());
        post(() -> listener.onSuccess(list, productType));
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String devPayload,
                                        String gameUserId, boolean promotionApplicable,
                                        PurchaseFlowListener listener) {
        if (terminated) { // a terminated client is no longer bound to the store service
            post(listener::onErrorRemoteException);
            return;
        }
        flowListener = listener;
        Intent intent = new Intent(ACTION_PAYMENT)
                .putExtra("productId", productId)
                .putExtra("productType", productType)
                .putExtra("devPayload", devPayload);
        Log.i(TAG, "launchPurchaseFlow " + productId + " request " + requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The payment screen's RESULT_OK data: creates the purchase and tells the flow listener. */
    public boolean handlePurchaseData(Intent data) {
        String productId = data == null ? null : data.getStringExtra("productId");
        if (productId == null || priceOf(productId) == null) {
            Log.i(TAG, "handlePurchaseData no product " + productId);
            return false;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "ONESTORE_" + digits(20));
            json.put("packageName", context.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseId", digits(20));
            json.put("purchaseToken", UUID.randomUUID().toString().replace("-", ""));
            String payload = data.getStringExtra("devPayload");
            json.put("developerPayload", payload == null ? "" : payload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        PurchaseData purchase = new PurchaseData(json, sign(json.toString()));
        owned.add(purchase);
        Log.i(TAG, "handlePurchaseData paid " + purchase.getOrderId());
        PurchaseFlowListener listener = flowListener;
        flowListener = null;
        if (listener != null)
            post(() -> listener.onSuccess(purchase));
        return true;
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        PurchaseData found = null;
        for (PurchaseData purchase : owned) {
            if (purchase.purchaseToken.equals(purchaseData.purchaseToken))
                found = purchase;
        }
        Log.i(TAG, "consume " + purchaseData.getOrderId() + (found != null ? " ok" : " not owned"));
        if (found == null) {
            post(() -> listener.onError(new IapResult(8, "Item not owned")));
            return;
        }
        owned.remove(found);
        post(() -> listener.onSuccess(purchaseData));
    }

    private static String priceOf(String productId) {
        for (String[] row : PRODUCTS) {
            if (row[0].equals(productId))
                return row[1];
        }
        return null;
    }

    private static String digits(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++)
            text.append(random.nextInt(10));
        return text.toString();
    }

    /**
     * A Base64 SHA-256 digest of the purchase JSON, not an RSA signature from ONE store's key.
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
