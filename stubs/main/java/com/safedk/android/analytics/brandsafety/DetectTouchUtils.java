// Stand-in for SafeDK (com.safedk.android): counts the activity touches it is shown.
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;

public final class DetectTouchUtils {
    public static int touches;

    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
        touches++;
        Log.v("SafeDK", "touch " + touches + " from " + sdkPackage + " " + event.getActionMasked());
    }
}
