// Stand-in for Google Play Billing's PurchasesResponseListener: receives the owned purchases
// of one product type kept by the offline BillingClient stand-in.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
