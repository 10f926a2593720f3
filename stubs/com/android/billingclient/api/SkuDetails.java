// Stand-in for the Play Billing library: a product as the stand-in knows it, by id alone.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /** No store answers here, so there is no price. */
    public String getPrice() {
        return "";
    }
}
