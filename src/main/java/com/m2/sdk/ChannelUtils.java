/*
 * Every response method funnels into toLua with a type string; the four fixed ones use their own
 * names, while onExtenInterRespone passes the caller's type through.
 */
package com.m2.sdk;

import com.m2.m2frame.AppActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Hands the channel's answers to the game's Lua side on the engine's GL thread: the Lua global function named by
 * the answer's type ("inited", "login", "logout", "share", or the extenInter type) gets the data.
 */
public class ChannelUtils {
    /**
     * Set by AppActivity.onCreate; toLua posts through it, so answers need it set first.
     */
    public static AppActivity actionActivity;

    public static AppActivity getActivity() {
        return actionActivity;
    }

    public static void onInitedRespone(String data) {
        toLua("inited", data);
    }

    public static void onLoginRespone(String data) {
        toLua("login", data);
    }

    public static void onLogoutRespone(String data) {
        toLua("logout", data);
    }

    public static void onShareRespone(String data) {
        toLua("share", data);
    }

    public static void onExtenInterRespone(String type, String data) {
        toLua(type, data);
    }

    private static void toLua(final String type, final String data) {
        // The Lua call runs on the engine's GL thread rather than the caller's, with data as its
        // one string argument.
        actionActivity.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(type, data));
    }
}
