// Stand-in for the ONE store IAP SDK's ProductDetail: a product id and its price.
package com.onestore.iap.api;

public class ProductDetail {
    private final String productId;
    private final String price;

    ProductDetail(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return productId + "=" + price;
    }
}
