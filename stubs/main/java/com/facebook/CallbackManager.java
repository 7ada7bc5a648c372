// Stand-in for the Facebook SDK (com.facebook): routes activity results to the SDK; the login activity's result goes
// to LoginManager (shares are answered through their callbacks directly).
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return LoginManager.getInstance()::onActivityResult;
        }
    }
}
