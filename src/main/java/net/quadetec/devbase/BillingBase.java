/*
 * Shared billing behaviour that store-specific subclasses build on; the purchase entry points here
 * are empty. It holds the payment-code table, the registered listeners and a main-thread handler,
 * and it talks to the game server through Internet packets. Those packets carry a pre-purchase
 * check that draws a random GUID, a cancel keyed by that GUID, receipt or inventory verification
 * whose results are delivered on the UI thread, and consume or accept notices. init must run
 * before runOnUiThread, and setPaymentCodeList must run before lookups or isBillingAvailable can
 * succeed.
 */
package net.quadetec.devbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

public class BillingBase implements Billing{
    /**
     * Set only through onBillingEvent, so both listeners may be null until then;
     * isBillingAvailable checks for that before reporting.
     */
    protected BillingEventListener m_BillingEventListener;
    protected BillingSKUListener m_BillingSKUListener;
    /**
     * Holds the package_name of each payment code, rebuilt whenever setPaymentCodeList runs.
     */
    protected List<String> m_itemList = new ArrayList<String>();
    protected List<QueryProductDetailsParams.Product> m_productList = new ArrayList<QueryProductDetailsParams.Product>();
    protected List<PaymentCode> m_paymentCodeList = new ArrayList<PaymentCode>();
    /**
     * Stays None unless a subclass sets it; its numeric string is sent as m_strStoreType and
     * m_strExtra2.
     */
    protected StoreType m_storeType = StoreType.None;
    /**
     * Null until init runs, so runOnUiThread must not be called before then.
     */
    protected Handler m_handler = null;
    protected Context m_context = null;
    protected Activity m_activity = null;
    protected boolean m_testMode = false;
    protected boolean m_isPurchasing = false;

    /**
     * Drawn by loadEnablePurchaseStatus and reused by cancelPurchaseStatus and authWithServer, so
     * all three refer to the same attempt; it is 0 until the first draw.
     */
    protected int m_nGUID = 0;

    /**
     * Sent as m_strCurrency with receipt verification; it is empty unless something assigns it.
     */
    public String m_strPriceLocale = "";

    @Override
    public void init(Activity activity)
    {
        m_activity = activity;
        m_context = activity.getApplicationContext();
        // Binding the handler to the main looper makes every runnable posted through runOnUiThread
        // run on the main thread, whichever thread posts it.
        m_handler = new Handler(m_context.getMainLooper());
    }

    protected void runOnUiThread(Runnable runnable) {
        m_handler.post(runnable);
    }

    @Override
    public void setPaymentCodeList(List<PaymentCode> paymentcodelist){
        // The list held so far is emptied, then the caller's list is kept by reference with no
        // copy, so m_itemList reflects its contents only as of this call.
        m_paymentCodeList.clear();
        m_itemList.clear();
        m_paymentCodeList = paymentcodelist;
        for (PaymentCode paymentCode : m_paymentCodeList) {
            Log.d(TAG, paymentCode.package_name);
            m_itemList.add(paymentCode.package_name);
        }
    }

    @Override
    public void onBillingEvent(BillingEventListener billingListener, BillingSKUListener SKUListener) {
        m_BillingEventListener = billingListener;
        m_BillingSKUListener = SKUListener;
        // billingListener must be non-null, because this log line calls toString on it.
        Log.d(TAG, "Set Billing Event" + m_BillingEventListener.toString());
    }
    /**
     * Does nothing here; store subclasses supply the purchase flow.
     */
    public void start(String identifier){

    }
    public void start(String identifier, String param){

    }
    public void checkInventory(){}
    /**
     * Reports a consumed order to the server with the given billing type; the outcome is only
     * logged.
     */
    protected void consumeWithServer(String orderid, String billingtype) {
        sendConsumeCommand("CONSUME", orderid, billingtype);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void setTestMode(boolean b) {
        m_testMode = b;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Builds a "billing" packet; on success the response is cast to Billing_ConsumeResult and only
     * consume_cnt is logged, so callers get no callback either way.
     */
    private void sendConsumeCommand(String mode, String orderid, String type) {
        new Internet().getContents(
                Internet.Packet("billing")
                        .add("m_strMode", mode)
                        .add("m_strOrderID", orderid)
                        .add("m_strType", type),
                        new Internet.InternetListener() {
                            @Override
                            public <T> void onLoadSuccess(T result) {
                                Billing_ConsumeResult _result = (Billing_ConsumeResult) result;
                                Log.d(TAG, "Consume Result:" + _result.consume_cnt);
                            }

                            @Override
                            public void onLoadFail(String errorCode, String errorDesc) {
                                Log.d(TAG, "Consume Fail:" + errorDesc);
                            }
                        }, Billing_ConsumeResult.class, true);
    }

    protected void loadEnablePurchaseStatus(String store_name,String inapp_code,EnablePurchaseListener enablePurchaseListener)
    {
        // Math.random() is below 1, so the GUID lies in 0..199999999; for example, 0.25 gives
        // 50000000.
        m_nGUID = (int)(Math.random() * 200000000);

        // A null server id is sent as "" through safeString, and the listed field names are passed
        // to Internet.SecurePacking together with the packet.
        new Internet().getContents(
                Internet.SecurePacking(Internet.Packet("settings") .add("m_strMode","enable_purchase")
                .add("m_strParam",store_name)
                .add("m_strExtra1",inapp_code)
                .add("m_strExtra2",m_storeType.toString())
                .add("m_strExtra3",safeString(DevBase.getInstance().getPlyerInfo().serverid))
                .add("m_strExtra4",String.valueOf(m_nGUID)),
                        Arrays.asList(
                                "m_nMemberSID", "m_strMode", "m_strParam", "m_strExtra1", "m_strExtra2","m_strExtra3","m_strExtra4",
                                "m_strAuth_key", "m_nLoginTime", "m_strAppID", "m_nAccountSID")),
                        new Internet.InternetListener() {
                            @Override
                            public <T> void onLoadSuccess(T result) {
                                EnablePurchase_SettingsResult _result = (EnablePurchase_SettingsResult) result;
                                // The caller's listener receives the decoded status result
                                // directly on success.
                                enablePurchaseListener.onEnable(_result);
                                Log.d(TAG, "Settings Result:" + _result.status);
                            }

                            @Override
                            public void onLoadFail(String errorCode, String errorDesc) {
                                // Failure shows the server's message box first and then calls
                                // OnDisable, so the caller can abandon the purchase.
                                Common.ShowMessageBox(errorDesc);

                                enablePurchaseListener.OnDisable();
                            }
                        }, EnablePurchase_SettingsResult.class, true);
    }

    /**
     * Uses the GUID from the most recent loadEnablePurchaseStatus call; the result is only logged.
     */
    protected void cancelPurchaseStatus()
    {
        new Internet().getContents(
                Internet.SecurePacking(Internet.Packet("settings") .add("m_strMode","cancel_purchase")
                .add("m_strParam",String.valueOf(m_nGUID)),
                        Arrays.asList(
                        "m_nMemberSID", "m_strMode", "m_strParam","m_strAuth_key",
                        "m_nLoginTime", "m_strAppID", "m_nAccountSID")),
                        new Internet.InternetListener() {
                            @Override
                            public <T> void onLoadSuccess(T result) {
                                EnablePurchase_SettingsResult _result = (EnablePurchase_SettingsResult) result;
                                Log.d(TAG, "Cancel Result:" + _result.status);
                            }

                            @Override
                            public void onLoadFail(String errorCode, String errorDesc) {
                                Log.d(TAG, "Cancel Fail:" + errorDesc + "/" + errorDesc);
                            }
                        }, EnablePurchase_SettingsResult.class, true);
    }

    protected void authWithServer(BillingAuthWithServerListener billingServerListener, BillingParam param) {
        // Uses DevBase.SERVER_URL as the default endpoint.
        authWithServer(billingServerListener, param, DevBase.SERVER_URL);
    }

    protected void authWithServer(final BillingAuthWithServerListener billingServerListener, BillingParam param, String serverUrl) {
        Log.d(TAG, "Send to Server : Billing : " + m_strPriceLocale);
        FormBody.Builder builder = Internet.Packet("billing")
                .add("m_strStoreType", this.m_storeType.toString());
        // A null param selects INVENTORY mode, which sends only the store type and mode. Otherwise
        // START mode sends the receipt fields, with nulls replaced by "".
        if (param != null) {
            builder.add("m_strSku", safeString(param.m_sku))
                    .add("m_strMode", "START")
                    .add("m_strReceipt", safeString(param.m_receipt))
                    .add("m_strOrderID", safeString(param.m_orderid))
                    .add("m_strPurchaseID", safeString(param.m_purchaseid))
                    .add("m_strSignature", safeString(param.m_signature))
                    .add("m_nMemberSID", Long.toString(param.m_memberSID))
                    .add("m_nServerID", safeString(DevBase.getInstance().getPlyerInfo().serverid))
                    .add("m_nUserID", safeString(DevBase.getInstance().getPlyerInfo().userid))
                    .add("m_nGUID", String.valueOf(m_nGUID))
                    .add("m_strCurrency", String.valueOf(m_strPriceLocale));
        } else {
            builder.add("m_strMode", "INVENTORY");
        }
        // The request goes through Internet.getMainInstance() after setURL(serverUrl).
        Internet.getMainInstance().setURL(serverUrl).getContents(builder, new Internet.InternetListener() {
            @Override
            public <T> void onLoadSuccess(T result) {
                final BillingData _resultbase = (BillingData) result;
                // Both outcomes are handed to the listener on DevBase's UI thread, so the listener
                // may touch views.
                DevBase.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        billingServerListener.onLoadSuccess(_resultbase);

                        // After the listener runs, each returned item whose sku matches a payment
                        // code by code is reported with price_number parsed as a double, in "KRW",
                        // with its order id; for example, "3300" becomes 3300.0. Items with no
                        // match are skipped, and a price_number that is not numeric makes
                        // parseDouble throw.
                        for (BillingItem item : _resultbase.item_list) {
                            PaymentCode paymentcode = getPaymentCode(item.sku);
                            if (paymentcode != null) {
                                DevBase.getInstance().SetInappEventForAdjust(Double.parseDouble(paymentcode.price_number), "KRW", item.orderid);
                            }
                        }
                    }
                });


            }

            @Override
            public void onLoadFail(String errorCode, String errorDesc) {
                Log.e(TAG, errorCode + "..");
                DevBase.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        billingServerListener.onLoadFail(errorCode, errorDesc);
                    }
                });
            }
        }, BillingData.class, true);
    }

    /**
     * Linear search matching pcode against code, returning that entry's package_name, or "" when
     * none matches.
     */
    public String getVendorSkuByDevbaseSku(String pcode) {
        for (PaymentCode pcodeData : m_paymentCodeList) {
            Log.d(TAG, "PaymentCode : " + pcodeData.package_name);
            if (pcodeData.code.equals(pcode)) {
                return pcodeData.package_name;
            }
        }
        return "";
    }

    /**
     * Same search as getVendorSkuByDevbaseSku, but it returns the whole entry, or null when none
     * matches.
     */
    public PaymentCode getPaymentCode(String pcode) {
        for (PaymentCode pcodeData : m_paymentCodeList) {
            Log.d(TAG, "PaymentCode : " + pcodeData.code + "==" + pcode);
            if (pcodeData.code.equals(pcode)) {
                return pcodeData;
            }
        }
        return null;
    }

    @Override
    public void accept(String orderid) {

        Log.d(TAG, "Start Accept:" + orderid);
        // Sends ACCEPT with type "manual"; nothing is reported back to the caller.
        sendConsumeCommand("ACCEPT", orderid, "manual");

    }

    /**
     * Checks sign-in first, then a non-empty payment list. On failure it clears m_isPurchasing and
     * reports "-102" with a localized message, but with no listener registered it returns false
     * and leaves m_isPurchasing unchanged.
     */
    public boolean isBillingAvailable() {
        if (!DevBase.getInstance().isSignIn()) {
            Log.e(TAG, Common.getString(R.string.ids_not_login));
            if (m_BillingEventListener == null) return false;
            m_isPurchasing = false;
            m_BillingEventListener.onBillingFail("-102", Common.getString(R.string.ids_not_login));
            return false;
        }

        if (m_paymentCodeList.size() < 1) {
            Log.e(TAG, Common.getString(R.string.ids_not_init));
            if (m_BillingEventListener == null) return false;
            m_isPurchasing = false;
            m_BillingEventListener.onBillingFail("-102", Common.getString(R.string.ids_not_init));
            return false;
        }
        return true;
    }

    /**
     * Fields default to "" or 0, and authWithServer still routes the string fields through
     * safeString.
     */
    public static class BillingParam {
        public StoreType m_storetype = StoreType.None;
        public String m_sku = "";
        public String m_itemcode = "";
        public String m_receipt = "";
        public String m_signature = "";
        public String m_orderid = "";
        public String m_purchaseid = "";
        public long m_memberSID = 0;

    }
    public static class BillingItem {
        public String orderid = "";
        public String sku = "";
        public String timestamp = "";
        public String state = "";
        public String st_code = "";
    }

    public static class BillingData extends Internet.BasePacket {
        /**
         * authWithServer and BillingExternal read these items after server verification.
         */
        public BillingItem[] item_list;
    }

    public static class Billing_ConsumeResult extends Internet.BasePacket {
        /**
         * Kept as a string and defaults to "0" when the server omits it.
         */
        public String consume_cnt = "0";
    }

    public static class EnablePurchase_SettingsResult extends Internet.BasePacket {
        public String mode = "";
        public String status = "";
    }

    /**
     * code is the key that both lookups match on, and package_name is the vendor sku kept in
     * m_itemList.
     */
    public static class PaymentCode {
        public String code = "";
        public String package_name = "";
        public String price_dollar_ios = "";
        public String price_dollar_google = "";
        public String price_won = "";
        public String display_name = "";
        public String display_price = "";
        public String price_number = "";
        public String price_locale = "";

        public String getDisplayPrice(){

            // An entry with display_price "" or null falls back to price_dollar_google, so a
            // server-supplied display string wins only when non-empty.
            if(this.display_price == null || Objects.equals(this.display_price, "")){
                    return this.price_dollar_google;
                }
            else   return this.display_price;

        }
    }

    /**
     * loadEnablePurchaseStatus calls onEnable on success and OnDisable after showing the failure
     * message.
     */
    interface EnablePurchaseListener {
        void onEnable(EnablePurchase_SettingsResult _result);
        void OnDisable();
    }

    /**
     * authWithServer invokes these on DevBase's UI thread.
     */
    interface BillingAuthWithServerListener {
        void onLoadSuccess(BillingData billingData);

        void onLoadFail(String errorCode, String errorDesc);
    }

    /**
     * Logs code, package_name and display fields of every entry.
     */
    public void showPaymentCodeList() {
        for (PaymentCode paymentCode : m_paymentCodeList) {
            Log.d(TAG, "paymentCode.package_name :"+ paymentCode.package_name
                    + "\n" + "paymentCode.code :"+ paymentCode.code
                    + "\n" + "paymentCode.display_name :"+ paymentCode.display_name
                    + "\n" + "paymentCode.display_price :"+ paymentCode.display_price
                    + "\n" );
        }
    }

    /**
     * Maps null to "" so form fields never receive null.
     */
    private String safeString(String str) {
        return (str == null) ? "" : str;
    }


}
