// Stand-in for the Facebook SDK (com.facebook): app events, kept and written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** Logged events as "name params", for a test to read. */
    public static final List<String> EVENTS = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        EVENTS.add(eventName + " " + parameters);
        Log.i("AppEventsLogger", eventName + " " + parameters);
    }

    /**
     * Amount and currency go into the event name here, while the SDK logs them as the event's
     * value and currency parameter.
     */
    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        logEvent("fb_mobile_purchase " + amount + " " + currency.getCurrencyCode(), parameters);
    }
}
