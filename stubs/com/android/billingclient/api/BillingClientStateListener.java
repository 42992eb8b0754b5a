// Stand-in for Google Play Billing's BillingClientStateListener: told when the offline
// BillingClient stand-in has connected (at once) or dropped its connection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
