/*
 * Bridges the SDK's pay channel to the Google Play Billing client, which connects lazily. Each
 * public entry point (connect, pay, querySkuDetails) runs its work at once when connected.
 * Otherwise it queues an action code and starts a connection, and the setup callback then runs the
 * queued codes. A purchase goes pay → startPurchaseFlow → queryProductDetails →
 * onProductDetailsResponse → launchBillingFlow; Play then calls onPurchasesUpdated, and each
 * purchase is handed to BillingManager and consumed. connect also restores owned in-app purchases
 * through queryPurchases. Order data and callbacks sit in shared fields, and each new call
 * overwrites them.
 */
package com.sylavik.games.sdk.billing;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UjoyGpSkuDetailsCallback;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.BillingManager;
import com.sylavik.games.sdk.core.RateLimiter;
import com.sylavik.games.sdk.util.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * @description: Google官方内购支付实现
 */
public class GooglePlayBilling implements PayChannel, PurchasesUpdatedListener, ConsumeResponseListener {


    /**
     * Written only by the connection callbacks: true once setup returns OK, false again on
     * disconnect.
     */
    private boolean connected = false;
    private BillingClient billingClient;
    private PurchaseCallback purchaseCallback;
    private UjoyGpSkuDetailsCallback skuDetailsCallback;
    private Activity activity;
    /**
     * Full Play product id built in pay as package name + "." + order product id, e.g. "pkg" + "."
     * + "gem" gives "pkg.gem"; matched against returned details.
     */
    private String productId;
    private String accountId;
    /**
     * Kept so a deferred querySkuDetails can run its query after setup finishes.
     */
    private List<String> skuIds;

    // 待执行操作相关
    private final int actionPay = 0;
    private final int actionRestore = 1;
    private final int actionQuerySku = 2;
    /**
     * FIFO of action codes waiting for a connection; calling the same entry twice before setup
     * queues the code twice, and each copy runs once.
     */
    private final Queue<Integer> pendingActions = new LinkedList<>();

    /**
     * The activity argument is not used; restoring owned purchases needs only the billing client.
     */
    @Override
    public void connect(Activity activity) {
        if (!connected) {
            pendingActions.offer(actionRestore);//添加恢复操作到队列
            startConnection();
        } else {
            queryPurchases();//若已连接则直接查询
        }
    }

    /**
     * Overwrites the callback, product id, activity and account of any earlier pay call, so only
     * the latest order is tracked.
     */
    @Override
    public void pay(Activity activity, OrderInfo orderInfo, String accountId, PurchaseCallback callback) {
        this.purchaseCallback = callback;
        this.productId = activity.getPackageName() + "." + orderInfo.getProductId();
        this.activity = activity;
        this.accountId = accountId;
        if (!this.connected) {
            this.pendingActions.offer(actionPay); //添加支付操作到队列
            startConnection();
        } else {
            startPurchaseFlow();
        }
    }

    /**
     * The callback and id list are stored in fields, so a second call before the result arrives
     * replaces the first.
     */
    @Override
    public void querySkuDetails(List<String> skuList, UjoyGpSkuDetailsCallback callback) {
        this.skuDetailsCallback = callback;
        this.skuIds = skuList;
        if (!connected) {
            this.pendingActions.offer(actionQuerySku);//添加获取商品详情操作到队列
            startConnection();
        } else {
            queryProductDetails(false, this.skuIds);
        }
    }

    /**
     * Nothing to do here: purchase results arrive through onPurchasesUpdated instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The consume result is only logged; a failed consume is neither retried nor reported to the
     * caller.
     */
    @Override
    public void onConsumeResponse(BillingResult result, String token) {
        Logger.debug("onConsumeResponse " + result.getResponseCode());
    }

    /**
     * Only OK with a non-null list counts as success. Every other code, USER_CANCELED included,
     * goes to notifyError. An OK with a null list also takes that branch and reports the
     * unknown-error text for code 0.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        int respCode = billingResult.getResponseCode();
        Logger.debug("onPurchasesUpdated  code:" + respCode);
        if (respCode == BillingClient.BillingResponseCode.OK && null != purchases) {
            releaseCallback();
            for (Purchase purchase : purchases) {
                Logger.debug("onPurchasesUpdated  Info:" + purchase.toString());
                consumePurchase(purchase, false);
            }
        } else {
            notifyError(getErrorMessage(respCode));
        }
    }

    /**
     * Ends the Play connection and drops the client, callbacks and activity so none stay
     * referenced after the pay channel is released.
     */
    @Override
    public void dispose() {
        if (null != billingClient) {
            billingClient.endConnection();
        }
        billingClient = null;
        purchaseCallback = null;
        skuDetailsCallback = null;
        activity = null;
    }

    /**
     * Answers true for pay type 6 only.
     */
    @Override
    public boolean supports(int payType) {
        return payType == 6;
    }

    /**
     * A purchase always starts with a details query for the single stored product id, because
     * launching the flow needs its ProductDetails.
     */
    private void startPurchaseFlow() {
        List<String> ids = new ArrayList<>();
        ids.add(this.productId);
        queryProductDetails(true, ids);
    }

    /**
     * When RateLimiter.checkThrottle reports the "gp_init" key throttled (window 1000), no
     * connection is attempted. Any action just queued then waits for the next setup callback.
     */
    private void startConnection() {
        if (RateLimiter.checkThrottle("gp_init", 1000)) {
            return;
        }
        // The client is built once and reused across reconnects; registering this class as
        // listener routes purchase results to onPurchasesUpdated.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(AppContextHolder.getContext())
                    .enablePendingPurchases()//添加这行是让系统确定通过该应用程序使用挂起的交易。
                    .setListener(this).build();
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Logger.debug("onBillingServiceDisconnected");
                // Clearing the flag makes the next public call queue its action and reconnect.
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                connected = (responseCode == BillingClient.BillingResponseCode.OK);
                Logger.debug("onBillingSetupFinished " + responseCode);
                // 取出待执行操作
                while (pendingActions.peek() != null) {
                    int action = pendingActions.poll();
                    if (action == actionPay) {
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            startPurchaseFlow();
                        } else {
                            notifyError(getErrorMessage(responseCode));
                        }
                        continue;
                    }
                    if (action == actionRestore) {
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            queryPurchases();
                        }
                        continue;
                    }
                    if (action == actionQuerySku) {
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            queryProductDetails(false, skuIds);
                        } else {
                            if (skuDetailsCallback != null) {
                                skuDetailsCallback.onResponse(responseCode, null);
                            }
                        }
                        continue;
                    }
                }
            }
        });
    }

    /**
     * Maps a billing response code to text: user cancel uses a localized resource, the listed
     * codes use their constant names, and any other code is formatted into the unknown-error
     * resource string.
     */
    private String getErrorMessage(int errorCode) {
        String errMsg = "";
        switch (errorCode) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                errMsg = AppContextHolder.getContext().getString(R.string.ujoy_string_user_cancel);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                errMsg = "SERVICE_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                errMsg = "SERVICE_DISCONNECTED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                errMsg = "SERVICE_TIMEOUT";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                errMsg = "FEATURE_NOT_SUPPORTED";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                errMsg = "BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                errMsg = "DEVELOPER_ERROR";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                errMsg = "ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                errMsg = "ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                errMsg = "ITEM_NOT_OWNED";
                break;
            default:
                errMsg = String.format(AppContextHolder.getContext().getString(R.string.ujoy_string_unknow_err), errorCode);
                break;
        }
        return errMsg;
    }

    /**
     * Tells the caller the purchase flow has ended and drops the activity; only done when a
     * callback is registered.
     */
    private void releaseCallback() {
        if (null != purchaseCallback) {
            purchaseCallback.onRelease();
            this.activity = null;
        }
    }

    /**
     * Lists owned in-app purchases; the result goes to onPurchasesRestored, which consumes each
     * one as a restore.
     */
    private void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, purchases) -> onPurchasesRestored(billingResult, purchases)
        );
    }

    /**
     * isLaunch picks the result route: true launches a purchase for productId, false hands the
     * details to the SKU callback. Every id is queried as an in-app product.
     */
    private void queryProductDetails(final boolean isLaunch, final List idList) {
        List productList = new ArrayList<>();
        for (Object o : idList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId((String) o).setProductType(BillingClient.ProductType.INAPP).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build(),
                (billingResult, productDetailsList) -> {
                    onProductDetailsResponse(isLaunch, billingResult, productDetailsList);
                }
        );
    }

    /**
     * The SKU route passes the raw code and list through even on failure. The launch route reports
     * an empty list as error 30002. It starts the flow only for details whose id equals productId;
     * with no match, no flow starts and no callback fires.
     */
    private void onProductDetailsResponse(final boolean isLaunch, final BillingResult billingResult, final List productDetailsList) {
        int respCode = billingResult.getResponseCode();
        Logger.debug("querySkuDetail  code:" + respCode);
        if (!isLaunch) {
            if (skuDetailsCallback != null) {
                skuDetailsCallback.onResponse(respCode, productDetailsList);
            }
        } else {
            if (respCode == BillingClient.BillingResponseCode.OK) {
                if (productDetailsList.isEmpty()) {
                    notifyError(AppContextHolder.getContext().getString(R.string.ujoy_string_err_30002));
                } else {
                    for (final Object o : productDetailsList) {
                        if (((ProductDetails) o).getProductId().equals(this.productId)) {
                            launchBillingFlow((ProductDetails) o);
                        }
                    }
                }
            } else {
                notifyError(this.getErrorMessage(respCode));
            }
        }
    }

    private void launchBillingFlow(ProductDetails details) {
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(list).setObfuscatedAccountId(this.accountId).build();
        this.purchaseCallback.onStart();
        billingClient.launchBillingFlow(this.activity, flowParams);
    }

    /**
     * Anything but OK is ignored; each owned purchase is consumed with isRestore true.
     */
    private void onPurchasesRestored(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Object o : list) {
                this.consumePurchase((Purchase) o, true);
            }
        }
    }

    /**
     * BillingManager receives the purchase before the consume is requested; the consume result
     * arrives asynchronously at onConsumeResponse.
     */
    private void consumePurchase(Purchase purchase, boolean isRestore) {
        BillingManager.getInstance().onPurchased(purchase, isRestore);
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, this);
    }

    /**
     * Always reports code 0 with the message, then drops the activity so a finished or failed flow
     * does not keep it.
     */
    private void notifyError(String err) {
        if (null != purchaseCallback) {
            purchaseCallback.onError(0, err);
        }
        this.activity = null;
    }
}
