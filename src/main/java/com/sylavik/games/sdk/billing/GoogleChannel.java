/*
 * Runs Google sign-in for the social channel contract; sharing is a no-op. login stores the
 * caller's callback and Activity, builds the sign-in client once, signs out, and then launches the
 * sign-in intent with request code 1000. The host must forward that result to onActivityResult,
 * which parses the account and reports its id and ID token through onBillingEvent, or the API
 * status text through onBillingResult with code 0.
 */
package com.sylavik.games.sdk.billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UjoyShareCallback;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.util.Logger;

public class GoogleChannel implements SocialChannel {

    /**
     * Built once from the first Activity passed to login and kept across reset.
     */
    private GoogleSignInClient signInClient;
    /**
     * Saved so that onActivityResult, which has no callback parameter, can reach the caller.
     */
    private BillingCallback loginCallback;
    private Activity activity;

    @Override
    public boolean supports(int channelType) {
        return channelType == 4;
    }

    @Override
    public void share(Activity activity, String imagePath, UjoyShareCallback callback) {

    }

    @Override
    public void login(Object object, final BillingCallback callback) {

        // Stored before the type check, so even a rejected object replaces the previous callback.
        loginCallback = callback;
        if (object instanceof Activity) {

            activity = (Activity) object;
            if (signInClient == null) {
                buildSignInClient();
            }

            // To sign in with the correct account, sign out the user if already signed in.
            signInClient.signOut().addOnCompleteListener(activity, task -> launchSignIn(callback, task));
        } else {
            Logger.debug("ujoy_login_google login failed, the object is invalid, " + object);
        }
    }

    private void buildSignInClient() {
        // The same server client id is used for both the ID token and the server auth code
        // request.
        String serverClientId = AppContextHolder.getConfig().googleServerClientId;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(serverClientId)
                .requestServerAuthCode(serverClientId, false)
                .build();
        // Email, profile, ID token and server auth code are requested; false means the refresh
        // token is not forced on the auth code.
        signInClient = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public boolean isLoggedIn() {
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        return (loginResult != null && !TextUtils.isEmpty(loginResult.getGoogleId()));
    }

    private void launchSignIn(final BillingCallback callback, Task task) {
        // activity becomes null if reset runs between sign-out and its completion; the failure
        // then goes to the callback passed in, not to loginCallback.
        if (activity != null) {
            Intent signInIntent = signInClient.getSignInIntent();
            // 1000 must match the request code checked in onActivityResult.
            safedkStartActivityForResult(activity, signInIntent, 1000);
        } else {
            callback.onBillingResult(0, AppContextHolder.getContext()
                    .getString(R.string.ujoy_string_unknow_err));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so results meant for other channels pass through.
        if (requestCode == 1000) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException for a failed sign-in, such as a user cancel, which the
            // catch turns into a status string.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (loginCallback != null) {
                // The account id is passed as subCode and the ID token as data.
                loginCallback.onBillingEvent(account.getId(), account.getIdToken());
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            e.printStackTrace();
            if (loginCallback != null) {
                loginCallback.onBillingResult(0,
                        GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
            }
        }
    }

    @Override
    public void reset() {
        // Clears the per-login state so later results find no callback; signInClient stays built.
        loginCallback = null;
        activity = null;
    }

    // SafeDK wrapper: logs the call and skips a null intent
    public static void safedkStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            // A null intent returns quietly, so no activity result and no login callback follow.
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
