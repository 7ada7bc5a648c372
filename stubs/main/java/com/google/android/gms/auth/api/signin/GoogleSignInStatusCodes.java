// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): sign-in status codes.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SIGN_IN_FAILED:
                return "SIGN_IN_FAILED";
            case SIGN_IN_CANCELLED:
                return "SIGN_IN_CANCELLED";
            default:
                // Other codes land here; the library hands them to CommonStatusCodes, which names
                // 7 as NETWORK_ERROR.
                return "unknown status code: " + statusCode;
        }
    }
}
