// Stand-in for the ONE store IAP SDK's IapEnum: the product types and their names.
package com.onestore.iap.api;

public class IapEnum {
    public enum ProductType {
        IN_APP("inapp"),
        AUTO("auto");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
