/*
 * Each entry point wraps its request in a Consumer, and toChannel posts it to the UI thread of the
 * activity from AppActivity.getActivity, where it runs on that activity's channel. The arguments
 * are captured when posted, so the strings reach the channel unchanged.
 */
package com.m2.sdk;

import com.m2.m2frame.AppActivity;
import com.m2.m2frame.ChannelBase;

import java.util.function.Consumer;

/**
 * The static entry points the game's Lua scripts call; each is handed to the game activity's channel on the UI
 * thread.
 */
public class ChannelAndroid {
    private static int platform;

    public static void setPlatform(int platformId) {
        platform = platformId;
    }

    public static void init(String json) {
        toChannel(channel -> channel.init(json));
    }

    public static void login(String json) {
        toChannel(channel -> channel.login(json));
    }

    public static void logout(String json) {
        toChannel(channel -> channel.logout(json));
    }

    public static void pay(String json) {
        toChannel(channel -> channel.pay(json));
    }

    public static void share(String json) {
        toChannel(channel -> channel.share(json));
    }

    public static void extenInter(String type, String json) {
        toChannel(channel -> channel.extenInter(type, json));
    }

    public static void userCenter() {
        toChannel(ChannelBase::userCenter);
    }

    private static void toChannel(final Consumer<ChannelBase> call) {
        final AppActivity activity = AppActivity.getActivity();
        // The activity is fixed when the call is posted, but getChannel is read only when the
        // runnable runs on the UI thread.
        activity.runOnUiThread(() -> call.accept(activity.getChannel()));
    }
}
