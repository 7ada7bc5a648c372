/*
 * Gathers string keys for intent actions, cached preferences and a debug property, plus integer
 * constants 0 to 6.
 */
package com.sylavik.games.sdk.core;

public class Constants {
    // Intent Actions
    public static final String INTENT_KEY_ACTION_LOGIN = "intent_key_action_login";
    public static final String INTENT_KEY_ACTION_HOME = "intent_key_action_home";
    public static final String INTENT_KEY_ACTION_BIND = "intent_key_action_bind";

    public static final String CACHE_NAME = "ujoy.game.cache-v1.0";
    public static final String ACCOUNT_USER_PREFS = "account_user";
    public static final String KEY_ACCOUNT_NAME = "key_account_name";
    public static final String KEY_IS_REMEMBER = "key_is_remember";
    public static final String KEY_APP_OPEN = "key_app_open";
    public static final String KEY_ROUTER = "key_router";
    public static final String KEY_LOGIN_OPEN = "key_login_open";
    public static final String KEY_LOGIN_SHOW_NUM = "key_login_show_num";
    public static final String KEY_LAST_SHOWTIME = "key_last_showtime";
    public static final String KEY_FIRST_GUEST_LOGIN = "key_first_guest_login";
    public static final String DEBUG_APP_PROPERTY = "debug.ujoygames.app";
    /**
     * BillingManager passes VALUE_6 as the pay channel type to ChannelFactory and ensureChannel,
     * both to check the SDK and to create the channel.
     */
    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_4 = 4;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;
}
