// Stand-in for the Facebook SDK (com.facebook): the SDK's own activity, whose presence tells the app the SDK is there.
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
}
