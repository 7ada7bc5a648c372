/*
 * Runs a rewarded-video flow: it first asks Google UMP for consent, then starts AppLovin MAX once
 * and keeps one rewarded ad loaded ahead of time. init must run first. Whether the consent lookup
 * succeeds or fails, and whether the form is dismissed or fails to load, the flow ends in initSDK,
 * and hasInit lets it run only once. showVideo has three outcomes: it shows a ready ad, or it
 * waits for a load in progress and shows a loading indicator, or it reports a load failure.
 * Listener callbacks finish any waiting request and start a new load after every hidden or failed
 * display. Results reach the caller only as "showVideo" and "showLoading" messages sent through
 * ChannelUtils.onExtenInterRespone.
 */
package com.m2.m2frame;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.m2.sdk.ChannelUtils;

public class AppLovinUtil {
    private static final String TAG = "AppLovinUtil";

    //广告事件回调消息：
    // 用户完整看了视频  ChannelUtils.onExtenInterRespone("showVideo", "true")
    // 用户没看完视频  ChannelUtils.onExtenInterRespone("showVideo", "false")
    // 视频广告加载失败 ChannelUtils.onExtenInterRespone("showVideo", "loadfail")

    public static final int WATCH_STATUS_END = 0;
    /**
     * onShowVideoResult maps these codes to "true", "false" and "loadfail" in that order; any
     * other value also becomes "loadfail".
     */
    public static final int WATCH_STATUS_NOTEND = 1;
    public static final int WATCH_STATUS_LOADFAIL = 2;

    private MaxRewardedAd rewardedAd;
    private boolean mHasShowDownloadActive = false;
    /**
     * Only onUserRewarded sets this, and each loadAd clears it. When the ad closes it decides
     * between END and NOTEND.
     */
    private boolean isWatchVideoEnd = false;
    private boolean isVideoloading = false;
    /**
     * Set only after a failed load, and cleared by loadAd, a successful load or initSDK. While it
     * is true, showVideo starts a reload and reports "loadfail" at once.
     */
    boolean isVideoLoadFail = false;
    /**
     * Marks a showVideo call that arrived while a load was running. The next load callback clears
     * it and calls showVideo again.
     */
    private boolean isWaitShowVideo = false;
    private int retryAttempt;
    private static AppLovinUtil mAppLovinUtil;
    private ConsentInformation consentInformation;
    /**
     * Several consent paths can each reach initSDK, so this guard stops the SDK from being
     * initialized twice.
     */
    private boolean hasInit = false;

    /**
     * Created lazily on first use. The dispatcher and the ad callbacks share this one instance, so
     * they share its flags.
     */
    public static AppLovinUtil getInstance() {
        if (mAppLovinUtil == null) {
            mAppLovinUtil = new AppLovinUtil();
        }
        return mAppLovinUtil;
    }


    /**
     * The under-age tag is sent as false. On success, a form is loaded only if UMP says one is
     * available. On failure the SDK is still started, so ads never wait on the consent lookup
     * succeeding.
     */
    public void init() {
        AppActivity activity = AppActivity.getActivity();
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(false) // 设置是否为未成年人：true：是.false：不是
                        .build();
        // Kept in a field because the callbacks and loadForm read consent status and type from it
        // later.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        Log.i(TAG, "onConsentInfoUpdateSuccess");
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        } else {
                            initSDK();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.e(TAG, "onConsentInfoUpdateFailure:" + formError.getMessage());
                        // Handle the error.
                        initSDK();
                    }
                });
    }

    /**
     * The form is shown only when consent status is REQUIRED; any other status starts the SDK
     * straight away. A load failure also starts the SDK, so every branch ends in initSDK.
     */
    private void loadForm() {
        Log.i(TAG, "loadForm");
        UserMessagingPlatform.loadConsentForm(
                AppActivity.getActivity(),
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        Log.i(TAG, "ConsentStatus:" + consentInformation.getConsentStatus() + " ConsentType:" + consentInformation.getConsentType());
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    AppActivity.getActivity(),
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            Log.i(TAG, "ConsentStatus:" + consentInformation.getConsentStatus() + " ConsentType:" + consentInformation.getConsentType());
                                            initSDK();
                                        }
                                    });
                        } else {
                            initSDK();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Log.e(TAG, "onConsentInfoUpdateFailure:" + formError.getMessage());
                        initSDK();
                    }
                }
        );
    }

    /**
     * Sets "max" as the mediation provider before initializing. initAd runs only inside the init
     * callback, so rewardedAd stays null until the SDK is ready, and showVideo treats that case as
     * a load failure.
     */
    private void initSDK() {
        if (hasInit) {
            return;
        }
        hasInit = true;
        isVideoLoadFail = false;
        final AppActivity activity = AppActivity.getActivity();
        AppLovinSdk aSdkInstance = AppLovinSdk.getInstance(activity);
        aSdkInstance.setMediationProvider( "max" );
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                Log.i(TAG, "init success");
                initAd();
            }
        });
    }


    /**
     * Reads the ad unit id from PlatformInfo, defaulting to an empty string. It registers the
     * listener before the first loadAd so that no callback is missed.
     */
    private void initAd() {
        final String adUnitId = PlatformInfo.getInfoWithKey("APPLOVIN_AD_UNIT_ID","");
        rewardedAd = MaxRewardedAd.getInstance( adUnitId, AppActivity.getActivity() );
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                Log.i(TAG, "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                Log.i(TAG, "onRewardedVideoCompleted");
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                Log.i(TAG, "onUserRewarded");
                isWatchVideoEnd = true;
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // The network name is appended only when the callback gives a non-null ad.
                String networkNameStr = ad != null ? ":"+ad.getNetworkName() : "";
                Log.i(TAG, "onAdLoaded"+networkNameStr);
                isVideoLoadFail = false;
                isVideoloading = false;
                // Serves a showVideo call that was waiting because the ad was still loading.
                if (isWaitShowVideo) {
                    isWaitShowVideo = false;
                    showVideo();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.i(TAG, "onAdDisplayed");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.i(TAG, "onAdHidden");
                // The reward flag decides the result. For example, if the user closes the ad
                // before onUserRewarded fires, the flag is still false and "false" is sent. loadAd
                // then preloads the next ad and clears the flag.
                onShowVideoResult(!isWatchVideoEnd ? WATCH_STATUS_NOTEND : WATCH_STATUS_END);
                loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.i(TAG, "onAdClicked");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.e(TAG, "onAdLoadFailed:"+error.getCode()+" "+error.getMessage());
                // showVideo runs before isVideoLoadFail is set. It sees isReady false and
                // isVideoloading false, so the waiting caller gets "loadfail" and its loading
                // indicator is hidden. The flag set afterwards makes the next showVideo start a
                // reload.
                isVideoloading = false;
                if (isWaitShowVideo) {
                    isWaitShowVideo = false;
                    showScriptLoading(false);
                    showVideo();
                }
                isVideoLoadFail = true;
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.e(TAG, "onAdDisplayFailed:"+error.getMessage());
                // A display failure is reported the same way as a close. The reward flag is
                // usually still false here, so the result is "false".
                onShowVideoResult(!isWatchVideoEnd ? WATCH_STATUS_NOTEND : WATCH_STATUS_END);
                loadAd();
            }
        });
        loadAd();
    }

    /**
     * Resets the per-ad flags before the request. isWatchVideoEnd must start false for each new
     * ad, or a reward from the previous ad would count for this one.
     */
    private void loadAd() {
        Log.i(TAG,"loadAd");
        isWatchVideoEnd = false;
        isVideoLoadFail = false;
        isVideoloading = true;
        rewardedAd.loadAd();
    }

    /**
     * Checks run in order: SDK not ready, then previous load failed, then ad ready, then load in
     * progress. Each branch either answers the request or defers it to onAdLoaded or
     * onAdLoadFailed.
     */
    public void showVideo() {
        // the ad SDK may not be initialized yet
        if (rewardedAd == null) {
            onShowVideoResult(WATCH_STATUS_LOADFAIL);
            return;
        }
        // Starts a fresh load but still fails this request. The caller has to call showVideo again
        // once the reload has had time to finish.
        if (isVideoLoadFail) {
            loadAd();
            onShowVideoResult(WATCH_STATUS_LOADFAIL);
            return;
        }
        // Showing the ad also hides any loading indicator left over from a deferred request.
        if (rewardedAd.isReady()) {
            rewardedAd.showAd();
            showScriptLoading(false);
        } else if (isVideoloading) {
            // The request is deferred. The load callback resets the flag and calls showVideo
            // again, which shows the ad or reports "loadfail".
            isWaitShowVideo = true;
            showScriptLoading(true);
        } else {
            // Reached when the ad is neither ready, loading nor marked failed, for example when
            // showVideo is called again from onAdLoadFailed before isVideoLoadFail is set.
            onShowVideoResult(WATCH_STATUS_LOADFAIL);
        }
    }

    public void onShowVideoResult(int watchStatus) {
        ChannelUtils.onExtenInterRespone("showVideo", watchStatus == WATCH_STATUS_END ? "true" : watchStatus == WATCH_STATUS_NOTEND ? "false" : "loadfail");
    }

    /**
     * Tells the script side to show or hide its own loading indicator with "true" or "false".
     */
    public void showScriptLoading(boolean isShow) {
        Log.i(TAG, "showScriptLoading isShow = " + isShow);
        ChannelUtils.onExtenInterRespone("showLoading", isShow ? "true" : "false");
    }
}
