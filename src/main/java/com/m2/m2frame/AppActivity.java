/*
 * Hosts the Cocos2d-x game and hands each Android callback to one channel built in onCreate, after
 * the superclass has handled it; only the back key skips the superclass. onCreate first publishes
 * the activity to ChannelUtils, which uses it to post the channel's answers to the game's GL
 * thread. Pause, resume and destroy also reach MainAdUtils, after the channel. Android calls
 * onCreate before the other callbacks, so the channel exists when they use it.
 */
package com.m2.m2frame;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.m2.sdk.ChannelUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: creates the channel and forwards its life cycle, results and back key to it; the ads
 * follow its pause, resume and destroy.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Returned by getActivity, through which ChannelAndroid finds the channel for the game's
     * calls.
     */
    protected static AppActivity richApp;
    /**
     * Built once per activity instance in onCreate and never replaced; every forwarding method
     * reads it.
     */
    private ChannelBase channel;

    /**
     * The current game activity.
     */
    public static AppActivity getActivity() {
        return richApp;
    }

    public ChannelBase getChannel() {
        return channel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the channel is built, so an answer the channel sends through ChannelUtils
        // while it is being created already has an activity to post to the GL thread.
        ChannelUtils.actionActivity = this;
        channel = new MainChannelBase();
        channel.activityCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        channel.activityOnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        channel.activityOnReStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        channel.activityResume();
        // The channel resumes before the ads, and in onPause below it pauses before them.
        MainAdUtils.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        channel.activityPause();
        MainAdUtils.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        channel.activityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        channel.activityDestory();
        // Runs after the activity's own destroy and the channel's, so the ads are the last to be
        // released.
        MainAdUtils.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        channel.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The channel's returned flag is ignored; the superclass always sees the result first.
        channel.activityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        channel.activityWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        channel.activityConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        channel.saveInstanceState(outState);
    }

    /**
     * The game decides what the back key does, so the activity does not finish here.
     */
    @Override
    public void onBackPressed() {
        // The press goes only to the channel; the superclass never sees it.
        channel.keybackActivity();
    }

    /**
     * Exit confirmation; OK finishes the activity.
     */
    public void showTips() {
        // Cancel has no listener, so it only dismisses the dialog and the game goes on.
        new AlertDialog.Builder(this)
                .setMessage("Exit the game?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
