/*
 * Presenter that turns login-screen actions into AccountApi calls and reports back to the
 * LoginListener view. Guest login, login and register share handleLoginResult and
 * handleLoginError, which forward directly to view.onSuccess and view.onFailure. resetPassword
 * posts its own parameter map to the forget URL and answers with onRefresh on success, or hides
 * loading and shows a toast on failure.
 */
package com.sylavik.games.sdk.presenter;

import com.sylavik.games.sdk.account.AccountApi;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.account.Callback;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.callback.AuthCallbacks;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.ErrorMessages;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.util.Md5Util;

import java.util.HashMap;

public class LoginHandler implements AuthCallbacks.ProfileListener {

    /**
     * All results go to this view. The handler keeps no state of its own beyond it.
     */
    private final AuthCallbacks.LoginListener view;

    public LoginHandler(AuthCallbacks.LoginListener view) {
        this.view = view;
    }

    @Override
    public void guestLogin() {
        AccountApi.guestLogin(new Callback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                handleLoginResult(result);
            }

            @Override
            public void onFailure(Throwable e, int code) {
                // The view receives the throwable's message, which may be null, next to the
                // numeric code.
                handleLoginError(code, e.getMessage());
            }
        });
    }

    @Override
    public void login(final boolean bind, final String account, final String password) {
        // The account and password are passed through as given. Any hashing happens inside
        // AccountApi.login, not here.
        AccountApi.login(bind, 0, account, password, new Callback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // With bind set, the entered account is written into the result as the user name
                // before LoginManager receives it. Without bind, LoginManager is not called.
                if (bind) {
                    result.setUserName(account);
                    LoginManager.getInstance().handleBindResult(result);
                }
                handleLoginResult(result);
            }

            @Override
            public void onFailure(Throwable e, int code) {
                handleLoginError(code, e.getMessage());
            }
        });
    }

    @Override
    public void register(final String email, final String password, final boolean bind) {
        AccountApi.register(bind, email, password, new Callback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Same rule as login, except the email becomes the user name.
                if (bind) {
                    result.setUserName(email);
                    LoginManager.getInstance().handleBindResult(result);
                }
                handleLoginResult(result);
            }

            @Override
            public void onFailure(Throwable e, int code) {
                handleLoginError(code, e.getMessage());
            }
        });
    }

    @Override
    public void resetPassword(String email, String password, String imgCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        // Only the MD5 hash of the new password is placed in the request map, never the plain
        // text.
        params.put("password", Md5Util.md5(password));
        params.put("captcha", imgCode);
        // The game id comes from the shared config, which must be loaded before a reset request is
        // made.
        params.put("gameId", AppContextHolder.getConfig().gameId);
        AccountApi.postRequest(ApiUrls.getForgetUrl(), params, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response body is not read. Success only tells the view to refresh.
                view.onRefresh();
            }

            @Override
            public void onFailure(Throwable e, int errCode) {
                // On failure, the loading layer is hidden first, so the form stays usable, then the
                // localised text for the code is shown as a toast.
                view.hideLoading();
                CommonUtil.showToast(AppContextHolder.getContext(), ErrorMessages.getErrorMessage(errCode));
            }
        });
    }

    private void handleLoginResult(LoginResult result) {
        view.onSuccess(result);
    }

    private void handleLoginError(int errorCode, String errMsg) {
        view.onFailure(errorCode, errMsg);
    }
}
