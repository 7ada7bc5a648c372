// Stand-in for the Facebook SDK's login activity (com.facebook.FacebookActivity): ChannelFactory looks for this class to
// tell whether Facebook login is there; the login stand-in (com.facebook.login.LoginManager) signs in without showing it.
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
}
