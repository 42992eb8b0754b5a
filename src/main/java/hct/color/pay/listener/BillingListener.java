/*
 * Callbacks that BillingController implements to receive owned subscriptions, purchase outcomes
 * with error text, and queried product details.
 */
package hct.color.pay.listener;

import hct.color.pay.model.ProductDetailsResult;
import hct.color.pay.model.PurchaseResult;
import hct.color.pay.model.PurchaseUpdate;

public interface BillingListener {

    void onSubsQueried(PurchaseResult result);
    void onPurchaseResult(PurchaseUpdate update, String errorMessage);
    void onProductDetails(ProductDetailsResult result);
}
