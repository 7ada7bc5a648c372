/*
 * A single method receives the billing response code together with the list of ProductDetails
 * returned for the query.
 */
package com.sylavik.games.sdk;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Google Play product details; responseCode 0 is success, the list may be null otherwise.
 */
public interface UjoyGpSkuDetailsCallback {
    void onResponse(int responseCode, List<ProductDetails> productDetailsList);
}
