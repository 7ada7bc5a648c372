package com.sylavik.games.sdk.callback;

import com.sylavik.games.sdk.bean.LoginResult;

public interface AuthCallbacks {

    /**
     * Login flow events. onFailure carries a numeric code together with a message.
     */
    interface LoginListener {

        void onAccountLogin();

        void onSuccess(LoginResult result);

        void onFailure(int errorCode, String message);

        void onLoginSubmit(String account, String password);

        void onResetPassword(String email, String password, String captcha);

        void onCloseOrBack(boolean close);

        void onShowAgreement();

        void onForgotPassword();

        void onRegisterSubmit(String account, String password);

        void onRefresh();

        void onGuestLogin();

        void onRegister();

        void showLoading();

        void hideLoading();

        void onThirdPartyLogin(int loginType);

    }

    /**
     * The login screen's requests: the guest login, a password reset, and an account's register or
     * login, which binds it to the current account when bind is set.
     */
    interface ProfileListener {

        void guestLogin();

        void resetPassword(String email, String password, String captcha);

        void register(String email, String password, boolean bind);

        void login(boolean bind, String account, String password);
    }
}
