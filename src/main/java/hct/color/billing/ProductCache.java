/*
 * Keeps the product details returned by the in-app and subscription detail queries and looks them
 * up by product id. Each setter replaces a whole list, while lookups search the in-app list first
 * and then the subscription list. getAllDetails returns a new list with in-app entries first.
 */
package hct.color.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

public class ProductCache {
    private List<String> inAppIds;
    private List<String> subsIds;
    private List<ProductDetails> inAppDetails;
    private List<ProductDetails> subsDetails;

    /**
     * Fills the two id lists with fixed ids, nine in-app and five subscription.
     */
    public ProductCache() {
        if (inAppIds == null) {
            inAppIds = new ArrayList<>();
            inAppIds.add("hcp_new_use_pack_2");
            inAppIds.add("hcp_hint_pack_1");
            inAppIds.add("hcp_hint_pack_2");
            inAppIds.add("hcp_hint_pack_6");
            inAppIds.add("hcp_hint_pack_10");
            inAppIds.add("hcp_video_token_pack_1");
            inAppIds.add("hcp_video_token_pack_2");
            inAppIds.add("hcp_video_token_pack_6");
            inAppIds.add("hcp_video_token_pack_10");
        }

        if (subsIds == null) {
            subsIds = new ArrayList<>();
            subsIds.add("hcp_weekly_premium");
            subsIds.add("hcp_monthly_premium");
            subsIds.add("hcp_yearly_premium");
            subsIds.add("hcp_weekly_premium_offer");
            subsIds.add("hcp_monthly_premium_offer");
        }
    }

    /**
     * Returns a fresh list each time, so adding to it does not change the cache, and it is empty
     * when nothing has been loaded.
     */
    public List<ProductDetails> getAllDetails() {
        List<ProductDetails> productDetails = new ArrayList<>();
        if (inAppDetails != null && inAppDetails.size() > 0) {
            productDetails.addAll(inAppDetails);
        }

        if (subsDetails != null && subsDetails.size() > 0) {
            productDetails.addAll(subsDetails);
        }

        return productDetails;
    }

    /**
     * Returns the first entry whose id equals sku, looking at in-app entries before subscriptions,
     * or null when there is no match or no details have been loaded.
     */
    public ProductDetails findDetails(String sku) {
        if (inAppDetails != null && inAppDetails.size() > 0) {
            for (int i = 0; i < inAppDetails.size(); i++) {
                ProductDetails skuDetail = inAppDetails.get(i);
                if (skuDetail.getProductId().equals(sku)) {
                    return skuDetail;
                }
            }
        }

        if (subsDetails != null && subsDetails.size() > 0) {
            for (int i = 0; i < subsDetails.size(); i++) {
                ProductDetails skuDetail = subsDetails.get(i);
                if (skuDetail.getProductId().equals(sku)) {
                    return skuDetail;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the given list itself as the cached in-app details instead of copying it.
     */
    public void setInAppDetails(@NonNull List<ProductDetails> skuDetails) {
        this.inAppDetails = skuDetails;
    }

    public void setSubsDetails(@NonNull List<ProductDetails> skuDetails) {
        this.subsDetails = skuDetails;
    }
}
