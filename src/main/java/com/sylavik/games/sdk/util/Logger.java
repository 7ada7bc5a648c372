/*
 * Writes log lines under one fixed tag: info always, debug only when a system property holds
 * exactly this app's package name. The property is read lazily on a debug call, and the answer is
 * kept from the first call made once an application context exists.
 */
package com.sylavik.games.sdk.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.sylavik.games.sdk.core.AppContextHolder;

import java.lang.reflect.Method;

/**
 * 日志输出工具
 */
public class Logger {
    private static final String TAG = "UJoySDK";

    /**
     * Cached result of checkDebugProperty; it is kept only once debugChecked is true.
     */
    private static boolean debugEnabled = false;
    private static boolean debugChecked = false;

    /**
     * 测试环境输出log
     *
     * @param msg 日志内容
     */
    public static void debug(String msg) {
        if (!debugChecked) {
            // Checked for good only once the context is there; before that it reads false.
            debugChecked = AppContextHolder.getContext() != null;
            debugEnabled = checkDebugProperty();
        }
        if (debugEnabled) {
            Log.i(TAG, msg);
        }
    }

    /**
     * 正式环境输出日志
     */
    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * 错误日志（当前不输出）
     */
    public static void error(String msg, Throwable t) {

    }

    /**
     * 检查系统属性以确定是否启用Debug日志
     * 属性键: debug.ujoygames.app
     *
     * @return 是否启用debug输出
     */
    @SuppressLint("PrivateApi")
    private static boolean checkDebugProperty() {
        if (AppContextHolder.getContext() == null) {
            return false;
        }
        boolean result = true;
        Class<?> clazz;
        try {
            // SystemProperties is a hidden platform class, so its static get is reached by
            // reflection.
            clazz = Class.forName("android.os.SystemProperties");
            String param = "debug.ujoygames.app";
            Method get = clazz.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            String value = (String) get.invoke(clazz, param);
            result = value.equals(AppContextHolder.getContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
