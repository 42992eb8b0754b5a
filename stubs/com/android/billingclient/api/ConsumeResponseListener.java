// Stand-in for Google Play Billing's ConsumeResponseListener: told whether the offline
// BillingClient stand-in removed (consumed) the purchase with the given token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
