/*
 * Runs in-app payments and the server verification of finished purchases through a lazily created
 * singleton. pay blocks re-entry and quick repeats, creates an order through AccountApi, hands it
 * to the current PayChannel and reports each stage through the pay callback. onPurchased saves
 * each purchase to EventStore and enqueues it, while start reloads the saved purchases once. The
 * queue feeds a small thread pool that posts each purchase to the verification URL, retrying while
 * the server reports it pending and deleting the saved record on success or on most error codes.
 * The paying flag here is mirrored into AppContextHolder.
 */
package com.sylavik.games.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.Purchase;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UjoyGpSkuDetailsCallback;
import com.sylavik.games.sdk.account.AccountApi;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.account.Callback;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.bean.UserCredential;
import com.sylavik.games.sdk.billing.ChannelFactory;
import com.sylavik.games.sdk.billing.PayChannel;
import com.sylavik.games.sdk.billing.PurchaseCallback;
import com.sylavik.games.sdk.http.HttpClient;
import com.sylavik.games.sdk.http.HttpResponse;
import com.sylavik.games.sdk.http.RequestRunnable;
import com.sylavik.games.sdk.events.AnalyticsManager;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.util.Logger;
import com.sylavik.games.sdk.util.SignUtil;
import com.sylavik.games.sdk.util.ThreadUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BillingManager {
    /**
     * Created under the class lock in getInstance.
     */
    private static BillingManager instance;
    /**
     * Unbounded queue of purchases awaiting verification, created by the first enqueue; contains
     * checks keep an equal credential from being queued twice.
     */
    private LinkedBlockingQueue<UserCredential> pendingQueue;
    /**
     * Created by ensureExecutor on the first enqueue, so processNext does nothing before any
     * purchase is enqueued.
     */
    private ThreadPoolExecutor executor;
    /**
     * Pool ceiling: enqueue starts work only while fewer than 3 pool threads are active, and the
     * pool keeps 2 core threads.
     */
    private final int maxConcurrent = 3;
    /**
     * The one active channel; ensureChannel swaps it when a type it doesn't support is requested,
     * and release disposes it.
     */
    PayChannel payChannel;
    /**
     * Re-entry guard for pay, set on entry and cleared on every early return, in finishPay and in
     * notifyPayResult.
     */
    boolean paying;
    /**
     * Set only in cancelIfCurrent; pay rejects a new order started within 3000 ms of that cancel.
     */
    private long lastOrderTime = 0L;
    /**
     * Once true, start returns at once, so both the reload of saved purchases and the channel
     * connect happen only on the first call.
     */
    private boolean cachedLoaded;
    /**
     * Inflated by showLoading and set back to null by hideLoading, so each pay inflates a fresh
     * overlay.
     */
    private View loadingView;

    private BillingManager() {
    }

    /**
     * Forwards activity results to the current channel; does nothing when no channel exists.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理其他支付渠道的回调结果
        if (payChannel != null)
            payChannel.onActivityResult(requestCode, resultCode, data);
    }

    public void querySkuDetails(List<String> buySkus, UjoyGpSkuDetailsCallback callback) {
        // Reuses the current channel only if it supports type 6; otherwise it is disposed and
        // replaced before the query.
        ensureChannel(Constants.VALUE_6);
        payChannel.querySkuDetails(buySkus, callback);
    }

    public void start(Context context) {
        if (cachedLoaded) return;

        // Purchases saved by onPurchased whose records were not yet deleted by verification are
        // queued again here.
        List<UserCredential> list = EventStore.getInstance().getPurchases();
        if (list != null) {
            for (UserCredential userCredential : list) {
                enqueue(userCredential);
            }
        }
        cachedLoaded = true;

        // The channel is connected only for an Activity context, only when the config channel is
        // not "OS" (any case), and only when the type-6 SDK is present.
        if (context instanceof Activity) {
            if (AppContextHolder.getConfig().channel.equalsIgnoreCase("OS"))
                return;
            if (!ChannelFactory.isSdkInstalled(Constants.VALUE_6)) {
                Logger.debug(" the third pay sdk is not exist. ");
                return;
            }
            ensureChannel(Constants.VALUE_6);
            payChannel.connect((Activity) context);
        }
    }

    /**
     * Called on the main thread from postVerify; reports status 10 with the appId field, which
     * holds the order id.
     */
    private static void notifyVerified(UserCredential userCredential) {
        AppContextHolder.getPayCallback().payFinish(10, "", userCredential.getAppId());
    }

    private void verifyPurchase(UserCredential userCredential) {
        //这个异步,返回的时候,有可能是另外一个用户了
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        // Runs only when the purchase belongs to the user logged in right now; otherwise nothing
        // is submitted and the saved record stays in EventStore.
        if (loginResult == null || !loginResult.getOpenId().equals(userCredential.getAccountId()))
            return;

        //只有当前用户的待验证订单才去验证
        executor.execute(new RequestRunnable(() -> postVerify(userCredential)));
    }


    /**
     * Runs on a pool thread. needProcessNext stays true only for an HTTP 200 reply whose code is
     * 30007; the finally block then verifies the same purchase again while retries remain, and in
     * every other case moves on to the next queued purchase.
     */
    private void postVerify(UserCredential userCredential) {
        boolean needProcessNext = false;
        try {
            String params = buildVerifyParams(userCredential);
            // A non-200 reply skips parsing, so the purchase is not retried and its saved record
            // stays.
            HttpResponse response = HttpClient.post(ApiUrls.getGoogleCompleteUrl(), params, null);
            if (response.getResponseCode() == 200) {
                needProcessNext = true;
                String result = response.readBody();
                Logger.debug("requestFinish result:" + result + "  " + userCredential.maxRetries);
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                if (code == 0) {
                    // On code 0 the record is deleted by order id, and the game is told only when
                    // the purchase was pre-marked verified and a pay callback is set.
                    EventStore.getInstance().deletePurchase(userCredential.getAppId());
                    needProcessNext = false;
                    if (userCredential.isVerified() && AppContextHolder.getPayCallback() != null) {
                        ThreadUtil.runOnMainThread(() -> notifyVerified(userCredential));
                    }
                } else if (code == 30007) {    //服务器验证中,稍后重试
                    // Sleeps for a delay that CommonUtil derives from the remaining retry count,
                    // then uses up one retry.
                    Thread.sleep(CommonUtil.getToastDuration(userCredential.maxRetries));
                    userCredential.maxRetries--;
                } else {
                    handleVerifyError(userCredential.getAppId(), code);
                    needProcessNext = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            needProcessNext = false;
        } catch (Error e) {
            needProcessNext = false;
            throw e;
        } finally {
            // Example: maxRetries 2 and two 30007 replies; the first leaves 1 and retries, the
            // second leaves 0, so processNext runs and the record stays saved.
            if (userCredential.maxRetries > 0 && needProcessNext) {
                verifyPurchase(userCredential);
            } else {
                processNext();
            }
        }

    }


    /**
     * 处理验证失败
     */
    private void handleVerifyError(String appId, int code) {
        //因为验证失败的订单从本地删除
        if ((code < 10000 || code > 10500) && code != 20004 && code != 20005) {
            // Codes 10000 to 10500 inclusive, 20004 and 20005 keep the saved record; any other
            // failure code deletes it, so 500 deletes while 10200 keeps.
            EventStore.getInstance().deletePurchase(appId);
        }

    }

    /**
     * Takes the head of the queue and verifies it when its appId is non-empty and retries remain;
     * called from enqueue and after each verification ends.
     */
    private void processNext() {
        if (executor != null) {
            UserCredential userCredential = pendingQueue.poll();
            if (userCredential != null && !userCredential.getAppId().isEmpty()) {
                if (executor.getActiveCount() >= maxConcurrent) {
                    return;
                }
                if (userCredential.maxRetries > 0) {    //最大重试次数
                    verifyPurchase(userCredential);
                }
            }
        }
    }

    /**
     * Null input is ignored, and a credential equal to one already waiting is not added again.
     */
    public void enqueue(UserCredential userCredential) {
        if (userCredential == null) {
            return;
        }

        if (pendingQueue == null) {
            //无界队列
            pendingQueue = new LinkedBlockingQueue<>();
        }
        if (pendingQueue.contains(userCredential))
            return;

        pendingQueue.offer(userCredential);
        //如果线程池不存在或者所有线程繁忙,等待线程去处理就行
        ensureExecutor();
        // With spare pool threads processing starts now; otherwise a running verification's
        // finally block calls processNext and picks it up.
        if (executor.getActiveCount() < maxConcurrent) {
            processNext();
        }
    }

    private void ensureExecutor() {
        if (executor == null) {
            //容量为2的队列,缓存
            LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(2);
            // 2 core and 3 max threads with a 4-second idle timeout and a work queue of 2, so a
            // third thread starts only once 2 tasks are waiting.
            executor = new ThreadPoolExecutor(maxConcurrent - 1, maxConcurrent, 4, TimeUnit.SECONDS, workQueue);
            // 允许线程在空闲时间内销毁
            executor.allowCoreThreadTimeOut(true);
            // When 3 threads are busy and 2 tasks wait, a new task evicts the oldest waiting one.
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        }
    }

    /**
     * Every call takes the class lock, and the instance is created on the first call.
     */
    public static BillingManager getInstance() {
        synchronized (BillingManager.class) {
            if (instance == null) {
                instance = new BillingManager();
            }
        }
        return instance;
    }

    /**
     * The signature is computed over the raw values before the signature field is added and before
     * inapp_data_signature is URL-encoded.
     */
    private String buildVerifyParams(UserCredential userCredential) {
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", AppContextHolder.getConfig().channel);
        params.put("deviceId", AppContextHolder.getConfig().deviceId);
        params.put("gameId", AppContextHolder.getConfig().gameId);
        params.put("inapp_data_signature", userCredential.getSessionToken());
        params.put("inapp_purchase_data", userCredential.getPurchaseData());
        params.put("openId", userCredential.getAccountId());
        params.put("token", LoginManager.getInstance().getLoginResult().getToken());
        //目前 订单号使用 AppId来存储
        params.put("orderId", userCredential.getAppId());
        String sign = SignUtil.sign(params, AppContextHolder.getConfig().appKey);
        params.put("signature", sign);

        try {
            // Only the purchase signature is URL-encoded here, replacing the raw value that was
            // signed.
            params.put("inapp_data_signature", URLEncoder.encode(userCredential.getSessionToken(), "utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return CommonUtil.mapToQueryString(params);
    }

    public void onPurchased(Purchase purchase, boolean verifyPurchase) {
        UserCredential userCredential = new UserCredential();
        userCredential.setAccountId(LoginManager.getInstance().getLoginResult().getOpenId());
        userCredential.setAppId(purchase.getAccountIdentifiers().getObfuscatedAccountId());
        // Pre-marking verified makes postVerify notify the game once the server confirms.
        if (!verifyPurchase) userCredential.setVerified(true);
        userCredential.setSessionToken(purchase.getSignature());
        userCredential.setPurchaseData(purchase.getOriginalJson());
        //先保存充值记录
        EventStore.getInstance().savePurchase(userCredential);
        //保存完毕,开线程去验证，处理结果
        enqueue(userCredential);
    }

    /**
     * Disposes the channel and clears only this instance's paying flag; the AppContextHolder flag
     * is left as is.
     */
    public void release() {
        if (payChannel != null) {
            payChannel.dispose();
            payChannel = null;
        }
        paying = false;
    }

    /**
     * Reuses the retained overlay if there is one, otherwise inflates it, then adds it full-screen
     * over the activity content.
     */
    private void showLoading(Activity activity) {
        if (loadingView == null) loadingView = View.inflate(activity, R.layout.ujoy_view_loading, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(loadingView, params);
    }

    /**
     * Detaches and forgets the overlay; called from the channel's onStart, from finishPay and from
     * notifyPayResult.
     */
    final void hideLoading() {
        CommonUtil.removeFromParent(loadingView);
        loadingView = null;
    }

    /**
     * Returns with no callback while another pay is running. Example: an order cancelled at time
     * t, then a new pay at t+2000 ms gets status 1 with the 20014 error string; at t+3000 ms it
     * proceeds.
     */
    public void pay(Activity activity, OrderInfo orderInfo, int channelId) {
        if (paying) return;
        paying = true;
        long current = System.currentTimeMillis();
        if (lastOrderTime > 0 && ((current - lastOrderTime) < 3000)) {
            /***防连续点击使用****/
            paying = false;
            String msg = activity.getString(R.string.ujoy_string_err_20014);
            AppContextHolder.getPayCallback().payFinish(1, msg, null);
            return;
        }

        if (activity == null) {
            Logger.info("activity can't be null");
            paying = false;
            return;
        }
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        if (loginResult == null || !loginResult.isLoggedIn()) {
            Logger.debug("you must login first.");
            paying = false;
            AppContextHolder.getPayCallback().payFinish(1, "you must login first.", null);
            return;
        }

        // A missing SDK for channelId ends the attempt with no callback.
        if (!ChannelFactory.isSdkInstalled(channelId)) {
            Logger.debug(" the third pay sdk is not exist. ");
            paying = false;
            return;
        }

        AppContextHolder.setPaying(true);
        ensureChannel(channelId);

        showLoading(activity);

        // The string from createOrder is the order code used for the channel pay, the purchase log
        // and any cancel.
        AccountApi.createOrder(orderInfo, new Callback<String>() {
            @Override
            public void onSuccess(String payResult) {
                if (AppContextHolder.getPayCallback() != null) {
                    AppContextHolder.getPayCallback().payFinish(21, "", payResult); // 下单成功
                }
                // Each channel callback posts its work to the main thread before touching the
                // overlay or the flags.
                payChannel.pay(activity, orderInfo, payResult, new PurchaseCallback() {
                    @Override
                    public void onError(int err, String msg) {
                        // Errors go to notifyPayResult, which cancels the new order if the same
                        // user is still logged in.
                        ThreadUtil.runOnMainThread(() -> notifyPayResult(activity, err, msg, payResult, loginResult.getOpenId()));
                    }

                    @Override
                    public void onStart() {
                        // onStart only removes the overlay; paying stays true until onRelease or
                        // onError.
                        ThreadUtil.runOnMainThread(() -> hideLoading());
                    }

                    @Override
                    public void onRelease() {
                        ThreadUtil.runOnMainThread(() -> finishPay());
                    }

                    // 处理支付流程的结束
                    private void finishPay() {
                        // Success path: reports status 20 and clears both paying flags without
                        // cancelling the order.
                        hideLoading();

                        // 记录订单
                        AnalyticsManager.getInstance().logPurchase(orderInfo, payResult);

                        if (AppContextHolder.getPayCallback() != null)
                            AppContextHolder.getPayCallback().payFinish(20, "", payResult);
                        paying = false;
                        AppContextHolder.setPaying(false);
                    }


                });
            }

            @Override
            public void onFailure(Throwable th, int statusCode) {
                // Order creation failed, so no order code is passed and cancelIfCurrent returns
                // without cancelling.
                notifyPayResult(activity, statusCode, th.getMessage(), null, loginResult.getOpenId());
            }
        });

    }


    /**
     * A positive err replaces the message with the ErrorMessages text, while zero or negative
     * keeps the given one; then status 1 is reported, the order is cancelled if any, and both
     * paying flags are cleared.
     */
    final void notifyPayResult(Activity activity, int err, String message, String orderCode, String openId) {
        hideLoading();
        if (err > 0) {
            message = ErrorMessages.getErrorMessage(err);
        }
        CommonUtil.showToast(activity.getApplicationContext(), message);
        if (AppContextHolder.getPayCallback() != null)
            AppContextHolder.getPayCallback().payFinish(1, message, orderCode);

        cancelIfCurrent(orderCode, openId);

        paying = false;
        AppContextHolder.setPaying(false);
    }

    /**
     * Returns at once without an order code; otherwise it cancels only when the current login has
     * the openId that started the pay, and starts the 3000 ms cooldown.
     */
    private void cancelIfCurrent(String orderCode, String openId) {
        if (TextUtils.isEmpty(orderCode)) return;
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        if (loginResult.getOpenId().equals(openId)) {
            this.lastOrderTime = System.currentTimeMillis();
            AccountApi.cancelOrder(orderCode);
        }
    }

    /**
     * Keeps the current channel if it supports type; otherwise disposes it and creates a new one
     * from ChannelFactory, so query and pay share one channel as long as it fits both types.
     */
    private void ensureChannel(int type) {
        if (payChannel != null && !payChannel.supports(type)) {
            payChannel.dispose();
            payChannel = null;
        }

        if (payChannel == null) {
            payChannel = ChannelFactory.createPayChannel(type);
        }
    }


}
