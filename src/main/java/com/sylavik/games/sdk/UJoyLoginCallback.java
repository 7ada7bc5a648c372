/*
 * Login success carries a LoginResult, each failure a message text; logout and bind success carry
 * nothing.
 */
package com.sylavik.games.sdk;

import com.sylavik.games.sdk.bean.LoginResult;

/**
 * The game's login, logout and bind results.
 */
public interface UJoyLoginCallback {
    void onLoginSuccess(LoginResult loginResult);

    void onLoginFail(String msg);

    void onLogoutSuccess();

    void onLogoutFail(String msg);

    void onBindSuccess();
}
