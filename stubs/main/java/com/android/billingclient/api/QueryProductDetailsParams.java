// Stand-in for the Google Play Billing library (com.android.billingclient): which products to look up (built in place).
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    List<Product> productList;

    public static QueryProductDetailsParams newBuilder() {
        return new QueryProductDetailsParams();
    }

    public QueryProductDetailsParams setProductList(List<Product> list) {
        productList = list;
        return this;
    }

    /**
     * Returns the object unchecked; the library's build rejects an empty or mixed-type product
     * list.
     */
    public QueryProductDetailsParams build() {
        return this;
    }

    public static class Product {
        String productId;
        String productType;

        public static Product newBuilder() {
            return new Product();
        }

        public Product setProductId(String id) {
            productId = id;
            return this;
        }

        public Product setProductType(String type) {
            productType = type;
            return this;
        }

        public Product build() {
            return this;
        }
    }
}
