// Stand-in for Google Play Billing's ProductDetailsResponseListener: receives the catalogue
// entries the offline BillingClient stand-in found for a product query.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetails);
}
