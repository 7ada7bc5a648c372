/*
 * Names the states and requests of the account binding flow: bind targets, profile edits, loading
 * toggles, navigation and help.
 */
package com.sylavik.games.sdk.core;

public enum AccountBindState {
    UJOY_BIND,
    GOOGLEPLAY_BIND,
    FACEBOOK_BIND,
    NAVER_BIND,
    SHOW_BINDVIEW,
    MODIFY_PASSWORD,
    MODIFY_NICKNAME,
    MODIFY_PHONE,
    SHOW_LOADING,
    HIDE_LOADING,
    VIEW_CLOSE,
    BACK_HOME,
    FAQS,
    CONTACTUS,
    ACCOUNT_DESTORY
}
