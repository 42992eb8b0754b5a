/*
 * Wraps the Play Billing client for the app. init builds one client, connects it, and creates the
 * handler, queue, reward record and cache that the other methods use. Product-detail queries fill
 * the ProductCache and report to the listener once every expected query type has answered, and
 * launchPurchase starts a flow from those cached details. Purchases from purchase flows and from
 * owned-purchase queries all pass through handlePurchase, which reports the ones not yet rewarded
 * and then acknowledges or consumes them. Queries made before the connection is ready are queued
 * and replayed after setup, and failed queries are retried later on the handler with growing
 * delays.
 */
package hct.color.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import hct.color.SDKManager;
import hct.color.common.util.AppUtil;
import hct.color.log.Logger;
import hct.color.pay.listener.BillingListener;
import hct.color.pay.model.ProductDetailsResult;
import hct.color.pay.model.PurchaseResult;
import hct.color.pay.model.PurchaseUpdate;
import hct.color.pay.model.PurchaseUpdate.PurchaseStatus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Serves as both the purchase listener and the connection listener of the client it builds, so
 * purchase updates and setup results both come back into this object.
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    private BillingClient billingClient;
    private boolean subsSupported;
    /**
     * Set by the first owned-subscription report, after which notifyOwnedPurchases drops any
     * further reports, so onSubsQueried fires at most once per instance.
     */
    private boolean ownedNotified;
    private BillingListener callback;
    /**
     * Holds the keys of purchases already marked rewarded, in the form productId_purchaseTime, and
     * is loaded in init.
     */
    private RewardRecord purchaseRecords;
    /**
     * Holds the latest purchase result while SDKManager.UnityInitFlag is false; sendResult(null)
     * delivers it later.
     */
    private PurchaseUpdate pendingResult;
    /**
     * Stores the ids last passed to querySkuDetails so that a replayed or retried detail query can
     * run without arguments.
     */
    private List<String> inAppSkuIds;
    private List<String> subsSkuIds;
    /**
     * Collects subscription purchases that handlePurchase saw in the PURCHASED state.
     */
    private List<Purchase> purchases;
    private ProductCache productCache;
    /**
     * Counts reconnect attempts and is never reset, so the delay climbs to its cap and then stays
     * there.
     */
    private int billingRetryCount = 0;
    /**
     * The in-app and the subscription detail retries share this counter, so a failure on either
     * side lengthens the next delay for both.
     */
    private int skuRetryCount = 0;
    /**
     * Both owned-purchase retry paths, in-app and subscription, share this counter.
     */
    private int ownedRetryCount = 0;
    /**
     * Counts product-detail responses; onProductDetailsLoaded compares it for equality with
     * expectedResponseCount.
     */
    private int productResponseCount = 0;
    /**
     * Set while an acknowledge call is in flight and cleared in that call's listener whatever the
     * result; consuming plays the same role for consume calls.
     */
    private boolean acknowledging;
    private boolean consuming;
    private Handler handler;
    // Queries requested before the billing client was ready; replayed once setup finishes.
    private Queue<QueryType> pendingQueries;
    /**
     * Names the two kinds of query that can be deferred; enqueueQuery keeps at most one entry of
     * each in the queue.
     */
    private enum QueryType{
        Query_Sku,
        Query_Owned
    }

    /**
     * Each helper is created only when it is missing, so a repeated call keeps the existing state,
     * and the listener is stored only on the call that builds the client. new Handler() binds to
     * the calling thread's Looper, so every retry and reconnect runs on that thread. Exceptions
     * thrown while building or connecting are swallowed.
     */
    public void init(Context context, BillingListener billingListener) {
        if (handler == null) {
            handler = new Handler();
        }

        if (pendingQueries == null) {
            pendingQueries = new LinkedList<>();
        }

        if (purchaseRecords == null) {
            purchaseRecords = new RewardRecord();
            purchaseRecords.load(context);
        }

        if (productCache == null) {
            productCache = new ProductCache();
        }

        if (purchases == null) {
            purchases = new ArrayList<>();
        }

        try {
            if (billingClient == null) {
                callback = billingListener;
                billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
                connect();
            }
        } catch (Exception e) {}
    }

    /**
     * Returns false both before a client exists and while it is not ready.
     */
    public boolean isConnected() {
        if (billingClient != null) {
            return billingClient.isReady();
        }
        return false;
    }

    public boolean isSubscriptionSupported() {
        return subsSupported;
    }

    /**
     * Needs a ready client and details for productId already cached by a detail query; otherwise
     * it reports a failure status to the listener and starts no flow. A successful launch reports
     * nothing here, because the outcome arrives later in onPurchasesUpdated.
     */
    public void launchPurchase(String productId, Activity activity) {
        PurchaseUpdate purchaseUpdate = new PurchaseUpdate();
        if (!isConnected()) {
            Logger.logWithTag("UnityBilling", "cant purchase, billingClient is not valid..");
            if (callback != null) {
                purchaseUpdate.status = PurchaseStatus.Failed_ClientNotValid;
                callback.onPurchaseResult(purchaseUpdate, purchaseUpdate.status.toString());
            }
            return;
        }

        ProductDetails skuDetail = productCache.findDetails(productId);
        if (skuDetail == null) {
            Logger.logWithTag("UnityBilling", "cant purchase, skuDetail is null..");
            if (callback != null) {
                purchaseUpdate.status = PurchaseStatus.Failed_SkuDetailIsNull;
                callback.onPurchaseResult(purchaseUpdate, purchaseUpdate.status.toString());
            }
            return;
        }

        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;
        if (skuDetail.getProductType().equals(BillingClient.ProductType.SUBS)) {
             // A subscription flow needs an offer token, and the token of the first listed offer
             // is used.
             String offerToken = skuDetail.getSubscriptionOfferDetails().get(0).getOfferToken();
             productDetailsParamsList = ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetail)
                                .setOfferToken(offerToken)
                                .build());
        } else {
            productDetailsParamsList = ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetail)
                                .build());
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
        int errorCode = result.getResponseCode();
        // Only a failed launch is reported here; a response of OK means the purchase flow was
        // shown.
        if (errorCode != BillingClient.BillingResponseCode.OK) {
            if (AppUtil.isDebug()) {
                Logger.logWithTag("UnityBilling", String.format("cant purchase, errorCode = %d, errorMessage = %s", errorCode, result.getDebugMessage()));
            }
            if (callback != null) {
                purchaseUpdate.status = PurchaseStatus.Failed_SDKError;
                callback.onPurchaseResult(purchaseUpdate, result.getDebugMessage());
            }
        }
    }

    /**
     * Passing null keeps the stored id lists, which is how the replay after setup calls this
     * method. While disconnected the request is queued once and the ids stay stored for the
     * replay. Subscription details are requested only after setup has set subsSupported.
     */
    public void querySkuDetails(@NonNull List<String> inAppSkuIds, @NonNull List<String> subsSkuIds) {
        if (inAppSkuIds != null) {
            this.inAppSkuIds = inAppSkuIds;
        }

        if (subsSkuIds != null) {
            this.subsSkuIds = subsSkuIds;
        }

        if (!isConnected()) {
            Logger.logWithTag("UnityBilling", "cant querySkuDetail, billingClient is not valid..");
            enqueueQuery(QueryType.Query_Sku);
            return;
        }

        if (this.inAppSkuIds != null && this.inAppSkuIds.size() > 0) {
            queryInAppDetails();
        }

        if (this.subsSkuIds != null && this.subsSkuIds.size() > 0 && subsSupported) {
            querySubsDetails();
        }
    }

    /**
     * A non-null result is delivered directly, and null delivers the held pendingResult if there
     * is one. Nothing is sent without a listener.
     */
    public void sendResult(PurchaseUpdate result) {
        if (callback != null) {
            if (result == null) {
                if (pendingResult != null) {
                    callback.onPurchaseResult(pendingResult, "");
                }
            } else {
                callback.onPurchaseResult(result, "");
            }
        }
    }

    public ProductDetails getProductDetails(String productId) {
        if (productCache != null) {
            return productCache.findDetails(productId);
        }
        return null;
    }

    /**
     * Can only set the flag to true and never resets it.
     */
    private void checkSubscriptionSupport() {
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            subsSupported = true;
        }
    }

    /**
     * Skips startConnection when the client is already ready, so a reconnect scheduled before the
     * connection recovered does nothing.
     */
    private void connect() {
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    /**
     * The logged count has already been raised by scheduleReconnect, so it shows how many
     * reconnects have been scheduled so far.
     */
    @Override
    public void onBillingServiceDisconnected() {
        scheduleReconnect();
        if (AppUtil.isDebug()) {
            Logger.logWithTag("UnityBilling", String.format("Reconnected billingClient, count = %d", billingRetryCount));
        }
    }

    /**
     * On success, subscription support is checked first so that a replayed sku query knows whether
     * to request subscription details. The queue is then drained in insertion order, and each
     * entry is peeked, run and only then removed. A failed setup is only logged and schedules
     * nothing. Exceptions are swallowed.
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        try {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                checkSubscriptionSupport();
                if (pendingQueries.size() > 0) {
                    do {
                        QueryType type = pendingQueries.peek();
                        if (type != null) {
                            if (type == QueryType.Query_Sku) {
                                querySkuDetails(null, null);
                            } else if (type == QueryType.Query_Owned) {
                                queryOwnedPurchases();
                            }
                            pendingQueries.poll();
                        }
                    } while (pendingQueries.size() > 0);
                }
            } else if (AppUtil.isDebug()) {
                Logger.logWithTag("UnityBilling", String.format("BillingClient connected failed, errorCode = %d, message = %s", result.getResponseCode(), result.getDebugMessage()));
            }
        } catch (Exception e) {}
    }

    /**
     * Every purchase in an OK list goes through handlePurchase, and they all share one
     * PurchaseUpdate object. A cancel or any other error is reported straight to the listener,
     * with the status Failed_Canceled or Failed_Others. Exceptions are swallowed.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> list) {
        try {
            PurchaseUpdate purchaseUpdate = new PurchaseUpdate();
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase, purchaseUpdate);
                }
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (callback != null) {
                    purchaseUpdate.status = PurchaseStatus.Failed_Canceled;
                    callback.onPurchaseResult(purchaseUpdate, "");
                }
                Logger.logWithTag("UnityBilling", "purchase canceled");
            } else {
                if (callback != null) {
                    purchaseUpdate.status = PurchaseStatus.Failed_Others;
                    callback.onPurchaseResult(purchaseUpdate, result.getDebugMessage());
                }
                if (AppUtil.isDebug()) {
                    Logger.logWithTag("UnityBilling", String.format("purchase failed, errorCode = %d, errorMessage = %s", result.getResponseCode(), result.getDebugMessage()));
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Marks productId_purchaseTime as rewarded so that handlePurchase stops reporting that
     * purchase. getString turns a numeric purchaseTime into its decimal text, so the key matches
     * the one purchaseKey builds: productId "x" with time 1700 gives "x_1700" either way. A
     * missing or empty field marks nothing, and invalid JSON is printed and then ignored.
     */
    public void markPurchaseRecorded(String purchaseJson) {
        try {
            JSONObject jsonObject = new JSONObject(purchaseJson);
            String purchaseTime = "";
            if (jsonObject.has("purchaseTime")) {
                purchaseTime = jsonObject.getString("purchaseTime");
            }

            String sku = "";
            if (jsonObject.has("productId")) {
                sku = jsonObject.getString("productId");
            }

            if (purchaseRecords != null && !TextUtils.isEmpty(purchaseTime) && !TextUtils.isEmpty(sku)) {
                purchaseRecords.markRewarded(recordKey(sku, purchaseTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no client at all, nothing runs and nothing is queued.
     */
    public void refreshOwnedPurchases() {
        if (billingClient != null && billingClient.isReady()) {
            queryOwnedPurchases();
        } else if (billingClient != null && !billingClient.isReady()) {
            enqueueQuery(QueryType.Query_Owned);
        }
    }

    /**
     * Each in-app purchase returned goes to handlePurchase with a PurchaseUpdate of its own, and a
     * failed query schedules a retry with backoff.
     */
    private void queryInAppPurchases() {
        if (billingClient == null) return;

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchaseList) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : purchaseList) {
                                PurchaseUpdate purchaseUpdate = new PurchaseUpdate();
                                handlePurchase(purchase, purchaseUpdate);
                            }
                        } else {
                            scheduleInAppPurchaseRetry();
                        }
                    }
                }
        );
    }

    /**
     * Sends one request holding an INAPP product entry for each stored id. A successful answer
     * feeds onProductDetailsLoaded, and a failure schedules a retry.
     */
    private void queryInAppDetails() {
        if (inAppSkuIds == null || inAppSkuIds.size() == 0) return;

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String sku : inAppSkuIds) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            productList.add(product);
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> skuDetailsList) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onProductDetailsLoaded(false, skuDetailsList);
                } else {
                    if (AppUtil.isDebug()) {
                        Logger.logWithTag("UnityBilling", String.format("query inApp skuDetail failed, errorCode = %d, retry", result.getResponseCode()));
                    }
                    scheduleInAppDetailsRetry();
                }
            }
        });
    }

    // Retries back off exponentially: 2^n seconds, capped at 2^6.
    private void scheduleInAppDetailsRetry() {
        // Example: the first failure raises skuRetryCount to 1 and waits 2 s, the second waits 4
        // s, and from the sixth failure on every wait is 64 s. No retry is scheduled when no ids
        // are stored.
        if (inAppSkuIds == null || inAppSkuIds.size() == 0) return;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryInAppDetails();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, skuRetryCount += 1))));
    }

    /**
     * The delay follows ownedRetryCount, the counter shared with the subscription-purchase
     * retries.
     */
    private void scheduleInAppPurchaseRetry() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryInAppPurchases();
                }
            }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, ownedRetryCount += 1))));
        }
    }

    /**
     * Set once an empty first subscription result has used its one retry.
     */
    private boolean subsRetried;
    /**
     * With a non-empty result, only the first purchase is passed to handlePurchase. With an empty
     * result, the first time schedules a retry and the next time reports the empty list through
     * notifyOwnedPurchases. A failed query retries without touching subsRetried.
     */
    private void querySubsPurchases() {
        if (billingClient == null) return;

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> subPurchases) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            PurchaseResult subsResult = new PurchaseResult();
                            if (subPurchases != null && subPurchases.size() > 0) {
                                Purchase purchase = subPurchases.get(0);
                                subsResult.purchases = subPurchases;
                                PurchaseUpdate purchaseUpdate = new PurchaseUpdate();
                                handlePurchase(purchase, purchaseUpdate);
                            } else {
                                if (subsRetried) {
                                    subsResult.purchases = subPurchases;
                                    notifyOwnedPurchases(subsResult);
                                } else {
                                    subsRetried = true;
                                    scheduleSubsPurchaseRetry();
                                    Logger.logWithTag("UnityBilling", "retry querySubs when first query result is empty");
                                }
                            }
                        } else {
                            scheduleSubsPurchaseRetry();
                        }
                    }
                }
        );
    }

    /**
     * Works like queryInAppDetails but sends SUBS entries and stores the result as subscription
     * details.
     */
    private void querySubsDetails() {
        if (subsSkuIds == null || subsSkuIds.size() == 0) return;

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String sku : subsSkuIds) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            productList.add(product);
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> skuDetailsList) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onProductDetailsLoaded(true, skuDetailsList);
                } else {
                    Logger.logWithTag("UnityBilling", "query subs skuDetail failed, retry");
                    scheduleSubsDetailsRetry();
                }
            }
        });
    }

    /**
     * Uses skuRetryCount too, so its delay continues from wherever the in-app detail retries left
     * it.
     */
    private void scheduleSubsDetailsRetry() {
        if (subsSkuIds == null || subsSkuIds.size() == 0) return;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                querySubsDetails();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, skuRetryCount += 1))));
    }

    /**
     * Example: if the in-app retry has already raised ownedRetryCount to 2, this retry raises it
     * to 3 and waits 8 s.
     */
    private void scheduleSubsPurchaseRetry() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.logWithTag("UnityBilling", "retry query subs");
                    querySubsPurchases();
                }
            }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, ownedRetryCount += 1))));
        }
    }

    /**
     * When connected, queries in-app and subscription purchases together; when not connected,
     * queues Query_Owned unless it is already queued.
     */
    private void queryOwnedPurchases() {
        if (isConnected()) {
            queryInAppPurchases();
            querySubsPurchases();
        } else if (pendingQueries != null){
            if (!pendingQueries.contains(QueryType.Query_Owned)){
                pendingQueries.add(QueryType.Query_Owned);
            }
        }
    }

    // Reconnect delay grows as 2^n seconds, capped at 2^3.
    private void scheduleReconnect() {
        // Example: attempts one to three wait 2, 4 and 8 seconds, and every later attempt waits 8
        // seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(3, billingRetryCount += 1))));
    }

    /**
     * Ignores a type that is already queued, so many calls made while disconnected lead to a
     * single replay.
     */
    private void enqueueQuery(QueryType type) {
        if (pendingQueries != null && !pendingQueries.contains(type)) {
            pendingQueries.add(type);
        }
    }

    /**
     * The purchase type comes from the cached details, so a purchase whose product is not cached
     * is handled as in-app. The first product id and the purchase time form the reward key.
     */
    private void handlePurchase(Purchase purchase, PurchaseUpdate purchaseUpdate) {
        if (purchase != null) {
            List<String> products = purchase.getProducts();
            String sku = products.get(0);
            boolean isSubs = false;
            ProductDetails skuDetail = productCache.findDetails(sku);
            if (skuDetail != null && skuDetail.getProductType().equals(BillingClient.ProductType.SUBS)) {
                isSubs = true;
            }

            // A purchased subscription is stored and reported as owned before the reward check, so
            // it counts as owned even after it has been rewarded.
            if (isSubs && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                purchases.add(purchase);
                PurchaseResult subsResult = new PurchaseResult();
                subsResult.purchases = new ArrayList<>();
                subsResult.purchases.add(purchase);
                notifyOwnedPurchases(subsResult);
            }

            // Only report purchases that have not been rewarded yet.
            String recordKey = purchaseKey(sku, purchase.getPurchaseTime());
            // A purchase that is not rewarded but not PURCHASED either, such as a pending one, is
            // still sent or held, with no purchase or status set.
            if (purchaseRecords != null && !purchaseRecords.isRewarded(recordKey)) {
                if (isSubs && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchaseUpdate.purchase = purchase;
                    purchaseUpdate.status = PurchaseUpdate.PurchaseStatus.Success;
                } else if (!isSubs && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchaseUpdate.purchase = purchase;
                    purchaseUpdate.status = PurchaseUpdate.PurchaseStatus.Success;
                }

                // Results reach the listener only after the flag is set; until then each new
                // result replaces the one held before it.
                if (SDKManager.UnityInitFlag) {
                    sendResult(purchaseUpdate);
                } else {
                    pendingResult = purchaseUpdate;
                }
            }

            // Runs for every PURCHASED purchase, whether or not it has been rewarded.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                acknowledgeOrConsume(isSubs, purchase);
            }
        }
    }

    /**
     * Sends only the first report, which may hold a purchased subscription or an empty list.
     */
    private void notifyOwnedPurchases(PurchaseResult subsResult) {
        if (callback != null && !ownedNotified) {
            ownedNotified = true;
            callback.onSubsQueried(subsResult);
        }
    }

    /**
     * A null or empty list leaves the cache unchanged but still counts as a response. Example:
     * with subscriptions supported, the in-app answer brings the count to 1 and the subscription
     * answer to 2, which fires onProductDetails with everything cached.
     */
    private void onProductDetailsLoaded(boolean isSubs, List<ProductDetails> skuDetails) {
        if (skuDetails != null && skuDetails.size() != 0) {
            if (isSubs) {
                productCache.setSubsDetails(skuDetails);
            } else {
                productCache.setInAppDetails(skuDetails);
            }
        }

        productResponseCount += 1;
        if (productResponseCount == expectedResponseCount()) {
            if (callback != null) {
                callback.onProductDetails(new ProductDetailsResult(productCache.getAllDetails()));
            }
        }
    }

    /**
     * Returns the number of detail query types that querySkuDetails issues: 2 when subscriptions
     * are supported, otherwise 1.
     */
    private int expectedResponseCount() {
        if (isSubscriptionSupported()) {
            return 2;
        }
        return 1;
    }

    /**
     * Does nothing unless the client is ready. When isSub is true and no acknowledge is in flight,
     * the purchase is acknowledged; otherwise it is consumed if no consume is in flight. Both
     * calls use the purchase token.
     */
    private void acknowledgeOrConsume(boolean isSub, Purchase purchase) {
        if (!isConnected()) return;
        if (isSub && !acknowledging) {
            acknowledging = true;
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Logger.logWithTag("UnityBilling", "subs consume over");
                    }
                    acknowledging = false;
                }
            });
        } else if (!consuming) {
            consuming = true;
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Logger.logWithTag("UnityBilling", "inApp consume over");
                    }
                    consuming = false;
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Builds productId_purchaseTime from the long time that Purchase gives; recordKey builds the
     * same string from text, so ("p", 5) and ("p", "5") both give "p_5".
     */
    private String purchaseKey(String productId, long purchaseTime) {
        return productId + "_" + purchaseTime;
    }

    private String recordKey(String productId, String purchaseTime) {
        return productId + "_" + purchaseTime;
    }
}
