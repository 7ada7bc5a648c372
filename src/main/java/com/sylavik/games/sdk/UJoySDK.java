/*
 * Static entry points through which a host game drives the SDK. create() must run first from the
 * Application: it registers a lifecycle hook and loads configuration into AppContextHolder, and
 * initSdk() then stores device and country before handing off to LoginLauncher. Later calls
 * delegate to LoginManager, BillingManager, AnalyticsManager and HelpshiftHelper, with
 * AppContextHolder as the shared store for config and registered callbacks. Entry points that
 * depend on login read the current LoginResult and do nothing when no suitable session exists. The
 * host activity must forward onActivityResult so billing and login flows receive their results.
 */
package com.sylavik.games.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.activity.UjoyProtocalActivity;
import com.sylavik.games.sdk.activity.UserManagerActivity;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.BillingManager;
import com.sylavik.games.sdk.core.HelpshiftHelper;
import com.sylavik.games.sdk.core.LoginLauncher;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.events.AnalyticsManager;
import com.sylavik.games.sdk.util.AppUtils;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UJoySDK {
  /**
   * Set only by create() from AppContextHolder.init; while it is false, initSdk reports a failure
   * through a non-null callback and stops, so create() has to run before initSdk.
   */
  private static boolean configLoaded;

  //调用SDK前判断时候指有集成配置
  public static void create(final Application application) {
    // Every activity created in the app, host activities included, gets its font scale forced to
    // 1.0, so layouts keep their sizes whatever text size the user picked in system settings.
    application.registerActivityLifecycleCallbacks(
            new Application.ActivityLifecycleCallbacks() {
              @Override
              public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Resources res = activity.getResources();
                // A new Configuration starts from defaults and only fontScale is set before it is
                // applied to the activity's resources.
                Configuration config = new Configuration();
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
              }

              @Override
              public void onActivityStarted(Activity activity) {}

              @Override
              public void onActivityResumed(Activity activity) {}

              @Override
              public void onActivityPaused(Activity activity) {}

              @Override
              public void onActivityStopped(Activity activity) {}

              @Override
              public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

              @Override
              public void onActivityDestroyed(Activity activity) {}
            });

    // The result of AppContextHolder.init decides whether initSdk may proceed later.
    configLoaded = AppContextHolder.init(application);
    AnalyticsManager.getInstance().init(application);
  }

  /**
   * Passes a null country, so the country is always detected from the device.
   */
  public static void initSdk(final Activity context, final String deviceId, UjoyInitCallback callback) {
    initSdk(context,deviceId, null, callback);
  }

  /**
   * A null activity is only logged and no callback fires; an empty or null country falls back to
   * AppUtils.getCountryCode, otherwise the caller's value wins, e.g. passing "br" stores "br"
   * whatever the device locale.
   */
  public static void initSdk(Activity context, String deviceId, String country, UjoyInitCallback callback) {
    if (context == null) {
      Logger.info("[UJoySDK:init] error: activity cannot be null");
      return;
    }
    if (!configLoaded && callback != null) {
      callback.onInitFail(context.getString(R.string.ujoy_string_init_fail_param_miss));
      return;
    }

    // deviceId is stored exactly as given, including null.
    AppContextHolder.getConfig().deviceId = deviceId;

    if(TextUtils.isEmpty(country)){
      AppContextHolder.getConfig().country = AppUtils.getCountryCode(context.getApplicationContext());
    }else{
      AppContextHolder.getConfig().country = country;
    }

    // LoginLauncher receives the activity and callback and owns the rest of initialisation.
    LoginLauncher.initSdk(context, callback);
  }

  // 调用登录界面
  public static void accountLogin(Activity context) {
    // Unlike initSdk, a null activity here throws rather than being logged.
    if (context == null) throw new RuntimeException("context is null, fail to login.");
    LoginLauncher.showLogin(context);
  }

  // 用于切换账号
  public static void switchAccount(Activity context) {
    if (context == null) throw new RuntimeException("context is null, fail to login.");
    LoginLauncher.showAccountLogin(context);
  }

  // 退出登录状态
  public static void logout() {
    LoginManager.getInstance().logout();
  }

  /**
   * Teardown hook for the host activity; it goes through LoginLauncher.logout with the activity,
   * while logout() goes through LoginManager without one.
   */
  public static void onDestory(Activity context){
    Logger.debug("onDestory");
    LoginLauncher.logout(context);
  }

  /**
   * Only stores the callback in AppContextHolder; nothing in this class invokes it.
   */
  public static void setLoginCallback(UJoyLoginCallback loginCallback) {
    AppContextHolder.setLoginCallback(loginCallback);
  }

  public static void setPayCallback(UJoyPayCallback payCallback) {
    AppContextHolder.setPayCallback(payCallback);
  }

  public static void setFcmTokenCallBack(UjoyFcmTokenCallBack callback) {
    AppContextHolder.setFcmTokenCallback(callback);
  }

  public static void subscribeToTopic(Activity context, String topic) {
    LoginLauncher.subscribeFcm(context, topic);
  }

  /**
   * Both managers receive every result, billing first, so each sees request codes belonging to the
   * other.
   */
  public static void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    BillingManager.getInstance().onActivityResult(requestCode, resultCode, data);
    LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  public static void pay(Activity activity, OrderInfo orderInfo) {
    BillingManager.getInstance().pay(activity, orderInfo, 6);
  }

  public static void bindAccount(Activity context) {
    LoginResult result =   LoginManager.getInstance().getLoginResult();
    // Binding opens only when the session's login mode is 1; otherwise the call does nothing.
    if (result != null && result.getLoginMode() == 1) {
      UserManagerActivity.start(context, "intent_key_action_bind");
    }
  }

  public static void showUserCenter(Activity context) {
    LoginResult result =   LoginManager.getInstance().getLoginResult();
    // The user centre opens only for a logged-in session; otherwise the call does nothing.
    if(result != null && result.isLoggedIn()){
      UserManagerActivity.start(context, "intent_key_action_home");
    }
  }

  public static boolean handleBackPressed(Activity context) {
    // The LoginLauncher decision is returned unchanged.
    return LoginLauncher.shouldShowLogin(context);
  }

  public static int ujoyLoginType(){
    LoginResult result =   LoginManager.getInstance().getLoginResult();
    // With no login result this returns 1, the same value bindAccount requires, so this value
    // alone cannot tell "no session" apart from mode 1.
    return result==null? 1 : result.getLoginMode();
  }

  public static void openWebView(Activity context, String url) {
    UjoyProtocalActivity.launch(context, url);
  }

  public static void shareToIns(Activity activity, String cachedImgPath) {

    // Sharing is skipped without notice when "ins" is in ApiUrls' closed channel list;
    // shareToFacebook does the same with "facebook".
    if (CommonUtil.containsString(ApiUrls.getCloseAdChannels(), "ins")) return;

    if (!AppUtils.isPackageInstalled(activity, "com.instagram.android")) {
      CommonUtil.showToastRes(
              activity.getApplicationContext(), R.string.ujoy_string_ins_install_hint);
      return;
    }

    Intent shareIntent = new Intent(Intent.ACTION_SEND);

    shareIntent.setType("image/*");
    // Pins the intent to the Instagram share handler activity by class name.
    shareIntent.setClassName(
            "com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
    File media = new File(cachedImgPath);

    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

        Uri uri =
                FileProvider.getUriForFile(
                        activity.getApplicationContext(),
                        activity.getPackageName() + ".provider",
                        media);

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } else {
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));
      }

      startActivityWithLog(activity, Intent.createChooser(shareIntent, "Share to"));

      // Logged once the chooser is started, not when a share completes.
      AnalyticsManager.getInstance().logEvent("share_show", null);

    } catch (Exception e) {
      // Any failure, e.g. FileProvider rejecting a path outside its configured roots, is only
      // printed and the caller gets no signal.
      e.printStackTrace();
    }
  }

  public static void shareToFacebook(
          final Activity activity, String localImgAbsolutePath, final UjoyShareCallback callback) {
    if (CommonUtil.containsString(ApiUrls.getCloseAdChannels(), "facebook")) return;

    if (!AppUtils.isPackageInstalled(activity, "com.facebook.katana")) {
      CommonUtil.showToastRes(
              activity.getApplicationContext(), R.string.ujoy_string_fb_install_hint);
      return;
    }

    // Unlike Instagram sharing, this goes through LoginManager and passes the caller's callback
    // on.
    LoginManager.getInstance().share(activity, localImgAbsolutePath, callback);
  }

  public static void subscribeForDeepLink(final UjoyDeeplinkCallback callback) {
    AppContextHolder.setDeeplinkCallback(callback);
  }

  public static void querySkuDetails(List<String> skuList, UjoyGpSkuDetailsCallback callback) {
    BillingManager.getInstance().querySkuDetails(skuList, callback);
  }

  public static void trackEvent(String event, Map<String, Object> properties) {
    AnalyticsManager.getInstance().logEvent(event, properties);
  }

  public static void showConversation(Activity activity, HashMap<String, Object> args) {
    HelpshiftHelper.showConversation(activity, args);
  }

  public static void showFaqs(Activity activity, HashMap<String, Object> args) {
    LoginResult result =  LoginManager.getInstance().getLoginResult();
    // Users who are not logged in get the configured helpUrl in a web view instead of the Helpshift
    // FAQ.
    if (result == null || !result.isLoggedIn()) {
      openWebView(activity, AppContextHolder.getConfig().helpUrl);
    } else {
      HelpshiftHelper.showFaqs(activity, args);
    }
  }

  // Logs the call through SafeDK, then starts the activity if an intent is given
  public static void startActivityWithLog(Activity activity, Intent intent) {
    // The marker is logged before the null check, so it is written even when nothing is started.
    com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    activity.startActivity(intent);
  }
}
