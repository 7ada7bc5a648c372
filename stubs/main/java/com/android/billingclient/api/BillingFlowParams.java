// Stand-in for the Google Play Billing library (com.android.billingclient): what a purchase flow buys and for which account (built in place).
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    List<ProductDetailsParams> productDetailsParamsList;
    String obfuscatedAccountId;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) {
        productDetailsParamsList = list;
        return this;
    }

    public BillingFlowParams setObfuscatedAccountId(String accountId) {
        obfuscatedAccountId = accountId;
        return this;
    }

    /**
     * build() hands back this same object, so a later setter call still changes it, whereas the
     * library's builder makes a separate params object.
     */
    public BillingFlowParams build() {
        return this;
    }

    public static class ProductDetailsParams {
        ProductDetails productDetails;

        public static ProductDetailsParams newBuilder() {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails details) {
            productDetails = details;
            return this;
        }

        public ProductDetailsParams build() {
            return this;
        }
    }
}
