/*
 * Connects a BillingManager to the Unity side. Public methods called from the game start billing
 * work, and the BillingListener callbacks turn the results into send2Unity messages and analytics
 * events. init must run first, because it creates the BillingManager and registers this object as
 * its listener. queryProducts and queryPurchases do nothing while billing is still null. Queries
 * and owned-purchase refreshes run on new threads. Price lists are built on a BackgroundTask and
 * sent to Unity on the UI thread, and successful purchases also report revenue to Adjust from the
 * cached product details.
 */
package hct.color.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.adjust.sdk.AdjustEvent;
import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import hct.color.SDKManager;
import hct.color.tracking.adjust.AdjustTracker;
import hct.color.pay.listener.BillingListener;
import hct.color.pay.model.ProductDetailsResult;
import hct.color.pay.model.PurchaseResult;
import hct.color.pay.model.PurchaseUpdate;
import hct.color.common.util.AppUtil;
import hct.color.log.Logger;
import hct.color.task.BackgroundTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingController implements BillingListener {

    /**
     * Last JSON price list built by onProductDetails. It is written on the background thread and
     * read by the UI-thread runnable that sends it to Unity.
     */
    private String skuInfo = "";
    /**
     * Null until init creates it. After that it is never replaced.
     */
    private BillingManager billing;

    /**
     * Looks up the cached details for the purchased product id and, once a currency is known,
     * sends one Adjust revenue event carrying the order id. Prices arrive in micros, so 4990000
     * micros becomes 4.99 in the product's currency. Subscriptions read the first pricing phase of
     * their first offer. An unknown product type leaves currency null, and a product with no
     * cached details sends nothing.
     */
    private void reportRevenue(String productId, String orderId){

        ProductDetails details = billing.getProductDetails(productId);
        if(details != null){

            String type = details.getProductType();
            String currency = null;
            double revenue = 0;
            if(type.equals(BillingClient.ProductType.SUBS)){

                ProductDetails.SubscriptionOfferDetails offer = details.getSubscriptionOfferDetails().get(0);
                ProductDetails.PricingPhase phase = offer.getPricingPhases().getPricingPhaseList().get(0);
                currency = phase.getPriceCurrencyCode();
                long price = phase.getPriceAmountMicros();
                revenue = price / 1000000f;
            }
            else if(type.equals(BillingClient.ProductType.INAPP)){

                ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                currency = offer.getPriceCurrencyCode();
                long price = offer.getPriceAmountMicros();
                revenue = price / 1000000f;
            }

            if(!TextUtils.isEmpty(currency)){
                AdjustEvent event = new AdjustEvent("ADJUST_REVENUE_EVENT_TOKEN");
                event.setRevenue(revenue, currency);
                event.setOrderId(orderId);
                AdjustTracker.trackAdjustEvent(event);
            }
        }
    }

    /**
     * Reports only the first owned subscription. Its first product id goes both to an
     * action_google_sub event and to Unity's OnQuerySubsProductsFinish. With no purchases, Unity
     * gets the literal "empty" and the event carries "no subs info".
     */
    @Override
    public void onSubsQueried(PurchaseResult result) {

        try{
            if(result.purchases != null && result.purchases.size() != 0){
                Logger.logWithTag("UnityBilling", "welcome, vip");
                Purchase purchase = result.purchases.get(0);
                String pid = purchase.getProducts().get(0);
                // With pid premium_month this builds {"ep_object":"premium_month"}.
                String info = "{\"ep_object\":\"" + pid + "\"}";
                SDKManager.getInstance().SendEvent("action_google_sub", info, 1);
                SDKManager.getInstance().send2Unity("OnQuerySubsProductsFinish", pid);
            }
            else{
                SDKManager.getInstance().SendEvent("action_google_sub", "{\"ep_object\":\"no subs info\"}", 1);
                SDKManager.getInstance().send2Unity("OnQuerySubsProductsFinish", "empty");
                Logger.logWithTag("UnityBilling", "no subs info");
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // This debug-only dump of every owned purchase runs outside the try block above.
        if(AppUtil.isDebug()){
            for(Purchase purchase : result.purchases){
                Logger.logWithTag("UnityBilling","owned = " + JSON.toJSONString(purchase));
            }
        }
    }

    /**
     * Maps the status to one of three Unity messages: PaySuc with the purchase's original JSON,
     * PayCanceled, or PayFailed with the error text for every other failure status. Revenue is
     * reported before Unity hears of success. Because exceptions are swallowed, a throw inside
     * reportRevenue means PaySuc is not sent.
     */
    @Override
    public void onPurchaseResult(PurchaseUpdate update, String error) {

        try{
            if(update.status == PurchaseUpdate.PurchaseStatus.Success){

                Logger.logWithTag("UnityBilling", "get purchase = " + JSON.toJSONString(update.purchase));

                String pid = update.purchase.getProducts().get(0);
                reportRevenue(pid, update.purchase.getOrderId());

                String json = update.purchase.getOriginalJson();
                SDKManager.getInstance().send2Unity("PaySuc", json);
            }
            else if(update.status == PurchaseUpdate.PurchaseStatus.Failed_Canceled){
                SDKManager.getInstance().send2Unity("PayCanceled");
            }
            else{
                SDKManager.getInstance().send2Unity("PayFailed", error);
            }
        } catch (Exception e){}
    }

    /**
     * Builds one {price, sku} map for each in-app or subscription product that has both a
     * non-empty id and a formatted price. The list is serialized with fastjson and sent to Unity
     * as OnIapPrice. For example, one in-app product coins_100 at "$0.99" yields a list holding
     * price "$0.99" and sku "coins_100". A null or empty result sends nothing.
     */
    @Override
    public void onProductDetails(ProductDetailsResult result) {

        if(result != null){
            try{
                if(result.productDetails != null && result.productDetails.size() > 0){
                    // The work runs on a BackgroundTask whose return value is always null.
                    // Delivery to Unity is posted to the UI thread.
                    new BackgroundTask<String,String>(){
                        @Override
                        public String doInBackground(String[] params) {
                            try{
                                List<Map<String,String>> list = new ArrayList<>();
                                for(ProductDetails details : result.productDetails){

                                    String pid = "";
                                    String price = "";
                                    Map<String,String> info = new HashMap<>();
                                    String type = details.getProductType();
                                    if(type.equals(BillingClient.ProductType.INAPP)){
                                        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                                        price = offer.getFormattedPrice();
                                        pid = details.getProductId();
                                    }
                                    else if(type.equals(BillingClient.ProductType.SUBS)){
                                        ProductDetails.SubscriptionOfferDetails offer = details.getSubscriptionOfferDetails().get(0);
                                        ProductDetails.PricingPhase phase = offer.getPricingPhases().getPricingPhaseList().get(0);
                                        price = phase.getFormattedPrice();
                                        pid = details.getProductId();
                                    }

                                    if(!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(price)){
                                        info.put("price", price);
                                        info.put("sku", pid);
                                        list.add(info);
                                    }
                                }

                                String info = JSON.toJSONString(list);
                                // An empty list still serializes to "[]", which is not empty, so
                                // Unity is told even when no product qualified.
                                if(!TextUtils.isEmpty(info)){

                                    skuInfo = info;
                                    SDKManager.getInstance().runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SDKManager.getInstance().send2Unity("OnIapPrice", skuInfo);
                                        }
                                    });

                                    if(AppUtil.isDebug()){
                                        Logger.logWithTag("UnityBilling", "skuInfo = " + skuInfo);
                                    }
                                }
                            } catch (Exception e){}

                            return null;
                        }
                    }.execute(new String[]{""});
                }
            }
            catch (Exception ignored){}
        }
    }

    public void launchPurchase(String pid, Activity activity){
        // Needs init to have created billing first.
        billing.launchPurchase(pid, activity);
    }

    /**
     * Logs the order id and passes it to billing.markPurchaseRecorded. No order is created here.
     */
    public void createOrder(String orderId){
        Logger.logWithTag("UnityBilling", "do order");
        billing.markPurchaseRecorded(orderId);
    }

    /**
     * Parses a JSON array of product entries and splits their ids by the consumable field: "2"
     * means subscription and any other value means in-app. Entries missing productId or consumable
     * are dropped. For example,
     * [{"productId":"a","consumable":"2"},{"productId":"b","consumable":"0"}] queries subs [a] and
     * in-app [b]. A parse error keeps the ids read so far and still runs the query.
     */
    public void queryProducts(String json){

        List<String> inAppIds = new ArrayList<>();
        List<String> subsIds = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(json);
            for(int i = 0; i < array.length(); i++){

                JSONObject object = array.getJSONObject(i);
                if(object.has("productId")){

                    String pid = object.getString("productId");
                    if(object.has("consumable")){
                        if(object.getString("consumable").equals("2")){
                            subsIds.add(pid);
                        }
                        else{
                            inAppIds.add(pid);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The query runs on a new plain thread. billing is checked there, so a call made before
        // init queries nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(billing != null){
                    billing.querySkuDetails(inAppIds, subsIds);
                }
            }
        }).start();
    }

    /**
     * Runs the owned-purchase refresh on a new thread, and does nothing before init.
     */
    public void queryPurchases(Activity activity){

        if(billing != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    billing.refreshOwnedPurchases();
                }
            }).start();
        }
    }

    /**
     * Only the first call with billing still null creates the manager. The application context,
     * not the activity, is handed on. If BillingManager.init throws, the error is logged and
     * billing stays assigned, so later calls do not run init again.
     */
    public void init(Activity activity){
        if(billing == null){
            try {
                billing = new BillingManager();
                billing.init(activity.getApplicationContext(), this);
            }
            catch (Exception e){
                Logger.logError("init pay error: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public String getEmptyValue(){
        return "";
    }
}
