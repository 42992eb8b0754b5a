// Stand-in for Google Play Billing's BillingClient: an offline store whose catalogue and owned
// purchases live in static state filled only by the test hooks below; nothing is paid unless a test asks.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final String TAG = "BillingStub";

    // Shared offline store; guarded by BillingClient.class.
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean nextPurchasePaid;
    private static int orderCount;

    private final PurchasesUpdatedListener purchasesListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    // As with Play, setup finishes on the main thread after this call returns.
    public void startConnection(BillingClientStateListener listener) {
        // Connection always succeeds and ready never turns back to false, so
        // onBillingServiceDisconnected is never called here, unlike a real client, which can lose
        // its link to the Play service.
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return notReady();
        }
        // Only SUBSCRIPTIONS is reported as supported; the real client answers for each feature
        // type according to the Play Store on the device.
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return new BillingResult(BillingResponseCode.OK, "");
        }
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Unknown feature: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            listener.onProductDetailsResponse(notReady(), new ArrayList<>());
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = catalogue.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /** Answers at once; the flow's outcome reaches the PurchasesUpdatedListener before this returns. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return notReady();
        }
        // Only the first product is used, and the activity is ignored; no purchase screen appears,
        // unlike Play, whose listener fires only after the user acts.
        if (params.productDetailsParamsList.isEmpty() || params.productDetailsParamsList.get(0).productDetails == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No product details given");
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (!catalogue.containsKey(productId)) {
                Log.w(TAG, "launchBillingFlow: unknown product " + productId);
                return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Product not in catalogue: " + productId);
            }
            // Unless setNextPurchasePaid(true) was called first, every flow ends as USER_CANCELED.
            if (nextPurchasePaid) {
                nextPurchasePaid = false;
                purchase = newOwnedPurchase(productId);
            }
        }
        Log.i(TAG, "launchBillingFlow " + productId + (purchase != null ? ": paid" : ": canceled by user"));
        if (purchase != null) {
            purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase));
        } else {
            purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(notReady(), new ArrayList<>());
            return;
        }
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned.values()) {
                // A purchase is matched by its first product's type alone, and purchases whose
                // product is no longer in the catalogue are left out.
                ProductDetails details = catalogue.get(purchase.getProducts().get(0));
                if (details != null && details.getProductType().equals(params.productType)) {
                    found.add(purchase);
                }
            }
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            listener.onAcknowledgePurchaseResponse(notReady());
            return;
        }
        String token = params.getPurchaseToken();
        boolean known;
        synchronized (BillingClient.class) {
            Purchase purchase = owned.get(token);
            known = purchase != null;
            if (known) {
                // Replace the owned copy by one whose JSON says it is acknowledged.
                try {
                    // Acknowledging only rewrites the stored JSON; this stub's Purchase reads no
                    // acknowledged flag, while the real Purchase exposes isAcknowledged().
                    JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                    owned.put(token, new Purchase(json.toString(), ""));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        listener.onAcknowledgePurchaseResponse(known
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token"));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        if (!ready) {
            listener.onConsumeResponse(notReady(), token);
            return;
        }
        boolean known;
        synchronized (BillingClient.class) {
            // Consuming here just drops the token from the shared store, whatever the product
            // type.
            known = owned.remove(token) != null;
        }
        Log.i(TAG, "consume " + token + (known ? "" : ": not owned"));
        listener.onConsumeResponse(known
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token"), token);
    }

    private static BillingResult notReady() {
        return new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "Billing client is not connected");
    }

    // Caller holds the lock. Builds a fresh purchased, unacknowledged Purchase and records it as owned.
    private static Purchase newOwnedPurchase(String productId) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", productId)
                    .put("orderId", "GPA." + (++orderCount))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "");
            owned.put(purchase.getPurchaseToken(), purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Test hooks: the only way to fill the offline store ----

    /** Adds a product to the catalogue; SUBS products get one offer with one pricing phase. */
    public static synchronized void addProduct(String productId, String productType, String formattedPrice,
                                               long priceAmountMicros, String currencyCode) {
        if (!ProductType.INAPP.equals(productType) && !ProductType.SUBS.equals(productType)) {
            throw new IllegalArgumentException("Unknown product type: " + productType);
        }
        catalogue.put(productId, new ProductDetails(productId, productType, formattedPrice, priceAmountMicros, currencyCode));
    }

    /** Makes the next launchBillingFlow (only that one) succeed with a new purchase. */
    public static synchronized void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /** Records an owned, unconsumed purchase of a catalogue product, as if bought earlier. */
    public static synchronized Purchase addOwnedPurchase(String productId) {
        if (!catalogue.containsKey(productId)) {
            throw new IllegalArgumentException("Add the product to the catalogue first: " + productId);
        }
        return newOwnedPurchase(productId);
    }

    /** Empties the catalogue and owned purchases and clears the paid flag. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        nextPurchasePaid = false;
        orderCount = 0;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored in this stub; the real builder turns on support for pending purchases, a state
         * this store never produces.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener is required");
            }
            return new BillingClient(listener);
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }
}
