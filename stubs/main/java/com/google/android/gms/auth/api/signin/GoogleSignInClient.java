// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): the client that starts sign-in and signs out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInActivity.class).putExtra("serverClientId", options.serverClientId);
    }

    public Task<Void> signOut() {
        // Completes at once and changes nothing; the library's sign-out clears the signed-in
        // account.
        return Task.forResult(null);
    }
}
