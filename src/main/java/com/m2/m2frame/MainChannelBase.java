/*
 * Channel adapter between the script side and the native SDK helpers. The constructor picks the
 * platform id. The activity hooks forward to UJSDKUtil, and init answers once. extenInter
 * dispatches string commands to UJSDKUtil, TDSDKUtil, the ad dispatcher or the language switcher,
 * and replies to queries through ChannelUtils.onExtenInterRespone. A single non-cancellable
 * progress dialog serves as the loading overlay.
 */
package com.m2.m2frame;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.m2.sdk.ChannelAndroid;
import com.m2.sdk.ChannelUtils;

import org.json.JSONException;
import org.json.JSONObject;

import td.utils.MultiLanguageUtils;

public class MainChannelBase extends ChannelBase {
    private static final String TAG = "MainChannelBase";

    public MainChannelBase() {
        System.out.println("MainChannelBase");
        // Falls back to platform 4103 when PLATFORM_ID is unset or empty. A non-numeric value
        // makes parseInt throw NumberFormatException.
        String platformid = PlatformInfo.getInfoWithKey("PLATFORM_ID", "");
        if (platformid == null || platformid.isEmpty()) {
            platformid = "4103";
        }
        ChannelAndroid.setPlatform(Integer.parseInt(platformid));
    }

    /**
     * Set by the first init call. keybackActivity sends nothing until it is true.
     */
    private boolean hasinit = false;

    /**
     * UJSDKUtil is initialized before the ad init request goes through GlobalFuntion.
     */
    @Override
    public void activityCreate(Bundle savedInstanceState) {
        UJSDKUtil.getInstance().init();
        GlobalFuntion.mainAdReflectCall("init");
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Always reports the result as handled once it has been forwarded.
     */
    @Override
    public boolean activityResult(int requestCode, int resultCode, Intent data) {
        UJSDKUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    /**
     * The first call replies with an empty inited response. Later calls return without replying.
     */
    @Override
    public void init(String jsonObj) {
        if (hasinit) {
            return;
        }
        ChannelUtils.onInitedRespone("");
        hasinit = true;
    }


    @Override
    public void share(String jsonString) {
        UJSDKUtil.getInstance().share(jsonString);
    }


    @Override
    public void activityDestory() {
        UJSDKUtil.getInstance().onDestroy();
    }

    @Override
    public void login(String json) {
        UJSDKUtil.getInstance().login();
    }

    @Override
    public void logout(String cpInfo) {
        UJSDKUtil.getInstance().logout();
    }

    @Override
    public boolean activityExist() {
        return false;
    }

    /**
     * Sends "keyBack" with an empty JSON object, "{}", and only after init has run.
     */
    @Override
    public void keybackActivity() {
        if (hasinit) {
            ChannelUtils.onExtenInterRespone("keyBack", new JSONObject().toString());
        }
    }

    public static void enterUncompObb() {

    }

    public static void addObbSearchPath() {

    }

    /**
     * Holds at most one dialog at a time, because both showLoading variants close the previous one
     * first.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void showLoading() {
        // The dialog cannot be cancelled by the user, so it stays until hideLoading. One shown
        // before is closed first.
        hideLoading();
        progressDialog = new ProgressDialog(ChannelUtils.getActivity());
        progressDialog.setMessage("正在加载...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Same as the other showLoading, but with a message from the caller.
     */
    @Override
    protected void showLoading(String msg) {
        hideLoading();
        progressDialog = new ProgressDialog(ChannelUtils.getActivity());
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Cancels and clears the reference, so a second call does nothing.
     */
    @Override
    protected void hideLoading() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Alert with msg as title, tip as body, and one button that only closes it.
     */
    private void showMessage(String msg, String tip) {
        new AlertDialog.Builder(AppActivity.getActivity())
                .setTitle(msg)
                .setMessage(tip)
                .setPositiveButton("確定", null)
                .show();
    }

    /**
     * Posts the toast to the UI thread, so this may be called from any thread.
     */
    private void showTip(final String tip) {
        AppActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.getActivity(), tip, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Dispatches on exact type strings; a type that matches none is ignored, and a null type
     * throws NullPointerException. If the JSON fails to parse or the key is missing, the exception
     * is printed and the value stays "". For example, showVideo with "{}" calls
     * GlobalFuntion.showVideo("").
     */
    @Override
    public void extenInter(String type, String jsonObj) {
        Log.d(TAG, "extenInter type " + type);
        Log.d(TAG, "extenInter ext " + jsonObj);

        if (type.equals("keyBackActivity")) {
            // The tips prompt appears only when UJSDKUtil reports that it handled the back press.
            if (UJSDKUtil.getInstance().handleBackPressed()) {
                ChannelUtils.actionActivity.showTips();
            }
        } else if (type.equals("setUserUniqueId")) { //设置用户唯一id
            String accountId = "";
            try {
                JSONObject jsonObject = new JSONObject(jsonObj);
                accountId = jsonObject.getString("accountId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("share")) {
            String sharePlatform = "";
            try {
                JSONObject jsonObject = new JSONObject(jsonObj);
                sharePlatform = jsonObject.getString("sharePlatform");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("changeLanguage")) {
            String language = "";
            try {
                JSONObject jsonObject = new JSONObject(jsonObj);
                language = jsonObject.getString("language");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a parse failure, in which case it receives "".
            MultiLanguageUtils.selectLanguage(language);
        } else if (type.equals("requestProductInfo")) {
            UJSDKUtil.getInstance().requestProductInfo(jsonObj);
        } else if (type.equals("showVideo")) {
            String videoType = "";
            try {
                JSONObject jsonObject = new JSONObject(jsonObj);
                videoType = jsonObject.getString("videoType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GlobalFuntion.showVideo(videoType);
        } else if (type.equals("accountInfo")) {
            //显示用户中心
            UJSDKUtil.getInstance().showUserCenter();
        } else if (type.equals("customerService")) {
            UJSDKUtil.getInstance().showConversation(jsonObj);
        } else if (type.equals("openCommunity")) {
            UJSDKUtil.getInstance().openCommunity();
        } else if (type.equals("submitEvent")) {
            UJSDKUtil.getInstance().trackEvent(jsonObj);
        } else if (type.equals("subscribeToTopic")) {
            UJSDKUtil.getInstance().subscribeToTopic(jsonObj);
        } else if (type.equals("bindAccount")) {
            UJSDKUtil.getInstance().bindAccount();
        } else if (type.equals("openSDKWebView")) {
            String url = "";
            try {
                JSONObject jsonObject = new JSONObject(jsonObj);
                url = jsonObject.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UJSDKUtil.getInstance().openWebView(url);
        } else if (type.equals("deviceName")) {
            // Answers synchronously with a "deviceName" reply.
            String deviceName = getDeviceName();
            ChannelUtils.onExtenInterRespone("deviceName", deviceName);
        } else if (type.equals("getFCMToken")) {
            UJSDKUtil.getInstance().getToken();
        } else if (type.equals("setAccountId")) {
            TDSDKUtil.getInstance().login(jsonObj);
        } else if (type.equals("onLogout")) {
            TDSDKUtil.getInstance().logout();
        } else if (type.equals("tdSetSuperProperties")) {
            TDSDKUtil.getInstance().setSuperProperties(jsonObj);
        } else if (type.equals("tdTrackEvent")) {
            TDSDKUtil.getInstance().trackEvent(jsonObj);
        } else if (type.equals("tdTimeEvent")) {
            TDSDKUtil.getInstance().timeEvent(jsonObj);
        } else if (type.equals("tdUserSet")) {
            TDSDKUtil.getInstance().userSet(jsonObj);
        } else if (type.equals("tdUserSetOnce")) {
            TDSDKUtil.getInstance().userSetOnce(jsonObj);
        } else if (type.equals("tdUserAdd")) {
            TDSDKUtil.getInstance().userAdd(jsonObj);
        } else if (type.equals("tdAjRegister")) {

        } else if (type.equals("tdGetPresetProp")) {
            // Replies only when properties are available; otherwise the caller gets no response.
            JSONObject jsonObject = TDSDKUtil.getInstance().getPresetProperties();
            if (jsonObject != null) {
                ChannelUtils.onExtenInterRespone("tdGetPresetProp", jsonObject.toString());
            }
        } else if (type.equals("tdCalibrateTime")) {
            try {
                // Here jsonObj is a plain number string, not JSON. A non-numeric value is caught
                // and printed, and no calibration happens.
                long time = Long.parseLong(jsonObj);
                TDSDKUtil.getInstance().calibrateTime(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void platformExit() {

    }

    @Override
    public void activityStop() {

    }

    @Override
    public void activityWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void activityPause() {

    }

    @Override
    public void activityResume() {

    }

    @Override
    public void activityOnReStart() {

    }

    @Override
    public void activityOnStart() {

    }

    @Override
    public void activityConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void saveInstanceState(Bundle outState) {

    }

    /**
     * Always reports no network; activityExist above likewise always returns false.
     */
    @Override
    public boolean checkNetwork() {
        return false;
    }

    @Override
    public void userCenter() {

    }

    @Override
    public void pay(String jsonObj){
        // The raw payment payload is logged at error level, then passed to UJSDKUtil unchanged.
        Log.e(TAG,"pay ext ="+jsonObj);
        UJSDKUtil.getInstance().pay(jsonObj);
    }

    /**
     * Tries the global "device_name" setting first, then the secure "bluetooth_name". If both are
     * null or empty, or any exception is thrown, it returns "UNKNOWN". For example, an empty
     * device_name with a bluetooth_name set returns the bluetooth name.
     */
    private String getDeviceName() {
        try {
            String dName = Settings.Global.getString(AppActivity.getActivity().getContentResolver(), "device_name");
            Log.i(TAG, "dName:" + dName);
            if (dName == null || "".equals(dName)) {
                dName = Settings.Secure.getString(AppActivity.getActivity().getContentResolver(), "bluetooth_name");
                Log.i(TAG, "dName:" + dName);
            }
            if (dName == null || "".equals(dName)) {
                dName = "UNKNOWN";
            }
            return dName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "UNKNOWN";
    }
}
