// Stand-in for the Google Play Billing library (com.android.billingclient): which owned purchases to list (built in place).
package com.android.billingclient.api;

public class QueryPurchasesParams {
    String productType;

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String type) {
        productType = type;
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
