/*
 * Declares the store-neutral billing contract. init binds an activity, setPaymentCodeList supplies
 * the product table, and other calls launch, accept or check purchases. Results come back through
 * the two listener interfaces registered with onBillingEvent.
 */
package net.quadetec.devbase;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public interface Billing {
    public static String TAG = "DEVBASE:BILLING:";
    void init(Activity activity);
    void onDestroy();
    void checkInventory();
    void start(String identifier);
    void start(String identifier, String param);
    void accept(String orderID);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onBillingEvent(BillingEventListener billingListener, BillingSKUListener SKUListener);
    public void setPaymentCodeList(List<BillingBase.PaymentCode> paymentCodeList);

    /**
     * Each store carries a fixed integer code, and toString returns that code rather than the
     * constant name, so GOOGLE prints as "1" and EXTERNAL_STORE as "100".
     */
    public enum StoreType {
        None(0),
        GOOGLE(1),
        APPLE(2),
        ONE(3),
        MYCARD(4),
        EXTERNAL_STORE(100);
        private final int storeTypeValue;

        StoreType(int value) {
            storeTypeValue = value;
        }

        public int getValue() {
            return storeTypeValue;
        }

        public String toString() {
            return Integer.toString(getValue());
        }
    }

    public interface BillingSKUListener {
        void onBillingPaymentCodeList(List<BillingBase.PaymentCode> paymentCodelist);
    }

    public interface BillingEventListener {
        void onBillingComplete(BillingBase.BillingData data);
        void onBillingFail(String errorCode, String errorMsg);
    }

    void setTestMode(boolean mode);
}
