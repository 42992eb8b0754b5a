// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: told whether the
// offline BillingClient stand-in could mark a purchase as acknowledged.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
