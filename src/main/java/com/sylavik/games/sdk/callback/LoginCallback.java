/*
 * Failures carry a numeric code and message; success carries the LoginResult.
 */
package com.sylavik.games.sdk.callback;

import com.sylavik.games.sdk.bean.LoginResult;

/**
 * Outcome of one LoginManager.login call: start, then success or failure.
 */
public interface LoginCallback {

    void onLoginStart();

    void onLoginSuccess(LoginResult result);

    void onLoginFailure(int code, String message);
}
