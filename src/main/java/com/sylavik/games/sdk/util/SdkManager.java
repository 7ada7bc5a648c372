/*
 * Prepares the window of an SDK Activity.
 */
package com.sylavik.games.sdk.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class SdkManager {

    /**
     * Window setup of the SDK screens, before their content is set: no title, and a translucent
     * status bar over the StatusBarView at the top of their layouts.
     */
    public static void initForActivity(Activity activity) {
        // requestWindowFeature throws once content has been set, so this must run before
        // setContentView.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
