// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): the user cancels (12501) unless a test called
// signInAs(id, idToken), then that account is signed in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static GoogleSignInAccount account;

    /** Test hook: the account every later sign-in picks; a null id makes sign-in cancelled again. */
    public static void signInAs(String id, String idToken) {
        account = id == null ? null : new GoogleSignInAccount(id, idToken);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return account != null ? Task.forResult(account)
                : Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
    }
}
