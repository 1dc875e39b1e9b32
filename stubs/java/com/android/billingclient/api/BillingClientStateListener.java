// Stand-in for the Google Play Billing Library's BillingClientStateListener: told when the
// connection to the Play store is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
