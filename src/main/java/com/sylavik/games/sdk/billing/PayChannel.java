/*
 * Declares what a payment channel offers to its callers: a channel-id check, connection to an
 * activity, SKU detail queries and purchases reported through callbacks, activity-result
 * forwarding and disposal.
 */
package com.sylavik.games.sdk.billing;

import android.app.Activity;
import android.content.Intent;

import com.sylavik.games.sdk.UjoyGpSkuDetailsCallback;
import com.sylavik.games.sdk.bean.OrderInfo;

import java.util.List;

public interface PayChannel {
    boolean supports(int channelType);

    void dispose();

    void querySkuDetails(List<String> skuList, UjoyGpSkuDetailsCallback callback);

    void connect(Activity activity);

    void pay(Activity activity, OrderInfo orderInfo, String orderId, PurchaseCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
