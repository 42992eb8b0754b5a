/*
 * Wraps the list of Play Billing product details delivered to BillingListener.onProductDetails.
 */
package hct.color.pay.model;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public class ProductDetailsResult {

    public ProductDetailsResult(List<ProductDetails> productDetails){
        this.productDetails = productDetails;
    }

    public List<ProductDetails> productDetails;
}
