/*
 * Drives in-app purchases through the ONE store PurchaseClient and its listener callbacks. init
 * creates and connects the client; once the service is connected, prices are fetched for the
 * payment codes and pending purchases are queried. start launches the purchase flow after the base
 * class enables it, and a successful flow triggers another purchase query. Each in-app purchase
 * that query returns is sent for server verification, after which matching purchases are consumed
 * in the store and reported to the server. m_isPurchasing from BillingBase blocks overlapping
 * purchases, while m_purchaseDataList holds the latest query result that the verification listener
 * matches against.
 */
package net.quadetec.devbase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.List;

public class BillingOne extends BillingBase implements Billing
{
    /**
     * API version passed to every PurchaseClient call in this class.
     */
    private final int IAP_API_VERSION = 5;
    /**
     * Request code given to launchPurchaseFlowAsync; onActivityResult uses it to pick out the
     * purchase screen's result from other activity results.
     */
    private final int PURCHASE_REQUEST_CODE = 1000;

    private PurchaseClient m_purchaseClient = null;
    /**
     * Replaced on each successful in-app purchase query and read by
     * m_billingAuthWithServerListener; it is null until the first such query succeeds.
     */
    private List<PurchaseData> m_purchaseDataList;
    /**
     * Must be set through setPublicKey before init, because init passes it to the PurchaseClient
     * constructor.
     */
    private String m_publicKey = "";

    public void setPublicKey(String key)
    {
        m_publicKey = key;
    }

    BillingOne()
    {
        m_storeType = StoreType.ONE;
    }

    @Override
    public void init(Activity act)
    {
        super.init(act);

        Log.d("DEVBASE:BILLING:", "One Public : " + m_publicKey);

        m_purchaseClient = new PurchaseClient(m_activity, m_publicKey);
        // connect is asynchronous, so price loading and the inventory query wait for onConnected
        // instead of running here.
        m_purchaseClient.connect(m_serviceConnectionListener);

        m_purchaseClient.isBillingSupportedAsync(IAP_API_VERSION, mBillingSupportedListener);
    }

    private void loadPriceTable()
    {
        String productType = IapEnum.ProductType.IN_APP.getType();
        ArrayList<String> productIdList = new ArrayList<>();

        // Product ids are the package_name of each payment code already held by the base class, so
        // prices are queried only for those codes.
        for(PaymentCode pay_code : m_paymentCodeList)
        {
            productIdList.add(pay_code.package_name);
        }

        m_purchaseClient.queryProductsAsync(IAP_API_VERSION, productIdList, productType, mQueryProductsListener);
    }

    @Override
    public void start(final String sku)
    {
        start(sku, "");
    }

    @Override
    public void start(final String sku, final String payload)
    {
        Log.d("DEVBASE:BILLING:", "START-ONESTORE");

        if(!isBillingAvailable()) return;

        // A second start while busy reports "BILLING_ING" to the listener instead of launching
        // another flow.
        if(m_isPurchasing)
        {
            Log.d("DEVBASE:BILLING:", "Payment process in progress...");
            m_BillingEventListener.onBillingFail("BILLING_ING", Common.getString(R.string.ids_ing_purchase));
            return;
        }

        m_isPurchasing = true;

        loadEnablePurchaseStatus(sku, payload, new EnablePurchaseListener()
        {
            @Override
            public void onEnable(EnablePurchase_SettingsResult settings)
            {
                // The DevBase SKU is mapped to the store's product id before launching; the empty
                // strings and false fill the remaining launchPurchaseFlowAsync arguments.
                String oneStoreSku = getVendorSkuByDevbaseSku(sku);
                m_purchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, m_activity, PURCHASE_REQUEST_CODE,
                        oneStoreSku, "", IapEnum.ProductType.IN_APP.getType(), "", "", false, mPurchaseFlowListener);
            }

            @Override
            public void OnDisable()
            {
                m_isPurchasing = false;
            }
        });
    }

    @Override
    public void accept(final String orderID)
    {
        super.accept(orderID);
    }

    PurchaseClient.PurchaseFlowListener mPurchaseFlowListener = new PurchaseClient.PurchaseFlowListener()
    {
        @Override
        public void onSuccess(PurchaseData purchaseData)
        {
            // The purchase data from the flow is not verified directly. A fresh purchase query
            // sends every purchase it returns through authServer, including any left over from
            // before.
            queryInventory();
            Log.d("DEVBASE:BILLING:", "launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());
        }

        @Override
        public void onError(IapResult result)
        {
            Log.e("DEVBASE:BILLING:", "launchPurchaseFlowAsync onError, " + result.toString());
        }

        @Override
        public void onErrorRemoteException()
        {
            String msg = DevBase.getInstance().getStringValue(R.string.ids_onestore_service_err);

            Log.e("DEVBASE:BILLING:", msg);
            Common.ShowToast(R.string.ids_onestore_service_err);
        }

        @Override
        public void onErrorSecurityException()
        {
            String msg = DevBase.getInstance().getStringValue(R.string.ids_invalid_app_purchase);

            Log.e("DEVBASE:BILLING:", msg);
            Common.ShowToast(R.string.ids_invalid_app_purchase);
        }

        @Override
        public void onErrorNeedUpdateException()
        {
            String msg = DevBase.getInstance().getStringValue(R.string.ids_onestore_update_err);

            Log.e("DEVBASE:BILLING:", msg);
            Common.ShowToast(R.string.ids_onestore_update_err);
        }
    };

    PurchaseClient.ServiceConnectionListener m_serviceConnectionListener = new PurchaseClient.ServiceConnectionListener()
    {
        @Override
        public void onConnected()
        {
            // Prices and pending purchases are both requested on connection, so purchases left
            // from an earlier session are verified at startup.
            loadPriceTable();

            queryInventory();

            Log.d("DEVBASE:BILLING:", "Service connected");
        }

        @Override
        public void onDisconnected()
        {
            Log.d("DEVBASE:BILLING:", "Service disconnected");
        }

        @Override
        public void onErrorNeedUpdateException()
        {
            // The client cannot work until the store app is updated, so the update or install flow
            // is launched from the current activity.
            PurchaseClient.launchUpdateOrInstallFlow(m_activity);
        }
    };

    @Override
    public void checkInventory()
    {
        // Re-runs the same query used after a purchase, so owned purchases go through verification
        // and consumption again.
        queryInventory();
    }

    private void queryInventory()
    {
        String productType = IapEnum.ProductType.IN_APP.getType();
        m_purchaseClient.queryPurchasesAsync(IAP_API_VERSION, productType, mQueryPurchaseListener);
    }

    PurchaseClient.QueryProductsListener mQueryProductsListener = new PurchaseClient.QueryProductsListener()
    {
        @Override
        public void onSuccess(List<ProductDetail> productDetails)
        {
            Log.d("DEVBASE:BILLING:", "queryProductsAsync onSuccess, " + productDetails.toString());
            String wonSign = "\uFFE6";

            // Each payment code whose package_name equals a product id gets display_price set to
            // the prefix in wonSign followed by the store's price string; for example, a price
            // string "1000" becomes that prefix plus "1000". Codes with no matching product keep
            // their previous value.
            for(ProductDetail item : productDetails)
            {
                for(PaymentCode pay_code : m_paymentCodeList)
                {
                    if(item.getProductId().equals(pay_code.package_name))
                    {
                        pay_code.display_price = wonSign + item.getPrice();
                    }
                }
            }

            // The updated list goes to m_BillingSKUListener before showPaymentCodeList is called.
            m_BillingSKUListener.onBillingPaymentCodeList(m_paymentCodeList);
            showPaymentCodeList();
        }

        @Override
        public void onError(IapResult result)
        {
            Log.e("DEVBASE:BILLING:", "queryProductsAsync onError, " + result.toString());
        }

        @Override
        public void onErrorRemoteException()
        {

        }

        @Override
        public void onErrorSecurityException()
        {
            Common.ShowToast(R.string.ids_invalid_app_purchase);
        }

        @Override
        public void onErrorNeedUpdateException()
        {
            Common.ShowToast(R.string.ids_onestore_update_err);
        }
    };

    BillingAuthWithServerListener m_billingAuthWithServerListener = new BillingAuthWithServerListener()
    {
        @Override
        public void onLoadSuccess(BillingData result)
        {
            // 인증서버에서 인증된 후 해당 리스트의 아이템들을 컨슘해준다.
            for(BillingItem item : result.item_list)
            {
                // For each verified item, the DevBase SKU is mapped to the store id, and every
                // stored purchase with that product id is consumed with the item's order id.
                for(PurchaseData purchase : m_purchaseDataList)
                {
                    String oneStoreSku = getVendorSkuByDevbaseSku(item.sku);

                    // DEBUG
                    Log.d("DEVBASE:BILLING:", purchase.getProductId() + "/" + item.sku + "/" + item.orderid+ "/" + oneStoreSku);

                    if(purchase.getProductId().equals(oneStoreSku))
                    {
                        startConsume(purchase, item.orderid);
                    }
                }
            }

            // The flag is cleared and completion reported once all consumes have been started; the
            // consume results are not awaited.
            m_isPurchasing = false;
            m_BillingEventListener.onBillingComplete(result);
        }

        @Override
        public void onLoadFail(String error_code, String error_msg)
        {
            m_isPurchasing = false;
            m_BillingEventListener.onBillingFail(error_code, error_msg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the purchase screen's result is handled here. RESULT_OK passes the data to the
        // client so it can deliver it to the purchase flow listener given at launch.
        if(requestCode == PURCHASE_REQUEST_CODE)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                if(!m_purchaseClient.handlePurchaseData(data))
                {
                    Log.e("DEVBASE:BILLING:", "onActivityResult handlePurchaseData false ");
                }
            }
            else
            {
                // Any result code other than RESULT_OK is treated as a cancel and reported with
                // "-1005".
                Log.e("DEVBASE:BILLING:", "onActivityResult user canceled");

                m_isPurchasing = false;
                m_BillingEventListener.onBillingFail("-1005",
                        Common.getString(R.string.ids_payment_cancel));
            }
        }

        // Every result, including the purchase screen's, still reaches the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    PurchaseClient.BillingSupportedListener mBillingSupportedListener = new PurchaseClient.BillingSupportedListener()
    {
        @Override
        public void onSuccess()
        {
            Log.d("DEVBASE:BILLING:", "isBillingSupportedAsync onSuccess");
        }

        @Override
        public void onError(IapResult result)
        {
            Log.e("DEVBASE:BILLING:", "isBillingSupportedAsync onError, " + result.toString());
        }

        @Override
        public void onErrorRemoteException()
        {
        }

        @Override
        public void onErrorSecurityException()
        {
        }

        @Override
        public void onErrorNeedUpdateException()
        {
            Common.ShowToast(R.string.ids_onestore_update_err);
        }
    };

    PurchaseClient.ConsumeListener mConsumeListener = new PurchaseClient.ConsumeListener()
    {
        @Override
        public void onSuccess(PurchaseData purchaseData)
        {
            // Consume success only logs; completion was already reported when verification
            // finished.
            Log.d("DEVBASE:BILLING:", "consumeAsync onSuccess, " + purchaseData.toString());
        }

        @Override
        public void onError(IapResult result)
        {
            Log.e("DEVBASE:BILLING:", "consumeAsync onError, " + result.toString());
            // Consume errors clear the flag and report codes "-100", "-3", "-2" and "-1", the last
            // three matching the purchase query listener's codes for the same failures.
            m_isPurchasing = false;
            m_BillingEventListener.onBillingFail("-100", result.toString());
        }

        @Override
        public void onErrorRemoteException()
        {
            Log.e("DEVBASE:BILLING:", "consumeAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            m_isPurchasing = false;
            m_BillingEventListener.onBillingFail("-3", Common.getString(R.string.ids_onestore_service_err));
        }

        @Override
        public void onErrorSecurityException()
        {
            Log.e("DEVBASE:BILLING:", "consumeAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            m_isPurchasing = false;
            m_BillingEventListener.onBillingFail("-2", Common.getString(R.string.ids_invalid_app_purchase));
        }

        @Override
        public void onErrorNeedUpdateException()
        {
            Log.e("DEVBASE:BILLING:", "consumeAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            m_isPurchasing = false;
            m_BillingEventListener.onBillingFail("-1", Common.getString(R.string.ids_onestore_update_err));
        }
    };

    PurchaseClient.QueryPurchaseListener mQueryPurchaseListener = new PurchaseClient.QueryPurchaseListener()
    {
        @Override
        public void onSuccess(List<PurchaseData> purchaseDataList, final String productType)
        {
            Log.d("DEVBASE:BILLING:", "queryPurchasesAsync onSuccess, " + purchaseDataList.toString());

            // Only in-app results are stored and verified; the auto type only shows a toast, and
            // any other type is ignored.
            if(IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType))
            {
                // Stored before the authServer calls so the verification listener can match
                // verified items against these purchases.
                m_purchaseDataList = purchaseDataList;

                for(PurchaseData purchaseData : purchaseDataList)
                {
                    // 서버 인증을 진행후, 컨슘콜백을 받아서 처리해야함.
                    authServer(purchaseData, m_billingAuthWithServerListener);
                }
            }
            else if(IapEnum.ProductType.AUTO.getType().equalsIgnoreCase(productType))
            {
                Common.ShowToast("Auto type is not supperted!");
            }
        }

        @Override
        public void onError(IapResult result)
        {
            m_isPurchasing = false;
            Log.e("DEVBASE:BILLING:", "queryPurchasesAsync onError, " + result.toString());
        }

        @Override
        public void onErrorRemoteException()
        {
            Common.ShowToast(R.string.ids_onestore_service_err);

            m_isPurchasing = false;
            m_BillingEventListener.onBillingFail("-3", Common.getString(R.string.ids_onestore_service_err));
        }

        @Override
        public void onErrorSecurityException()
        {
            Common.ShowToast(R.string.ids_invalid_app_purchase);
            m_isPurchasing = false;
            m_BillingEventListener.onBillingFail("-2", Common.getString(R.string.ids_invalid_app_purchase));
        }

        @Override
        public void onErrorNeedUpdateException()
        {
            Common.ShowToast(R.string.ids_onestore_update_err);
            m_isPurchasing = false;
            m_BillingEventListener.onBillingFail("-1", Common.getString(R.string.ids_onestore_update_err));
        }
    };

    public void startConsume(PurchaseData purchaseData, String orderid)
    {
        // The store consume and the server notification start together; consumeWithServer does not
        // wait for consumeAsync to finish.
        m_purchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, mConsumeListener);

        // 인증서버에 Consume 동작을 알려준다.(우선 auto를 넣어 놓는다.)
        consumeWithServer(orderid, "auto");
    }

    private void authServer(PurchaseData data, BillingAuthWithServerListener listener)
    {
        // If the user is not signed in, "-102" goes straight to m_BillingEventListener and the
        // passed listener is never called.
        if(!DevBase.getInstance().isSignIn())
        {
            m_isPurchasing = false;
            m_BillingEventListener.onBillingFail("-102","You are not logged in.");
            return;
        }

        BillingParam billingParam = new BillingParam();

        billingParam.m_memberSID = DevBase.getInstance().m_SignInfo.getMemberSID();
        // Receipt and signature are the store's raw purchase data and signature, and the order and
        // purchase ids are sent as well.
        billingParam.m_receipt = data.getPurchaseData();
        billingParam.m_signature = data.getSignature();
        billingParam.m_sku = data.getProductId();
        billingParam.m_storetype = m_storeType;
        billingParam.m_orderid = data.getOrderId();
        billingParam.m_purchaseid = data.getPurchaseId();

        Log.d("DEVBASE:BILLING:", "billingParam.m_receipt:" + billingParam.m_receipt + "\n" +
                                        "billingParam.m_signature:" + billingParam.m_signature + "\n" +
                                        "billingParam.m_sku:" + billingParam.m_sku + "\n" +
                                        "billingParam.m_orderid:" + billingParam.m_orderid + "\n" +
                                        "billingParam.m_purchaseid:" + billingParam.m_purchaseid);

        // No URL is passed, so the base class chooses the endpoint, unlike BillingMyCard, which
        // passes a gateway URL.
        authWithServer(listener, billingParam);
    }

    @Override
    public void onDestroy()
    {
        // The client exists only after init, so destroying before init does nothing.
        if(m_purchaseClient == null) return;
        m_purchaseClient.terminate();
    }
}
