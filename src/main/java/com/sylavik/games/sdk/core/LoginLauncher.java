/*
 * Drives the SDK's startup and login flow through static state. initSdk loads the cached login and
 * fetches the server config, falling back to the copy saved in preferences. finishInit then sets
 * sdkInitialized, subscribes to push messaging and may install the support library. Until that
 * flag is set, showLogin and showAccountLogin do nothing. showLogin runs a fixed sequence:
 * maintenance notice, first-run terms screen, server queue check, then autoLogin. autoLogin reuses
 * a cached account or falls back to the login view, and every screen is added as a full-screen
 * overlay on the activity's content view.
 */
package com.sylavik.games.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UjoyInitCallback;
import com.sylavik.games.sdk.account.AccountApi;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.account.Callback;
import com.sylavik.games.sdk.activity.UjoyProtocalActivity;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.ServerConfig;
import com.sylavik.games.sdk.events.AnalyticsManager;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.util.Logger;
import com.sylavik.games.sdk.util.PrefsHelper;
import com.sylavik.games.sdk.util.ThreadUtil;
import com.sylavik.games.sdk.view.HintDialog;
import com.sylavik.games.sdk.view.LoginView;
import com.sylavik.games.sdk.view.QueueDialog;
import com.sylavik.games.sdk.view.TermsAgreementView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginLauncher {

    /**
     * Set only by finishInit and never cleared, not even by logout. It gates both public login
     * entry points, so calls made before the config request finishes are dropped silently.
     */
    private static boolean sdkInitialized;

    /**
     * Show SDK login.
     */
    public static void showLogin(Activity activity) {
        if (!sdkInitialized) {
            return;
        }
        // A true result from checkThrottle drops the call. showAccountLogin uses the same key and
        // interval, so the two entry points share one throttle.
        if (RateLimiter.checkThrottle("accountLogin", 1000)) {
            return;
        }
        // Marked pending before any screen appears, so shouldShowLogin reports false while the
        // flow runs. Within this class only a successful autoLogin clears it.
        AppContextHolder.setLoginPending(true);
        // A maintenance status of 1 blocks login entirely. Confirming the announcement reports the
        // notice to the login callback as a failure, and cancelling does nothing.
        if (ApiUrls.getMaintenanceStatus() == 1) {
            HintDialog hintDialog = new HintDialog(activity, HintDialog.TYPE_ANNOUNCEMENT, ApiUrls.getMaintenanceNotice(),
                    new HintDialog.OnHintActionListener() {
                        @Override
                        public void onConfirm() {
                            if (AppContextHolder.getLoginCallback() != null) {
                                AppContextHolder.getLoginCallback().onLoginFail(ApiUrls.getMaintenanceNotice());
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(hintDialog, params);
            return;
        }
        // A stored value of 0 means the terms have never been accepted here. onAgreed writes 1, so
        // the terms view is shown only until the user agrees.
        int loginShow = PrefsHelper.getInt(activity, "key_login_show_num");
        if (loginShow == 0) {
            TermsAgreementView termsAgreementView = new TermsAgreementView(activity, new TermsAgreementView.AgreementListener() {
                @Override
                public void onProtocolClick(int index) {
                    String url;
                    // Index 1 opens the user agreement; any other index opens the privacy policy.
                    if (index == 1) {
                        url = ApiUrls.getAgreementUrl();
                    } else {
                        url = ApiUrls.getPrivacyUrl();
                    }
                    UjoyProtocalActivity.launch(activity, url);
                }

                @Override
                public void onAgreed() {
                    AnalyticsManager.getInstance().logEvent("sdk_policy", null);
                    PrefsHelper.putInt(activity.getApplicationContext(), "key_login_show_num", 1);
                    // After agreeing, the same queue check as the normal path runs before
                    // autoLogin, so first-time users are also held back by a busy server.
                    if (!showQueueIfBusy(activity)) {
                        autoLogin(activity);
                    }
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(termsAgreementView, params);
            return;
        }
        if (showQueueIfBusy(activity)) {
            return;
        }
        autoLogin(activity);
    }

    /**
     * Log in with the cached account if there is one, else open the login view.
     */
    private static void autoLogin(Activity activity) {
        // first_login is logged only once, using the same 0-means-unset preference pattern as the
        // terms screen.
        int loginOpen = PrefsHelper.getInt(activity, "key_login_open");
        if (loginOpen == 0) {
            PrefsHelper.putInt(activity, "key_login_open", 1);
            AnalyticsManager.getInstance().logEvent("first_login", null);
        }
        LoginResult cached = LoginManager.getInstance().getLoginResult();
        // A cached result counts only if it has a non-empty openId; otherwise the user goes
        // straight to the manual login view.
        if (cached != null && !TextUtils.isEmpty(cached.getOpenId())) {
            AnalyticsManager.getInstance().logEvent("click_auto", null);
            // Both callbacks remove this loading overlay before doing anything else, so it does
            // not outlive the request.
            final View loadingView = View.inflate(activity, R.layout.ujoy_view_loading, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(loadingView, params);
            AccountApi.autoLogin(cached.getLoginMode(), new Callback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    CommonUtil.removeFromParent(loadingView);
                    AppContextHolder.setLoginPending(false);
                    LoginManager.getInstance().handleLoginResult(result, activity, true);
                }

                @Override
                public void onFailure(Throwable t, int errorCode) {
                    CommonUtil.removeFromParent(loadingView);
                    // Positive error codes are mapped to a message through ErrorMessages; zero or
                    // negative codes fall back to the exception text.
                    String errorMessage = (errorCode > 0) ? ErrorMessages.getErrorMessage(errorCode) : t.getMessage();
                    CommonUtil.showToast(activity.getApplicationContext(), errorMessage);
                    // The cache is cleared before recursing so the retry takes the else branch and
                    // opens the login view instead of repeating the auto-login. This relies on
                    // clearLoginResult leaving no cached openId.
                    LoginManager.getInstance().clearLoginResult();
                    autoLogin(activity);
                }
            });
        } else {
            openLoginView(activity);
        }
    }

    /**
     * Returns true if login has to wait in the queue or is refused because the server is busy.
     */
    private static boolean showQueueIfBusy(Activity activity) {
        // Queue lengths at or below thresholdMin pass straight through. Above thresholdMax, login
        // is refused outright with a toast and a failure callback.
        if (AppContextHolder.getQueueLength() <= ApiUrls.getThresholdMin()) {
            return false;
        }
        if (AppContextHolder.getQueueLength() > ApiUrls.getThresholdMax()) {
            Context appContext = activity.getApplicationContext();
            String errorMessage = appContext.getString(R.string.ujoy_string_server_busy_hint);
            if (AppContextHolder.getLoginCallback() != null) {
                AppContextHolder.getLoginCallback().onLoginFail(errorMessage);
            }
            CommonUtil.showToast(appContext, errorMessage);
            return true;
        }
        // Each queued place is worth 100 ms, minus the time since the last queue report when there
        // is one. For example, a length of 25 gives 2500 ms; if the last report was 1200 ms ago,
        // the wait is 1300 ms.
        long queueWait = AppContextHolder.getQueueLength() * 100L;
        long nowMs = System.currentTimeMillis();
        if (AppContextHolder.getLastQueueTime() > 0) {
            queueWait = queueWait - (nowMs - AppContextHolder.getLastQueueTime());
        }
        if (queueWait <= 0) {
            return false;
        }
        // Any remainder rounds up to the next full second, so 1300 ms becomes 2000 ms. Exact
        // multiples of 1000 are kept as they are.
        if (queueWait % 1000 > 0) {
            queueWait = (queueWait / 1000 + 1) * 1000;
        }
        QueueDialog queueDialog = new QueueDialog(activity, queueWait, new QueueDialog.OnTimeoutListener() {
            @Override
            public void onTimeout() {
                // When the wait ends, login resumes at autoLogin and skips the maintenance and
                // terms checks that already passed.
                retryAutoLogin(activity);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(queueDialog, params);
        // Returning true tells callers that the dialog now drives the flow, so they must not start
        // autoLogin themselves.
        return true;
    }

    /**
     * Show SDK account login.
     */
    public static void showAccountLogin(Activity activity) {
        if (!sdkInitialized) {
            return;
        }
        if (RateLimiter.checkThrottle("accountLogin", 1000)) {
            return;
        }
        AppContextHolder.setLoginPending(true);
        // Unlike showLogin, this path skips the maintenance, terms and queue checks. It always
        // opens the manual login view, even when a cached account exists.
        openLoginView(activity);
    }

    /**
     * Open the login view.
     */
    private static void openLoginView(Activity activity) {
        AnalyticsManager.getInstance().logEvent("sdk_login_start", null);
        // The layout root is cast to LoginView, so ujoy_view_login_root must inflate to that
        // class.
        LoginView loginView = (LoginView) View.inflate(activity, R.layout.ujoy_view_login_root, null);
        loginView.setActionType("intent_key_action_login");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(loginView, params);
    }

    /**
     * Dismisses an open login view and returns false; otherwise returns true when no login is pending.
     */
    public static boolean shouldShowLogin(Activity activity) {
        try {
            if (activity != null) {
                // An open login view is closed through its own onBackPressed on the main thread.
                // The method returns false at once, without waiting for that dismissal to run.
                View loginView = activity.findViewById(R.id.ujoy_login_root);
                if (loginView != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoginView(loginView);
                        }
                    });
                    return false;
                }
            }
        } catch (Exception e) {
            // A lookup failure is printed, and the answer falls back to the pending flag.
            e.printStackTrace();
        }
        return !AppContextHolder.isLoginPending();
    }

    private static void dismissLoginView(View v) {
        LoginView loginView = (LoginView) v;
        loginView.onBackPressed();
    }

    private static void retryAutoLogin(Activity activity) {
        autoLogin(activity);
    }

    /**
     * Initialize SDK with callback.
     */
    public static void initSdk(final Activity activity, final UjoyInitCallback listener) {
        CrashHandler.getInstance().init(activity.getApplicationContext());
        AnalyticsManager.getInstance().logEvent("sdk_init_start", null);
        // The cached login is loaded before the config request so the success handler can check
        // it. The queue is reported only when no cached login exists.
        LoginManager.getInstance().loadCachedLogin(activity);
        EventStore.getInstance().init(activity);
        // Read before the request so both callbacks can fall back to the last saved config.
        String cachedRouter = PrefsHelper.getString(activity, "key_router");

        AccountApi.fetchDomain(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                // The fresh response replaces the saved copy when nothing was saved or when their
                // hash codes differ.
                if (TextUtils.isEmpty(cachedRouter) || data.hashCode() != cachedRouter.hashCode()) {
                    PrefsHelper.putString(activity, "key_router", data);
                }
                try {
                    ServerConfig serverConfig = new ServerConfig();
                    JSONObject json = new JSONObject(data);
                    serverConfig.fromJsonObject(json);
                    ApiUrls.applyConfig(serverConfig);

                    if (LoginManager.getInstance().getLoginResult() == null) {
                        AccountApi.reportQueue();
                    }
                } catch (Exception e) {
                    // If the fresh response does not parse, the previously saved config is applied
                    // instead.
                    applyServerConfig(cachedRouter);
                } finally {
                    finishInit(activity);
                    if (listener != null) {
                        listener.onInitSuccess();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorCode) {
                // A failed request takes the same fallback, and the listener still receives
                // onInitSuccess. No failure reaches it from this class.
                applyServerConfig(cachedRouter);
                finishInit(activity);
                if (listener != null) {
                    listener.onInitSuccess();
                }
            }
        });
    }

    /**
     * Complete SDK initialization.
     */
    private static void finishInit(Activity activity) {
        AnalyticsManager.getInstance().logEvent("sdk_init_gateway", null);
        // Set first, so login becomes available even if a later step in this method throws.
        sdkInitialized = true;
        int appOpen = PrefsHelper.getInt(activity, "key_app_open");
        if (appOpen == 0) {
            AnalyticsManager.getInstance().logEvent("open_complete", null);
            PrefsHelper.putInt(activity, "key_app_open", 1);
        }
        // Every init subscribes to the same topic. The support library is installed afterwards,
        // and only when the server config selects it.
        subscribeFcm(activity, "UJOY_NOTIFY");
        Application application = activity.getApplication();
        initHelpshiftIfEnabled(application);
        AnalyticsManager.getInstance().disableExcludedTrackers();
        AnalyticsManager.getInstance().logEvent("sdk_init_end", null);
    }

    /**
     * Subscribe to FCM topic.
     */
    public static void subscribeFcm(Activity activity, String topic) {
        boolean hasFcm = false;
        try {
            // Probing the class by name keeps a build without the messaging library from reaching
            // the calls below.
            Class.forName("com.google.firebase.messaging.FirebaseMessaging");
            hasFcm = true;
        } catch (ClassNotFoundException e) {
        }
        if (!hasFcm) {
            return;
        }
        try {
            // The token and topic requests run independently, and each result arrives
            // asynchronously on its own listener.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    handleFcmToken(task);
                }
            });
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    onTopicSubscribed(task);
                }
            });
        } catch (Exception e) {
            String msg = e.getMessage();
            // Only the uninitialized-default-app error triggers manual setup from the bundled
            // asset, which then calls this method again. Any other error is dropped.
            if (msg.contains("Default FirebaseApp is not initialized in this process")) {
                initFirebaseFromConfig(activity, topic);
            }
        }
    }

    private static void handleFcmToken(Task<String> task) {
        // Nothing happens without a registered token callback or when the task failed. A token
        // fetched before the callback is set is therefore not stored.
        if (AppContextHolder.getFcmTokenCallback() == null || !task.isSuccessful()) {
            return;
        }
        String token = task.getResult();
        String oldToken = AppContextHolder.getTokenValue();
        // The callback fires only when the token differs from the one stored last, so repeated
        // inits with an unchanged token stay silent.
        if (!token.equals(oldToken)) {
            AppContextHolder.setTokenValue(token);
            AppContextHolder.getFcmTokenCallback().onSuccess(token);
        }
    }

    /**
     * Initialize Firebase from local google-services-desktop.json.
     */
    private static void initFirebaseFromConfig(Activity activity, String topic) {
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        try {
            StringBuilder buffer = new StringBuilder();
            String line;
            AssetManager assetManager = activity.getAssets();
            inputStreamReader = new InputStreamReader(assetManager.open("google-services-desktop.json"), StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            // Lines are joined without separators, which is still valid input for the JSON parser.
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            JSONObject jsonObject = new JSONObject(buffer.toString());
            JSONArray clientArray = jsonObject.getJSONArray("client");
            // Only the first client whose package name matches this app is used. If none matches,
            // nothing is initialized and no subscription is retried.
            for (int i = 0; i < clientArray.length(); i++) {
                JSONObject clientInfo = (JSONObject) clientArray.get(i);
                String packageName = clientInfo.getJSONObject("client_info").getJSONObject("android_client_info").getString("package_name");
                if (packageName.equals(activity.getPackageName())) {
                    String mobileSdkAppId = clientInfo.getJSONObject("client_info").getString("mobilesdk_app_id");
                    JSONArray apiKeyArray = clientInfo.getJSONArray("api_key");
                    // The first api_key entry is taken; an empty array throws and ends up in the
                    // catch below.
                    String currentKey = ((JSONObject) apiKeyArray.get(0)).getString("current_key");
                    JSONObject projectInfo = jsonObject.getJSONObject("project_info");
                    String projectNumber = projectInfo.getString("project_number");
                    String storageBucket = projectInfo.getString("storage_bucket");
                    String projectId = projectInfo.getString("project_id");
                    // The database URL is built from the project id rather than read from the
                    // file.
                    String databaseUrl = "https://" + projectId + ".firebaseio.com";
                    FirebaseOptions.Builder builder = new FirebaseOptions.Builder()
                            .setApplicationId(mobileSdkAppId)
                            .setApiKey(currentKey)
                            .setDatabaseUrl(databaseUrl)
                            .setGcmSenderId(projectNumber)
                            .setStorageBucket(storageBucket)
                            .setProjectId(projectId);
                    // Registering these options as the default app lets the recursive subscribeFcm
                    // call get past the error that led here.
                    FirebaseApp.initializeApp(activity, builder.build());
                    subscribeFcm(activity, topic);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the reader it wraps. The second close covers
            // the case where only the inner reader was created.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void onTopicSubscribed(Task<Void> task) {
        if (task.isSuccessful()) {
            Logger.debug("FCM subscribeToTopic success");
        }
    }

    /**
     * Apply server config from saved router JSON.
     */
    private static void applyServerConfig(String router) {
        // A null, empty or malformed router string throws and is only printed, leaving ApiUrls
        // with whatever it held before.
        try {
            ServerConfig serverConfig = new ServerConfig();
            JSONObject json = new JSONObject(router);
            serverConfig.fromJsonObject(json);
            ApiUrls.applyConfig(serverConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize Helpshift if enabled.
     */
    private static void initHelpshiftIfEnabled(Application application) {
        boolean hasHelpshift = false;
        try {
            Class.forName("com.helpshift.Helpshift");
            hasHelpshift = true;
        } catch (ClassNotFoundException e) {
        }
        // Both conditions must hold: the server must name helpshift as the default channel, and
        // the library must be on the class path.
        if (!"helpshift".equals(ApiUrls.getDefaultCustomerServiceChannel())) {
            return;
        }
        if (!hasHelpshift) {
            return;
        }
        HelpshiftHelper.installHelpshift(application);
    }

    /**
     * Logout current user.
     */
    public static void logout(Activity activity) {
        // Releases event storage, billing and third-party logins, resets login state and disables
        // analytics. sdkInitialized is left set, so showLogin works again afterwards without
        // re-running initSdk.
        EventStore.getInstance().close();
        BillingManager.getInstance().release();
        LoginManager.getInstance().releaseThirdSdk();
        AppContextHolder.resetLoginState();
        AnalyticsManager.getInstance().disable();
    }
}
