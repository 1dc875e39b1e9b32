// Stand-in for the Google Play Billing Library's QueryPurchaseHistoryParams: the product type whose purchase history to read.
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    final String productType;

    private QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType = "";

        private Builder() {
        }

        public Builder setProductType(String type) {
            productType = type;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams(productType);
        }
    }
}
