// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): sign-in opens the account chooser
// (SignInActivity); its result holds the chosen account, or nothing when the user went back (cancelled, 12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        // Any failure, a null intent included, is SIGN_IN_CANCELLED here; the library also reports
        // other failures, such as SIGN_IN_FAILED.
        return id != null ? Task.forResult(new GoogleSignInAccount(id, data.getStringExtra("idToken")))
                : Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
    }
}
