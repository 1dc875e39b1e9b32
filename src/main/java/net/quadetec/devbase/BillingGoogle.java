/*
 * Runs in-app purchases of one-time products through the Play Billing library, passing each
 * purchase to the base class's authWithServer before consuming it. A purchase starts in start:
 * once the base class allows it, the payment code is mapped to a store product id, its details are
 * fetched and the billing flow is launched, with the result arriving in onPurchasesUpdated. Both a
 * successful result and client setup lead to queryInventory, whose callback stores the owned
 * purchases and drives ConsumeProcess. A persisted purchase-state flag, set when the flow is
 * launched, makes later checks query the purchase history and read the inventory again, a loop
 * bounded by m_ConsumeLimit.
 */
package net.quadetec.devbase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.kakao.ad.tracker.KakaoAdTracker;

import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own PurchasesUpdatedListener, so every billing-flow result from the client built in
 * init comes back to onPurchasesUpdated.
 */
public class BillingGoogle extends BillingBase implements PurchasesUpdatedListener, Billing {

    /**
     * Stays null until init runs; several methods test it and report failure or return early
     * instead of calling the client.
     */
    private BillingClient m_billingClient = null;
    /**
     * Holds the store product id (a payment code's package_name) of the purchase being started,
     * not the caller's payment code.
     */
    private String m_currentSKU;

    BillingGoogle() {
        m_storeType = StoreType.GOOGLE;
    }

    /**
     * Only OK leads on to verification, by re-reading the inventory; the owned purchases are
     * fetched again rather than taken from the purchases argument.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // Without a client no purchase can be verified, so the busy flag is cleared to let a later
        // start run.
        if(m_billingClient == null)
        {
            m_isPurchasing = false;
            m_BillingEventListener.onBillingFail("-1005", Common.getString(R.string.ids_not_init));
            return;
        }

        Log.d("DEVBASE:BILLING:", "onPurchaseUpdated : " + responseCode);

        if (responseCode == BillingResponseCode.OK) {
            Log.d("DEVBASE:BILLING:", "checkInventory2");
            queryInventory();
        } else {
            // Clearing the persisted flag here keeps a failed or cancelled flow from triggering a
            // purchase-history query on the next inventory check.
            SetPurchaseState(false);
            complain("Error purchasing: " + responseCode);
            cancelPurchaseStatus();
            m_isPurchasing = false;
            // A user cancel is reported with the fixed code "-1005"; any other failure passes the
            // library's numeric response code as a string, for example "7".
            if (responseCode == BillingResponseCode.USER_CANCELED) {
                // 사용자가 직접 취소한 상황
                m_BillingEventListener.onBillingFail("-1005", Common.getString(R.string.ids_payment_cancel));
            }
            else{
                m_BillingEventListener.onBillingFail(Integer.toString(responseCode), Common.getString(R.string.ids_payment_cancel));
            }
        }
    }

    /**
     * Must run before start or checkInventory; until it does, m_billingClient is null and those
     * paths do nothing or fail.
     */
    @Override
    public void init(Activity activity) {
        super.init(activity);

        // Pending purchases are enabled so the client accepts purchases that complete later; they
        // are still picked up through the same inventory query.
        m_billingClient = BillingClient.newBuilder(m_context)
                .enablePendingPurchases()
                .setListener(this).build();

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        m_billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult)  {
                // A failed setup is reported to the listener with code "-100" followed by the
                // response code and debug text joined by "/".
                try {
                    int response = billingResult.getResponseCode();
                    if (response != BillingResponseCode.OK) {
                        // The billing library is unavailable.
                        complain("Problem setting up in-app billing: " + response + "/" + billingResult.getDebugMessage());

                        m_isPurchasing = false;
                        // Notify caller that something went wrong.

                        m_BillingEventListener.onBillingFail("-100", response + "/" + billingResult.getDebugMessage());
                    }
                } catch (IllegalStateException e) {
                    // An IllegalStateException during setup handling ends the connection.
                    if (m_billingClient != null) {
                        m_billingClient.endConnection();
                    }
                }

                // Runs after the result check whether or not setup succeeded, so purchases left
                // unconsumed from an earlier session are picked up as soon as the client is ready.
                queryInventory();
                // The price lookup starts only after setup, because it calls
                // queryProductDetailsAsync on the connected client.
                LoadPriceTable();
                Log.d("DEVBASE:BILLING:","onBillingSetupFinished");
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("DEVBASE:BILLING:","onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Makes the first empty inventory check query the purchase history whatever the persisted flag
     * holds; after that, the flag decides.
     */
    private boolean m_bFirstConsumeCheck = true;
    /**
     * Counts ConsumeProcess passes since the last reset; checkInventory and startWork set it back
     * to zero.
     */
    private int m_ConsumeLimit = 0;
    /**
     * Latest owned purchases from queryPurchasesAsync; hasPurchase and getPurchase search it, and
     * startConsume can act only on products listed here.
     */
    private List<Purchase> m_purchaseList = null;
    /**
     * Last query result; a non-null value is what lets onQueryInventoryFinished run
     * ConsumeProcess.
     */
    private BillingResult m_Inventory = null;

    PurchasesResponseListener OnPurchasesResponseListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(
                @NonNull BillingResult result, @NonNull List<Purchase> purchases) {

            Log.d("DEVBASE:BILLING:","OnPurchasesResponseListener");

            // Both fields are written before onQueryInventoryFinished so the consume steps it
            // starts read this result.
            m_Inventory = result;
            m_purchaseList = purchases;
            onQueryInventoryFinished();
        } // onQueryPurchasesResponse

    };

    /**
     * Public entry that skips the sign-in check and counter reset done by checkInventory.
     */
    public void queryInventory() {
        if(m_billingClient == null)
        {
            Log.d("DEVBASE:BILLING:","m_billingClient is null");
            return;
        }

        Log.d("DEVBASE:BILLING:","Check Inventory");

        // Only INAPP products are queried, so subscriptions never reach the consume path.
        m_billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                OnPurchasesResponseListener
        );
    }
    @Override
    public void checkInventory() {
        // Nothing runs until DevBase is initialised and signed in, since verification needs a
        // signed-in member.
        if(DevBase.getInstance().isInit() == false || DevBase.getInstance().isSignIn() ==false) return;

        // The counter is reset so an explicit check always gets a fresh budget of ten passes.
        m_ConsumeLimit = 0;
        queryInventory();
    }

    private void ConsumeProcess() {
        Log.d("DEVBASE:BILLING:", "Start Auto Consume Check!");
        List<Purchase> purchases = m_purchaseList;

        ++m_ConsumeLimit;
        // The first ten passes run; the eleventh returns at once, which ends the history-query and
        // inventory loop until the counter is reset.
        if(m_ConsumeLimit > 10)
        {
            return;
        }
        m_isPurchasing = false;

        final BillingBase.BillingAuthWithServerListener authListener = new BillingBase.BillingAuthWithServerListener() {

            @Override
            public void onLoadSuccess(BillingBase.BillingData billing) {
                // 2. 응답된 결과를 주문목록 구매정보에 대한 설정후
                // 3. 주문서버에 구매정보에 대해 구매처리완료를 위해 payment transaction에 대하여 결과를 반영한다.
                for (BillingBase.BillingItem item : billing.item_list) {
                    // Matches each verified item's sku against the payment codes and consumes the
                    // mapped store product id, so an item with no matching code is reported
                    // complete but not consumed.
                    for (BillingBase.PaymentCode code : m_paymentCodeList) {
                        if (code.code.equals(item.sku)) {
                            startConsume(code.package_name, item.orderid, false);
                        }
                    }
                }
                // 1. 결제를 완료하고 정상적으로 결제내역에 대한 검증을 요청하고 그것에 대해 응답받음
                m_BillingEventListener.onBillingComplete(billing);
            }

            @Override
            public void onLoadFail(String errorCode, String iapError) {
                // 결제 검증 실패로 처리
                m_isPurchasing = false;
                // For this error code the code uses iapError as the store product id to consume,
                // with an empty order id and no tracking.
                if (errorCode.equals("IDS_ERROR_ALREADY_PURCHASE")) {
                    Log.e("DEVBASE:BILLING:", "Repair IDS_ERROR_ALREADY_PURCHASE!!" + iapError);
                    startConsume(iapError, "", true);
                } else {
                    m_BillingEventListener.onBillingFail(errorCode, iapError + "(" + errorCode + ")");
                }
            }
        };

        // With no owned purchases, authWithServer is still called, with null params.
        if (null == purchases || purchases.size() == 0) {
            Log.d("DEVBASE:BILLING:", "purchases.size() == 0");
            if(m_bFirstConsumeCheck) {
                // The first check always queries the purchase history
                Log.d("DEVBASE:BILLING:", "FirstConsumeCheck");
                m_bFirstConsumeCheck = false;
                // The first pass passes false so the history query runs unconditionally; later
                // passes run it only when the persisted purchase flag is set.
                CheckAndQueryPurchaseHistory(false);
            } else
                CheckAndQueryPurchaseHistory(true);

            authWithServer(authListener, null);
        } else {
            // Each owned purchase gets its own authWithServer call, all sharing the same listener.
            for( Purchase purchase : purchases) {
                authServer(purchase, authListener);
            }
        }
    }

    private void authServer(Purchase purchase, BillingBase.BillingAuthWithServerListener authListener) {

        // Checked per purchase; a signed-out user fails with "-102" before any receipt is built.
        if (DevBase.getInstance().isSignIn() == false) {
            m_isPurchasing = false;
            m_BillingEventListener.onBillingFail("-102", "You are not logged in.");
            return;
        }

        BillingParam params = new BillingParam();

        String receipt_origin = purchase.getOriginalJson();
        //주문목록구매항목 receipt값을 Base64로 Encoding하여 전송되어야함.
        String sku = purchase.getProducts().get(0);
        String signature =  purchase.getSignature();
        // The receipt is the purchase's original JSON as UTF-8, Base64 encoded with NO_WRAP so no
        // line breaks are inserted.
        String receipt = Base64.encodeToString(receipt_origin.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Log.d("DEVBASE:BILLING:", "authServer:" + sku + " / " + receipt + " / " + signature);

        params.m_memberSID = DevBase.getInstance().m_SignInfo.getMemberSID();
        params.m_receipt = receipt;
        params.m_signature = signature;
        params.m_sku = sku;
        params.m_storetype = m_storeType;

        authWithServer(authListener, params);
    }

    private void GetProductList()
    {
        // Rebuilt from m_itemList, one INAPP product entry per id, so a duplicate id in m_itemList
        // is listed twice.
        m_productList.clear();

        for (String id : m_itemList)
        {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            m_productList.add(product);
        }
    }

    /**
     * Fetches store prices and copies them onto the matching payment codes, then hands the whole
     * payment-code list to m_BillingSKUListener.
     */
    private void LoadPriceTable() {
        try {

            if(m_productList == null)
                return;

            // The product list is built lazily on the first call and reused afterwards.
            if(m_productList.size() < 1)
                GetProductList();

            // With still no products, no query is sent and the SKU listener is not notified.
            if( m_productList.size() < 1) return;

            Log.d("DEVBASE:BILLING:", "LoadPriceTable:" + m_productList.size());

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(m_productList)
                            .build();
            m_billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                             @NonNull List<ProductDetails> productDetailsList) {
                            for(ProductDetails productDetail : productDetailsList)
                            {

                                // Overwritten for each product, so after the loop m_strPriceLocale
                                // holds the currency code of the last product in the response.
                                m_strPriceLocale = productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();

                                for (PaymentCode code : m_paymentCodeList) {
                                    // Products match payment codes by package_name, the same key
                                    // startWork uses when it maps a code to a store product.
                                    if(productDetail.getProductId().equals(code.package_name)) {
                                        code.display_price =  productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();

                                        // The currency comes from the device's default locale, not
                                        // from the product, so price_locale can name a different
                                        // currency from the one in display_price.
                                        Currency currency = NumberFormat.getCurrencyInstance().getCurrency();
                                        code.price_locale = currency.getDisplayName();
                                    }
                                }
                            }

                            Log.d("DEVBASE:BILLING:", "Currency::" + m_strPriceLocale);
                            m_BillingSKUListener.onBillingPaymentCodeList(m_paymentCodeList);
                        }
                    });
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Consumes through the store only when the product is in the last inventory; otherwise it
     * reports a manual consume to the server at once, so the server is told in both cases.
     */
    public void startConsume(String packageName, String strOrderID, boolean skipTracking) {
        if (m_Inventory != null && hasPurchase(packageName)) {
            Log.d("DEVBASE:BILLING:", "consumeAsync : " + packageName);

            ConsumeResponseListener cListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, String purchaseToken) {
                    Log.d("DEVBASE:BILLING:", "Consuming Auto Complete!! - " + strOrderID );
                    // consumeWithServer runs once the consume callback fires, whatever result it
                    // carries.
                    consumeWithServer(strOrderID, "auto");
                }
            };

            Purchase purchase = getPurchase(packageName);
            if(purchase == null) return;
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            m_billingClient.consumeAsync(consumeParams, cListener);

            // Tracking is skipped for the repair path in ConsumeProcess's onLoadFail, which passes
            // true.
            if(skipTracking) return;

            boolean hasKakaoTrackId = false;
            String strKakaoTrackID = DevBase.getInstance().getStringValue(R.string.kakao_ad_track_id);
            // The tracker receives data only when the resource holds a real id, neither "Empty"
            // nor blank.
            if(!strKakaoTrackID.equals("Empty") && !strKakaoTrackID.equals("")) hasKakaoTrackId = true;

            if(hasKakaoTrackId) {
                KakaoAdTracker.getInstance().sendInAppPurchaseData(purchase.getOriginalJson());
            }
        } else {
            Log.d("DEVBASE:BILLING:", "Consuming Complete Manually! - " + strOrderID );
            consumeWithServer(strOrderID, "manual");
        }
    }

    /**
     * Compares only each purchase's first product id; false when no inventory has been loaded yet.
     */
    private boolean hasPurchase(String sku) {
        if(m_purchaseList == null)
            return false;

        for (Purchase purchase : m_purchaseList) {
            if(purchase.getProducts().get(0).equals(sku))
                return true;
        }
        return false;
    }

    /**
     * Returns the first purchase whose first product id matches, or null if none matches or no
     * inventory is loaded.
     */
    private Purchase getPurchase(String sku) {
        if(m_purchaseList == null)
            return null;

        for (Purchase purchase : m_purchaseList) {
            if(purchase.getProducts().get(0).equals(sku))
                return purchase;
        }
        return null;
    }

    private void onQueryInventoryFinished() {
        Log.d("DEVBASE:BILLING:", "Query inventory finished.");
        // Clears the busy flag on every inventory result, so a purchase flow is no longer marked
        // as running once the inventory comes back.
        m_isPurchasing = false;

        if(m_billingClient == null)
        {
        }
        else{

            if(m_Inventory != null)
            {
                // Inventory received; run the consume process
                ConsumeProcess();
            }
            else{
                // With no inventory result, the history query runs only if the persisted purchase
                // flag is set.
                CheckAndQueryPurchaseHistory(true);
                Log.d("DEVBASE:BILLING:","Inventory is null");
            }
        }
    }

    // Queries the purchase history; when checkState is set, only if a purchase was left marked as in progress
    private void CheckAndQueryPurchaseHistory(boolean checkState) {
        // The query runs when checkState is false, or when it is true and GetPurchaseState finds
        // the flag set; for example (true, flag empty) sends no query.
        boolean enablePurchaseCheck = false;

        boolean purchaseState = GetPurchaseState();
        if (!checkState) {
            enablePurchaseCheck = true;
        }
        else {
            if (purchaseState) {
                enablePurchaseCheck = true;
            }
        }

        Log.d("DEVBASE:BILLING:", "CheckAndQueryPurchaseHistory - Check");
        if (enablePurchaseCheck) {
            Log.d("DEVBASE:BILLING:", "CheckAndQueryPurchaseHistory - Start");
            m_billingClient.queryPurchaseHistoryAsync(
                    QueryPurchaseHistoryParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult,
                                                              @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                            // The flag is cleared before the inventory is read again, so this loop
                            // runs only once for a given flag; the history records themselves are
                            // not read.
                            SetPurchaseState(false);

                            Log.d("DEVBASE:BILLING:", "CheckInventory1");
                            // Re-entering queryInventory brings the flow back to ConsumeProcess,
                            // which is why m_ConsumeLimit is needed to bound the passes.
                            queryInventory();
                            Log.d("DEVBASE:BILLING:", "CheckAndQueryPurchaseHistory - End");
                        }
                    });
        }
    }

    @Override
    public void start(String sku) {
        start(sku, "");
    }

    /**
     * The payload is passed only to loadEnablePurchaseStatus; startWork does not receive it.
     */
    @Override
    public void start(final String sku, String payload) {
        if (!isBillingAvailable()) return;

        // Lets only one purchase run at a time; a second call while the flag is set is dropped
        // with just a log line.
        if (m_isPurchasing) {
            Log.d("DEVBASE:BILLING:", "Payment process in progress...");
            return;
        }

        // Set before the asynchronous permission check, so repeated taps during that check are
        // dropped too.
        m_isPurchasing = true;

        loadEnablePurchaseStatus(sku, payload, new BillingBase.EnablePurchaseListener() {
            public void onEnable(EnablePurchase_SettingsResult settings) {
                startWork(sku);
            }
            // A disabled purchase clears the busy flag without telling m_BillingEventListener.
            public void OnDisable() {
                m_isPurchasing = false;
            }
        });
    }

    private void startWork(String sku)
    {
        m_ConsumeLimit = 0;
        // Reset to empty so a failed lookup cannot reuse the product id of an earlier purchase.
        m_currentSKU = "";

        // Matches the caller's payment code on code and takes its package_name; the first match
        // wins.
        for (PaymentCode code : m_paymentCodeList) {
            if (code.code.equals(sku)) {
                m_currentSKU = code.package_name;
                break;
            }
        }
        if(m_currentSKU.isEmpty())
        {
            m_isPurchasing = false;
            m_BillingEventListener.onBillingFail("-103", Common.getString(R.string.ids_not_exist_item));
            return;
        }

        Log.d("DEVBASE:BILLING:", m_currentSKU);

        // The details query and the launch of the billing flow are run through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(m_currentSKU)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build());

                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList)
                                    .build();

                    Log.d("DEVBASE:BILLING:", "Start Purchase :" + m_currentSKU);
                    m_billingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                public void onProductDetailsResponse(
                                        @NonNull BillingResult billingResult,
                                        @NonNull List<ProductDetails> productDetailsList) {
                                    Log.d("DEVBASE:BILLING:", "BillingResultCode : " + billingResult.getResponseCode() + "/" + billingResult.getDebugMessage());
                                    Log.d("DEVBASE:BILLING:", "list is " + productDetailsList.size());
                                    // An empty details list fails with "-100" and clears the busy
                                    // flag; if the list is non-empty but no id matches, nothing is
                                    // reported and the flag stays set until an inventory result
                                    // clears it.
                                    if (productDetailsList.size() < 1) {
                                        Log.d("DEVBASE:BILLING:", "list is Empty");
                                        m_BillingEventListener.onBillingFail("-100", "list is Empty!");
                                        m_isPurchasing = false;
                                        return;
                                    }
                                    for(ProductDetails productDetails : productDetailsList)
                                    {
                                        Log.d("DEVBASE:BILLING:", productDetails.getProductId());
                                        if(productDetails.getProductId().equals(m_currentSKU)) {
                                            // An activity reference from which the billing flow will be launched.
                                            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                                    ImmutableList.of(
                                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                    .setProductDetails(productDetails)
                                                                    .build()
                                                    );

                                            BillingFlowParams billingFlowParams =
                                                    BillingFlowParams.newBuilder()
                                                            .setProductDetailsParamsList(productDetailsParamsList)
                                                            .setObfuscatedAccountId("account")
                                                            .build();

                                            // 구글에 요청을 보냄 ..
                                            m_billingClient.launchBillingFlow(m_activity, billingFlowParams);
                                            // Persisted right after launching, so if the app stops
                                            // before onPurchasesUpdated, the next empty inventory
                                            // check still queries the history.
                                            SetPurchaseState(true);

                                            return;
                                        }
                                    }
                                }
                            });
                } catch (IllegalStateException e) {
                    // An IllegalStateException while preparing the purchase is reported as "-101"
                    // with the busy flag cleared.
                    m_isPurchasing = false;
                    m_BillingEventListener.onBillingFail("-101", "Unknown Error!");
                }
            }
        });
    }

    /**
     * Stores "ON" when set and an empty string when cleared, in private shared preferences, so the
     * value survives app restarts.
     */
    private void SetPurchaseState(boolean bOn) {
        SharedPreferences pref = m_context.getSharedPreferences("RABBIT_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        String strPurchaseState = "";
        if (bOn) strPurchaseState = "ON";

        Log.d("DEVBASE:BILLING:", "PurchaseState " + strPurchaseState);
        editor.putString("PURCHASE_STATE", strPurchaseState);
        editor.apply();
    }

    private boolean GetPurchaseState() {
        SharedPreferences pref = m_context.getSharedPreferences("RABBIT_SETTINGS", Context.MODE_PRIVATE);
        String strPurchaseState = pref.getString("PURCHASE_STATE", ""); //value 2의 디폴트 값은 값이 없을 때(최초 실행 시) 가져오게 되는 값

        // Any non-empty stored value counts as set; the default empty string, returned when
        // nothing was ever stored, counts as unset.
        if (strPurchaseState != null && !strPurchaseState.equals("")) {
            Log.d("DEVBASE:BILLING:", "PurchaseState Result true");
            return true;
        } else {
            Log.d("DEVBASE:BILLING:", "PurchaseState Result false");
            return false;
        }
    }

    /**
     * Builds the receipt JSON with type "1", the first product id, an empty payload, the receipt
     * as UTF-8 bytes Base64 encoded with NO_WRAP, and the signature.
     */
    private String GetBillingResult(Purchase purchase) {
        String receipt_origin = purchase.getOriginalJson();
        String item = purchase.getProducts().get(0);
        String receipt = Base64.encodeToString(receipt_origin.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("m_strType", "1");
            object.put("m_strItem", item);
            object.put("m_strPayload", "");
            object.put("m_strReceipt", receipt);
            object.put("m_strSignature", purchase.getSignature());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    // Logs a billing error
    private void complain(String message) {
        Log.e("DEVBASE:BILLING:", "**** Billing Error: " + message);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void accept(String orderID){
        super.accept(orderID);
    }
}
