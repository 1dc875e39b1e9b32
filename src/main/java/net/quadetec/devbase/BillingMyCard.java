/*
 * Runs a MyCard purchase as a chain of asynchronous steps. start checks billing availability and
 * the purchase-in-progress flag, then asks the base class whether this purchase is enabled.
 * startWork requests an auth code from the gateway and passes it to ExternalBilling_MyCard. When
 * the external flow succeeds, authServer Base64-encodes the returned JSON and sends it as a
 * receipt for server verification. The m_isPurchasing flag inherited from BillingBase blocks
 * overlapping purchases. Test mode, read from a string resource in the constructor, chooses both
 * the gateway URL and the external flow's test flag.
 */
package net.quadetec.devbase;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import net.quadetec.billing.mycard.ExternalBilling_MyCard;

import org.json.JSONObject;

public class BillingMyCard extends BillingBase implements Billing
{
    /**
     * Created once in the constructor; onActivityResult forwards activity results to it so the
     * external payment screen can report back.
     */
    private ExternalBilling_MyCard m_externalBillingMyCard;
    /**
     * Holds the SKU of the purchase whose external result arrived last. It is assigned just before
     * authServer runs, and authServer reads it when filling the BillingParam, so that order must
     * be kept.
     */
    private String m_currentSKU = "";

    BillingMyCard()
    {
        Log.d("DEVBASE:BILLING:", "New MyCard!");

        // Only the exact string "Y" turns test mode on; any other value leaves the BillingBase
        // default.
        if(Objects.equals(Common.getString(R.string.devbase_test_mode), "Y"))
        {
            Log.d("DEVBASE:BILLING:", "Enable TestMode");
            setTestMode(true);
        }

        m_externalBillingMyCard = new ExternalBilling_MyCard();
        m_storeType = StoreType.MYCARD;
    }

    @Override
    public void init(Activity activity)
    {
        super.init(activity);
    }

    @Override
    public void setTestMode(boolean enable)
    {
        super.setTestMode(enable);
    }

    @Override
    public void start(final String sku)
    {
        start(sku, "");
    }
    @Override
    public void start(final String sku, final String payload)
    {
        if(!isBillingAvailable()) return;

        // A repeated start while busy only logs and returns, so the caller gets no failure
        // callback here (BillingOne reports one).
        if(m_isPurchasing)
        {
            Log.d("DEVBASE:BILLING:", "Payment process in progress...");
            return;
        }

        // Set before the asynchronous enable check so a second start during that check is
        // rejected; OnDisable clears it again.
        m_isPurchasing = true;

        loadEnablePurchaseStatus(sku, payload, new EnablePurchaseListener()
        {
            @Override
            public void onEnable(EnablePurchase_SettingsResult result)
            {
                startWork(sku, payload);
            }

            @Override
            public void OnDisable()
            {
                m_isPurchasing = false;
            }
        });
    }

    private void startWork(final String sku, final String payload)
    {
        // App id, member sid and player server id come from the DevBase singleton and are sent
        // with the SKU and payload, so the gateway can issue an auth code for this player and
        // item.
        GetAuthCode(DevBase.getInstance().m_config_data.app_info.app_id,
                DevBase.getInstance().m_SignInfo.member_sid,
                DevBase.getInstance().getPlyerInfo().serverid,
                sku, payload,
                new Internet.InternetListener()
                {
                    @Override
                    public <T> void onLoadSuccess(T result)
                    {
                        Billing_GetAuthCodePacket packet = (Billing_GetAuthCodePacket)result;
                        if(packet == null)
                        {
                            return;
                        }
                        Log.d("DEVBASE:BILLING:", "AuthCode:" + packet.result_code);

                        // m_testMode is passed through so the external flow matches the gateway
                        // that getURL selected.
                        m_externalBillingMyCard.start(m_activity, packet.result_code, m_testMode,
                                new ExternalBilling_MyCard.ExternalBilling_MyCardListener()
                        {
                            @Override
                            public void onLoadSuccess(JSONObject obj)
                            {
                                // Cleared as soon as the external payment finishes, before server
                                // verification, so a new purchase can begin while authServer is
                                // still pending.
                                m_isPurchasing = false;

                                m_currentSKU = sku;

                                Log.d("DEVBASE:BILLING:", "MyCardResult:" +
                                        obj.optString("facTradeSeq"));

                                authServer(obj, new BillingAuthWithServerListener()
                                {
                                    @Override
                                    public void onLoadSuccess(BillingData result)
                                    {
                                        Log.d("DEVBASE:BILLING:", "Success");
                                        m_BillingEventListener.onBillingComplete(result);
                                    }

                                    @Override
                                    public void onLoadFail(String error_code, String error_msg)
                                    {
                                        Log.d("DEVBASE:BILLING:", error_code + ":" + error_msg);
                                        m_BillingEventListener.onBillingFail(error_code, error_msg);
                                    }
                                });
                            }

                            @Override
                            public void onLoadFail(String error_code, String error_msg)
                            {
                                Log.d("DEVBASE:BILLING:", error_code + ":" + error_msg);
                                m_isPurchasing = false;
                                m_BillingEventListener.onBillingFail(error_code, error_msg);

                                // The failure and cancel paths both call cancelPurchaseStatus
                                // after reporting to the listener; the success path does not.
                                cancelPurchaseStatus();
                            }

                            @Override
                            public void onCancel()
                            {
                                Log.d("DEVBASE:BILLING:", "Cancel");
                                m_isPurchasing = false;
                                // Cancellation is reported as code "-1005" with the localized
                                // cancel text, the same code BillingOne uses when its purchase
                                // screen returns without RESULT_OK.
                                m_BillingEventListener.onBillingFail("-1005",
                                        Common.getString(R.string.ids_payment_cancel));

                                cancelPurchaseStatus();
                            }
                        });
                    }

                    @Override
                    public void onLoadFail(String error_code, String error_msg)
                    {
                        m_isPurchasing = false;
                        m_BillingEventListener.onBillingFail(error_code, error_msg);
                    }
                });
    }

    private void authServer(JSONObject json, final BillingAuthWithServerListener listener)
    {
        // If sign-in was lost before verification, "-102" goes straight to m_BillingEventListener
        // and the passed listener is never called.
        if(!DevBase.getInstance().isSignIn())
        {
            m_isPurchasing = false;
            m_BillingEventListener.onBillingFail("-102","You are not logged in.");
            return;
        }

        String jsonString = json.toString();
        BillingParam billingParam = new BillingParam();

        // The whole external result JSON becomes the receipt, UTF-8 encoded and Base64'd with
        // NO_WRAP so no line breaks enter the request.
        String receipt = Base64.encodeToString(jsonString.getBytes(StandardCharsets.UTF_8),Base64.NO_WRAP);

        Log.d("DEVBASE:BILLING:", "authServer:" + m_currentSKU + " / " + receipt + " / ");

        billingParam.m_memberSID = DevBase.getInstance().m_SignInfo.getMemberSID();
        billingParam.m_receipt = receipt;
        // The MyCard result carries no separate signature, so an empty one is sent.
        billingParam.m_signature = "";
        billingParam.m_sku = m_currentSKU;
        billingParam.m_storetype = m_storeType;

        authWithServer(listener, billingParam, getURL() + "mycard/verifiy/");
    }

    private String getURL()
    {
        // Both GetAuthCode and authServer build their URLs from this, so test mode moves every
        // gateway call to the development gateway.
        return m_testMode ? DevBase.GATEWAY_URL_DEV : DevBase.GATEWAY_URL;
    }

    /**
     * Response body of the auth-code request, filled by Internet because this class is passed to
     * getContents; result_code carries the auth code handed to the external flow.
     */
    public static class Billing_GetAuthCodePacket extends Internet.BasePacket
    {
        public String status = "";
        public String result_code = "";
    }

    private void GetAuthCode(String app_id, String member_sid, String serverid, String sku, String payload, final Internet.InternetListener internetListener)
    {
        Internet requester = new Internet();
        requester.setURL(getURL() + "/mycard/shop/request.dev");
        Log.d("DEVBASE:BILLING:", "GetAuthCode - 1");
        okhttp3.FormBody.Builder param = Internet.Packet("billing")
                .add("appid", app_id)
                .add("mbsid", member_sid)
                .add("svsid", serverid)
                .add("code", sku)
                .add("payload", payload);
        requester.getContents(param, new Internet.InternetListener()
        {
            @Override
            public <T> void onLoadSuccess(T result)
            {
                Log.d("DEVBASE:BILLING:", "GetAuthCode - Success");
                internetListener.onLoadSuccess(result);
            }

            @Override
            public void onLoadFail(String error_code, String error_msg)
            {
                Log.d("DEVBASE:BILLING:", "GetAuthCode Fail:" + error_msg);
                internetListener.onLoadFail(error_code, error_msg);
            }
        }, Billing_GetAuthCodePacket.class, true);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data)
    {
        // Guards the forward in case the external billing object is absent.
        if(m_externalBillingMyCard != null)
        {
            m_externalBillingMyCard.onActivityResult(requestCode, responseCode, data);
        }

        // The base class still receives every result after the external handler has seen it.
        super.onActivityResult(requestCode, responseCode, data);
    }
}
