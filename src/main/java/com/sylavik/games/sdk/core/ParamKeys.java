/*
 * Holds the string keys that other code uses to build event records. They are grouped under
 * EventKeys, which implements BaseColumns and so also inherits that interface's standard column
 * name constants.
 */
package com.sylavik.games.sdk.core;

import android.provider.BaseColumns;

/**
 * The class is final and its constructor is private, so it is never instantiated and serves only
 * as a namespace.
 */
public final class ParamKeys {

    private ParamKeys() {
    }

    public static class EventKeys implements BaseColumns {
        public static final String EVENT = "event";
        public static final String EVENT_TIME = "event_time";
        public static final String BODY = "body";
        public static final String TYPE = "type";
        public static final String PURCHASE = "purcharse";
        public static final String OPENID = "openid";
        public static final String ORDER_ID_LOWER = "orderid";
        public static final String ORDER_ID = "orderId";
        public static final String GP_DATA_SIGNATURE = "gp_data_signature";
        public static final String GP_PURCHASE_DATA = "gp_purchase_data";
    }
}
