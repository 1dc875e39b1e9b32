// Stand-in for the Google Play Billing Library's PurchaseHistoryRecord: one past purchase.
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;

    PurchaseHistoryRecord(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    @Override
    public String toString() {
        return originalJson + " " + signature;
    }
}
