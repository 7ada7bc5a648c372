package com.sylavik.games.sdk.billing;

/**
 * 支付流程回调
 */
public interface BillingCallback {
    /**
     * 结果回调
     *
     * @param errCode 错误码
     * @param msg     错误信息
     */
    void onBillingResult(int errCode, String msg);

    /**
     * 事件回调
     */
    void onBillingEvent(String event, String message);
}
