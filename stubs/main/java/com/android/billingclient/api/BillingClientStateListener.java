// Stand-in for the Google Play Billing library (com.android.billingclient): setup and disconnect callbacks.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
