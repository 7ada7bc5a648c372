/*
 * Application subclass. attachBaseContext installs MultiDex. onCreate runs the DexBridge hook and
 * then a static helper that calls the framework onCreate, keeps the Application in a static field,
 * registers the language lifecycle callbacks, does per-process setup and calls UJSDKUtil.onCreate.
 * Only the main process starts TDSDKUtil; other processes get their own WebView data directory.
 */
package com.m2.m2frame;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import td.utils.MultiLanguageUtils;

public class MainAppBaseData extends Application {

    private static Application application;

    /**
     * super.onCreate runs first. The static field is set before any SDK setup, so getApplication
     * is non-null from here on but null before onCreate.
     */
    public static void safedk_MainAppBaseData_onCreate_9544eb3ed1b3884bad75d4d1bc99019e(MainAppBaseData app) {
        app.super$onCreate();
        application = app;
        app.registerActivityLifecycleCallbacks(MultiLanguageUtils.callbacks);
        app.checkMainProcess(app);
        UJSDKUtil.getInstance().onCreate(app);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        // Installs both the androidx and the older support-library MultiDex.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/m2/m2frame/MainAppBaseData;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_MainAppBaseData_onCreate_9544eb3ed1b3884bad75d4d1bc99019e(this);
    }

    private void super$onCreate() {
        super.onCreate();
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Compares the current process name with the package name, which is the main process's name.
     * On API 28 and later, WebView refuses to share one data directory between processes, so each
     * secondary process gets a suffix named after that process.
     */
    public void checkMainProcess(Context context) {
        String mainProcess = getPackageName();
        String proName = getProcessName(context);
        Log.d("Appbase", "MainProcessName " + mainProcess + " processName " + proName);
        if (mainProcess.equals(proName)) {
            TDSDKUtil.getInstance().onCreate(this);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix(proName);
            }
        }
    }

    /**
     * Finds the running process whose pid matches this one. It returns null if the context is null
     * or no entry matches.
     */
    public String getProcessName(Context context) {
        if (context == null)
            return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo proInfo : manager.getRunningAppProcesses()) {
            if (proInfo.pid == android.os.Process.myPid()) {
                return proInfo.processName;
            }
        }
        return null;
    }
}
