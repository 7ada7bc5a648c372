package com.sylavik.games.sdk.callback;

import com.sylavik.games.sdk.bean.LoginResult;

public interface AuthCallbacks {

    /**
     * Login flow events. onFailure carries a numeric code together with a message.
     */
    interface LoginListener {

        void onStart();

        void onSuccess(LoginResult result);

        void onFailure(int errorCode, String message);

        void onAccountCreated(String userName, String pwd);

        void onThirdPartyLogin(String uid, String tag, String extra);

        void onLoadingChanged(boolean loading);

        void onCancel();

        void onLogout();

        void register(String account, String pwd);

        void onRefresh();

        void onGuestLogin();

        void onRegister();

        void showLoading();

        void hideLoading();

        void onCodeError(int resultCode);

    }

    /**
     * Profile screen events. onResult reports success as a boolean, along with a message and a
     * result code string.
     */
    interface ProfileListener {

        void onStart();

        void onAccountInfo(String email, String mobile, String nick);

        void onUpdate(String field, String value, boolean email);

        void onResult(boolean success, String message, String resultCode);
    }
}
