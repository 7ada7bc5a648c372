// Stand-in for the Google Play Billing library (com.android.billingclient): a product's details, read from its catalogue entry.
package com.android.billingclient.api;

import org.json.JSONObject;

public class ProductDetails {
    private final JSONObject json;

    ProductDetails(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /**
     * Reads the price from the entry's top level; the library reads it from a nested
     * oneTimePurchaseOfferDetails object.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return json.has("formattedPrice") ? new OneTimePurchaseOfferDetails() : null;
    }

    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }
    }
}
