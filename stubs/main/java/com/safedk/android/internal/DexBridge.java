// Stand-in for SafeDK (com.safedk.android): the application start hook, logged.
package com.safedk.android.internal;

import android.content.Context;
import android.util.Log;

public final class DexBridge {
    public static void appClassOnCreateBefore(Context application) {
        Log.d("SafeDK", "app start " + application.getClass().getName());
    }
}
