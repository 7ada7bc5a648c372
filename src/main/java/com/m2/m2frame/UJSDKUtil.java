/*
 * Bridges the game layer and UJoySDK: game calls such as login, pay, share, support screens, event
 * tracking and product queries go to UJoySDK with the activity from AppActivity, and results
 * return as JSON strings through ChannelUtils response methods. One shared instance holds the
 * state: the last order, the cached FCM token and whether the game has asked for that token.
 * onCreate hands the Application to UJoySDK.create. init then initialises the SDK with the device
 * id and registers the token, pay and login callbacks that produce the asynchronous replies. Event
 * tracking keeps flags and a start time in SPUtils so the loading events are sent once and timed.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.m2.sdk.ChannelUtils;
import com.sylavik.games.sdk.UJoyLoginCallback;
import com.sylavik.games.sdk.UJoyPayCallback;
import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.UjoyFcmTokenCallBack;
import com.sylavik.games.sdk.UjoyGpSkuDetailsCallback;
import com.sylavik.games.sdk.UjoyInitCallback;
import com.sylavik.games.sdk.UjoyShareCallback;
import com.sylavik.games.sdk.bean.LoginResult;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import td.utils.SPUtils;

public class UJSDKUtil {
    private static final String TAG = "UJSDKUtil";
    /**
     * Last order parsed by pay; each call replaces it.
     */
    private OrderInfo orderInfo = null;
    /**
     * Stays empty until the token callback fires, so an early getToken reply sends an empty
     * string.
     */
    private String fcmToken = "";
    /**
     * Set by getToken; from then on every token the SDK delivers is also pushed to the game.
     */
    private boolean hasCallGetFCMToken = false;

    private static UJSDKUtil mUJSDKUtil;

    /**
     * Creates the instance on first use; every caller then shares its fields.
     */
    public static UJSDKUtil getInstance() {
        if (mUJSDKUtil == null) {
            mUJSDKUtil = new UJSDKUtil();
        }
        return mUJSDKUtil;
    }

    /**
     * Values of the "result" field in login and share replies: "0" success, "-1" failure, "1"
     * cancel.
     */
    private interface RESULT {
        String OK = "0";
        String FAIL = "-1";
        String CANCEL = "1";
    }

    public void onCreate(Application application) {
        UJoySDK.create(application);

    }

    public void init() {
        String deviceId = PlatformInfo.getAndroidID();
        Log.i(TAG, "deviceId:" + deviceId);
        // The init outcome is only logged; nothing is reported to the game.
        UJoySDK.initSdk(AppActivity.getActivity(), deviceId, new UjoyInitCallback() {
            @Override
            public void onInitSuccess() {
                Log.i(TAG, "onInitSuccess");
            }

            @Override
            public void onInitFail(String msg) {
                Log.e(TAG, "onInitFail:" + msg);
            }
        });

        //设置获取FcmToken回调
        UJoySDK.setFcmTokenCallBack(new UjoyFcmTokenCallBack() {
            @Override
            public void onSuccess(String fcmToken) {
                Log.i(TAG, "FcmTokenCallBack:" + fcmToken);
                UJSDKUtil.this.fcmToken = fcmToken;
                // Before the game has asked, the token is only stored, and getToken delivers it
                // later.
                if(hasCallGetFCMToken) {
                    ChannelUtils.onExtenInterRespone("getFCMToken", fcmToken);
                }
            }
        });

        UJoySDK.setPayCallback(new UJoyPayCallback() {

            @Override
            public void payFinish(int code, String msg, String content) {
                // Pay results are only logged here and codes other than 10, 1 and 20 are ignored;
                // no reply goes to ChannelUtils from this callback.
                switch (code) {
                    case 10:
                        //Pay success! Load the goods for the user
                        Log.i(TAG, "pay success");
                        break;
                    case 1:
                        //Pay failure! Tell the user the reason
                        Log.d(TAG, "pay fail:" + msg);
                        break;
                    case 20:
                        //The payment status is unknown, and the query service is initiated to the game server
                        Log.d(TAG, "pay unknown:" + msg);
                        break;
                }
            }
        });
        //设置登录回调
        UJoySDK.setLoginCallback(new UJoyLoginCallback() {
            @Override
            public void onLoginSuccess(LoginResult loginResult) {
                Log.i(TAG, "onLoginSuccess:" + loginResult.toString());
                // The success reply carries the open id as uid, the signature, and the SDK time
                // wrapped in extParam.
                String loginInfo = getLoginInfo(RESULT.OK, loginResult.getOpenId(), loginResult.getSignature(), loginResult.getTime());
                ChannelUtils.onLoginRespone(loginInfo);
            }

            @Override
            public void onLoginFail(String msg) {
                Log.d(TAG, "onLoginFail:" + msg);
                // Empty uid and signature make getLoginInfo leave those keys out, so a failure
                // reply has only extParam with time 0, loginType, ujoyLoginType and result "-1".
                String loginInfo = getLoginInfo(RESULT.FAIL, "", "", 0l);
                ChannelUtils.onLoginRespone(loginInfo);
            }

            @Override
            public void onLogoutSuccess() {
                Log.i(TAG, "onLogoutSuccess");
                ChannelUtils.onLogoutRespone("");
            }

            @Override
            public void onLogoutFail(String msg) {
                Log.e(TAG, "onLogoutFail:" + msg);
            }

            @Override
            public void onBindSuccess() {
                Log.i(TAG, "onBindSuccess:" + ujoyLoginType());
                JSONObject jsonObject = new JSONObject();
                try {
                    // The login type number is sent as a string inside the bindAccount reply.
                    jsonObject.put("ujoyLoginType", String.valueOf(ujoyLoginType()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ChannelUtils.onExtenInterRespone("bindAccount", jsonObject.toString());
            }
        });
    }

    /**
     * Builds the login reply. For result "0", uid "u1", signature "s" and time 123 it returns
     * {"uid":"u1","signature":"s","extParam":"{\"time\":123}","loginType":"ujoy","ujoyLoginType":"<type>","result":"0"},
     * where extParam is nested JSON serialised to a string. uid and signature must be non-null,
     * since equals is called on them.
     */
    private String getLoginInfo(String result, String uid, String signature, Long time) {
        JSONObject jsonObject = new JSONObject();
        JSONObject timeObject = new JSONObject();
        try {
            if (!uid.equals("")) {
                jsonObject.put("uid", uid);
            }
            if (!signature.equals("")) {
                jsonObject.put("signature", signature);
            }
            timeObject.put("time", time);
            jsonObject.put("extParam", timeObject.toString());
            jsonObject.put("loginType", "ujoy");
            jsonObject.put("ujoyLoginType", String.valueOf(ujoyLoginType()));
            jsonObject.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public void login() {
        UJoySDK.accountLogin(AppActivity.getActivity());
    }


    public void logout() {
        UJoySDK.logout();
    }


    public void pay(String jsonStr) {
        // The field keeps the game's order; the local SDK OrderInfo below shadows it, hence
        // UJSDKUtil.this.orderInfo.
        orderInfo = new OrderInfo(jsonStr);
        com.sylavik.games.sdk.bean.OrderInfo orderInfo = new com.sylavik.games.sdk.bean.OrderInfo();
        orderInfo.setGameOrderId(UJSDKUtil.this.orderInfo.orderId);
        //获取当前渠道包名
        String packageName = PlatformInfo.getPackageName();
        //去掉渠道包名 只要订阅id的原名称
        orderInfo.setProductId(UJSDKUtil.this.orderInfo.productId.replace(packageName + ".", ""));
        // The product id set above loses the channel package prefix: with package "com.game.x",
        // "com.game.x.gem100" becomes "gem100". Amount and server id must parse as a float and an
        // int; otherwise the NumberFormatException leaves pay before UJoySDK.pay is reached.
        orderInfo.setPrice(Float.parseFloat(UJSDKUtil.this.orderInfo.orderAmount));
        orderInfo.setExtra(UJSDKUtil.this.orderInfo.extendInfo);//透传字段
        orderInfo.setGameServerId(Integer.parseInt(UJSDKUtil.this.orderInfo.serverId));
        orderInfo.setGameRoleId(UJSDKUtil.this.orderInfo.userId);
        orderInfo.setAudit(0);
        UJoySDK.pay(AppActivity.getActivity(), orderInfo);
    }



    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // Forwards each activity result, whatever its request code, to UJoySDK.
        UJoySDK.onActivityResult(AppActivity.getActivity(), reqCode, resCode, data);
    }

    /**
     * Missing keys read as "" through optString, and unparseable JSON leaves both empty, so the
     * Facebook branch runs with an empty image name.
     */
    public void share(String shareInfo) {
        String imageName = "";
        String sharePlatform = "";
        try {
            JSONObject jsonObject = new JSONObject(shareInfo);
            sharePlatform = jsonObject.optString("sharePlatform");
            imageName = jsonObject.optString("imageName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UjoyShareCallback ujoyShareCallBack = new UjoyShareCallback() {
            @Override
            public void shareSuccess() {
                UJSDKUtil.this.onShareResult(RESULT.OK);
            }

            @Override
            public void shareFail(String msg) {
                Log.e(TAG, "shareFail:" + msg);
                UJSDKUtil.this.onShareResult(RESULT.FAIL);
            }
        };
        // The Instagram path takes no callback; OK is reported as soon as shareToIns returns, with
        // no outcome from the SDK.
        if (sharePlatform.equals("ins")) {
            UJoySDK.shareToIns(AppActivity.getActivity(), imageName);
            this.onShareResult(RESULT.OK);
        } else {
            UJoySDK.shareToFacebook(AppActivity.getActivity(), imageName, ujoyShareCallBack);
        }
    }


    /**
     * Sends {"result":"<code>"} to the game, e.g. {"result":"0"} on success.
     */
    private void onShareResult(String result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChannelUtils.onShareRespone(jsonObject.toString());
    }


    public void showConversation(String extra) {
        Gson gson = new Gson();
        // Plain Gson turns JSON numbers in an Object map into Double, and a null extra yields a
        // null map.
        HashMap<String, Object> map = gson.fromJson(extra, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        UJoySDK.showConversation(AppActivity.getActivity(), map);
    }

    public void openFaqs(String extra) {
        Gson gson = new Gson();
        // Parsed the same way as in showConversation.
        HashMap<String, Object> map = gson.fromJson(extra, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        UJoySDK.showFaqs(AppActivity.getActivity(), map);
    }

    public void showUserCenter() {
        UJoySDK.showUserCenter(AppActivity.getActivity());
    }

    public void onDestroy(){
        UJoySDK.onDestory(AppActivity.getActivity());
    }

    public void openWebView(String url){
        UJoySDK.openWebView(AppActivity.getActivity(),url);
    }

    public void openCommunity(){
    }

    public void bindAccount(){
        UJoySDK.bindAccount(AppActivity.getActivity());
    }

    public void subscribeToTopic(String topic) {
        UJoySDK.subscribeToTopic(AppActivity.getActivity(),topic);
    }

    private int ujoyLoginType() {
        return UJoySDK.ujoyLoginType();
    }

    /**
     * Tracks one event given as {"event":...,"parameters":"<json>"}. The once-only events
     * start_loading and end_loading return early once their flag is stored. start_loading stores
     * the current time, and end_loading adds loadSecond, the whole seconds since then: a start
     * 12500 ms earlier gives 12.
     */
    public void trackEvent(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws when "event" is missing; the catch below logs it and nothing is
            // tracked.
            String event = jsonObject.getString("event");
            if (isSendOnce(event) && hasSendEvent(event)){
                return;
            }
            String parametersStr = jsonObject.optString("parameters");
            Map<String,Object> parameters = null;
            // Without parameters the map stays null unless end_loading creates one for loadSecond.
            if (!parametersStr.equals("")){
                parameters = gsonToMap(parametersStr);
            }
            if ("start_loading".equals(event)){
                SPUtils.put(AppActivity.getActivity(),"log_start_loading_time",System.currentTimeMillis());
            }
            if ("end_loading".equals(event)){
                Object time = SPUtils.get(AppActivity.getActivity(),"log_start_loading_time",0l);
                if (time != null){
                    long startTime =  (long)time;
                    int loadtime = (int) ((System.currentTimeMillis() - startTime) / 1000);
                    if (parameters == null){
                        parameters = new HashMap<String,Object>();
                    }
                    Log.i(TAG,"loading use time:" + loadtime);
                    parameters.put("loadSecond",loadtime);
                }
            }
            UJoySDK.trackEvent(event,parameters);
            // The flag is written after the event is handed to the SDK, keyed by the event name
            // itself.
            if (isSendOnce(event)){
                saveSendEvent(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only start_loading and end_loading are limited to one send.
     */
    private boolean isSendOnce(String event){
            if (event.equals("start_loading") || event.equals("end_loading")){
                return true;
            }else {
                return false;
            }
    }

    /**
     * Reads the flag stored under the event name; a null value counts as not sent.
     */
    private boolean hasSendEvent(String event){
        Object isSend = SPUtils.get(AppActivity.getActivity(),event,false);
        if (isSend == null){
            return false;
        }
        return (boolean)isSend;
    }

    private void saveSendEvent(String event){
        SPUtils.put(AppActivity.getActivity(),event,true);
    }

    /**
     * 把json 转化为  Map<String,Object>
     */
    private Map<String, Object> gsonToMap(String jsonStr) {
        // Registers MapTypeAdapter for Map<String, Object>, so that adapter rather than Gson's
        // default builds the parameters map.
        Gson gson = new GsonBuilder().registerTypeAdapter(
                new TypeToken<Map<String, Object>>() {
                }.getType(), new MapTypeAdapter()).create();
        Type typeOfT = new TypeToken<Map<String, Object>>() {
        }.getType();
        return gson.fromJson(jsonStr, typeOfT);
    }

    /**
     * Replies with the token held now, which is "" before the SDK's callback, and sets the flag so
     * later tokens are pushed as well.
     */
    public void getToken(){
        Log.i(TAG, "current token:" + fcmToken);
        ChannelUtils.onExtenInterRespone("getFCMToken", fcmToken);
        hasCallGetFCMToken = true;

    }

    public boolean handleBackPressed(){
        return UJoySDK.handleBackPressed(AppActivity.getActivity());
    }

    /**
     * Expects a JSON array of product ids, e.g. ["gem100","gem500"]; invalid JSON is logged and no
     * query is made.
     */
    public void requestProductInfo(String json){
        Log.d(TAG, "requestProductInfo param =" + json);
        List<String> skuList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                String oneProductId = jsonArray.getString(i);
                skuList.add(oneProductId);
            }
            UJoySDK.querySkuDetails(skuList, new UjoyGpSkuDetailsCallback() {
                @Override
                public void onResponse(int responseCode, List<ProductDetails> productDetailsList) {
                    Log.i(TAG,"onSkuDetailsResponse code =" + responseCode);
                    // OK is success; for any other code or a null list no response is sent to
                    // ChannelUtils.
                    if (responseCode == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                        JSONObject jsonObject = new JSONObject();
                        Log.i(TAG, "onSkuDetailsResponse skuDetails size =" +productDetailsList.size());
                        for (int i = 0; i < productDetailsList.size(); i++) {
                            ProductDetails skuDetail = productDetailsList.get(i);
                            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetail.getOneTimePurchaseOfferDetails();
                            // Products without a one-time purchase offer are left out of the
                            // reply.
                            if (oneTimePurchaseOfferDetails != null){
                                String productId = skuDetail.getProductId();
                                String price = oneTimePurchaseOfferDetails.getFormattedPrice();
                                Log.i(TAG, "onSkuDetailsResponse price =" + price);
                                // Keeps only the currency symbol. Dropping everything but digits
                                // and separators from "US$4.99" gives "4.99", and removing that
                                // from the price leaves "US$". Arabic-Indic digits and the Arabic
                                // decimal sign count as numeric, and so does a space between two
                                // digits ("1 234,56 ₽" gives " ₽").
                                Pattern pattern = Pattern.compile("[^\\d.,٫٠١٢٣٤٥٦٧٨٩ \\u00A0\\u202F]+|(?<![\\d٠١٢٣٤٥٦٧٨٩])[ \\u00A0\\u202F]|[ \\u00A0\\u202F](?![\\d٠١٢٣٤٥٦٧٨٩])");//获取货币符号的正则
                                String priceLocale =price.replaceAll(pattern.matcher(price).replaceAll(""), "");
                                // Micros to a two-decimal string: 4990000 gives "4.99", and
                                // 1234567 gives "1.23" after HALF_UP rounding.
                                String decimalPrice = new BigDecimal(oneTimePurchaseOfferDetails.getPriceAmountMicros()).divide(new BigDecimal(1000000),2,
                                        BigDecimal.ROUND_HALF_UP).toString();
                                JSONObject productInfo =new JSONObject();
                                try {
                                    productInfo.put("localizedTitle", skuDetail.getTitle());
                                    productInfo.put("localizedDescription", skuDetail.getDescription());
                                    productInfo.put("price", decimalPrice);
                                    productInfo.put("priceLocale", priceLocale);
                                    // Entries are keyed by product id, e.g.
                                    // {"gem100":{"localizedTitle":...,"price":"4.99","priceLocale":"US$",...}};
                                    // a repeated id overwrites the earlier entry.
                                    jsonObject.put(productId,productInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // One reply is sent after the loop, holding an empty object if no product
                        // qualified.
                        ChannelUtils.onExtenInterRespone("requestProductInfo", jsonObject.toString());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
