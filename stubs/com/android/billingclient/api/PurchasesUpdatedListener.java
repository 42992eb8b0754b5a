// Stand-in for Google Play Billing's PurchasesUpdatedListener: receives the outcome of a
// purchase flow started on the offline BillingClient stand-in.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
