// Stand-in for Google User Messaging Platform (com.google.android.ump, 1.x API): the consent information, and no form to load.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
                                       OnConsentFormLoadFailureListener failure) {
        // Always reports a load failure on the main looper; the real platform returns a loaded
        // form when one is configured.
        new Handler(Looper.getMainLooper()).post(
                () -> failure.onConsentFormLoadFailure(new FormError("No available form can be built.")));
    }
}
