/*
 * Reports whether the Facebook, Google sign-in or Google Play billing SDK is on the classpath, and
 * builds the matching channel object for an integer channel id. Callers can check isSdkInstalled
 * before calling a create method, so that a channel class is only built when its SDK classes can
 * load.
 */
package com.sylavik.games.sdk.billing;

public class ChannelFactory {
    // channel ids: 2 = Facebook, 4 = Google sign-in, 6 = Google Play billing
    public static boolean isSdkInstalled(int channelId) {
        boolean result = false;

        switch (channelId) {
            case 2:
                try {
                    // Class.forName throws ClassNotFoundException when the class is absent; the
                    // empty catch leaves result false.
                    Class.forName("com.facebook.FacebookActivity");
                    result = true;
                } catch (Exception ignore) {
                }
                break;

            case 4:
                try {
                    Class.forName("com.google.android.gms.auth.api.signin.GoogleSignIn");
                    result = true;
                } catch (Exception ignore) {
                }
                break;

            case 6:
                try {
                    Class.forName("com.android.billingclient.api.BillingClient");
                    result = true;
                } catch (Exception ignore) {
                }
                break;

            default:
                // Any id other than 2, 4 or 6 reports false without probing.
                break;

        }

        return result;
    }

    public static PayChannel createPayChannel(int channelId) {
        // Only id 6 yields a channel; every other id returns null, so callers must null-check.
        PayChannel payChannel = null;

        switch (channelId) {

            case 6:
                payChannel = new GooglePlayBilling();
                break;

            default:
                break;

        }

        return payChannel;
    }

    public static SocialChannel createSocialChannel(int channelId) {
        // Ids other than 2 and 4 return null.
        SocialChannel channel = null;

        switch (channelId) {

            case 4:
                channel = new GoogleChannel();
                break;

            case 2:
                channel = new FacebookChannel();
                break;

            default:
                break;

        }

        return channel;
    }
}
