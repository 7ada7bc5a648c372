/*
 * Declares what a channel must implement: every life-cycle event AppActivity forwards, and the
 * game's requests that ChannelAndroid posts to the UI thread, most of them carrying JSON text. One
 * instance lives per activity, built in AppActivity.onCreate before any other method here is
 * called.
 */
package com.m2.m2frame;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game's channel: AppActivity forwards its life cycle here and ChannelAndroid the game's calls.
 */
public abstract class ChannelBase {

    public abstract void activityCreate(Bundle savedInstanceState);

    public abstract void onNewIntent(Intent intent);

    /**
     * AppActivity calls this after its own handling and discards the returned flag.
     */
    public abstract boolean activityResult(int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void init(String jsonObj);

    public abstract void share(String jsonString);

    public abstract void activityDestory();

    public abstract void login(String json);

    public abstract void logout(String cpInfo);

    public abstract boolean activityExist();

    /**
     * Every back press lands here with no other handling around it, so this decides whether the
     * game exits.
     */
    public abstract void keybackActivity();

    protected abstract void showLoading();

    protected abstract void showLoading(String msg);

    protected abstract void hideLoading();

    public abstract void extenInter(String type, String jsonObj);

    public abstract void platformExit();

    public abstract void activityStop();

    public abstract void activityWindowFocusChanged(boolean hasFocus);

    public abstract void activityPause();

    public abstract void activityResume();

    public abstract void activityOnReStart();

    public abstract void activityOnStart();

    public abstract void activityConfigurationChanged(Configuration newConfig);

    public abstract void saveInstanceState(Bundle outState);

    public abstract boolean checkNetwork();

    public abstract void userCenter();

    public abstract void pay(String jsonObj);
}
