// Stand-in for Google Play Billing's ProductDetails: one catalogue entry of the offline
// BillingClient stand-in (a one-time offer for in-app items, one offer with one phase for subs).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Carries only id, type and price, with no title, name or description as real Play products have.
 */
public class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    // Built only by BillingClient.addProduct; price fields go to whichever offer fits the type.
    ProductDetails(String productId, String productType, String formattedPrice, long priceAmountMicros,
                   String currencyCode) {
        this.productId = productId;
        this.productType = productType;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            PricingPhase phase = new PricingPhase(formattedPrice, priceAmountMicros, currencyCode);
            this.oneTimeOffer = null;
            // Each subscription here gets exactly one offer, whose token is "offer-" plus the id
            // and which has a single pricing phase with no billing period; real Play products can
            // list several offers and phases.
            this.subscriptionOffers = Collections.singletonList(
                    new SubscriptionOfferDetails("offer-" + productId, new PricingPhases(Collections.singletonList(phase))));
        } else {
            this.oneTimeOffer = new OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, currencyCode);
            this.subscriptionOffers = null;
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /** Null for subscriptions. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    /** Null for in-app products. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    // The price both a one-time offer and a pricing phase carry.
    static class Price {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        Price(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            super(formattedPrice, priceAmountMicros, priceCurrencyCode);
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static class PricingPhase extends Price {
        PricingPhase(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            super(formattedPrice, priceAmountMicros, priceCurrencyCode);
        }
    }
}
