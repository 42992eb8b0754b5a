/*
 * Exercises the billing flow in two ways: BillingManager directly, through a listener that records
 * its callbacks, and BillingController, through the Unity messages it sends, which each test reads
 * back with awaitUnity and unity(). The same three products are registered on the billing client
 * before every launch, so price queries, purchase launches, ownership queries and the reward
 * record all work on them. Purchase tests query products first, because a launch made before any
 * query fails with Failed_SkuDetailIsNull. Rewards are saved to a file, so a second
 * BillingController sees a reward that an earlier one granted.
 */
package hct.color.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import hct.color.AppTestBase;
import hct.color.pay.listener.BillingListener;
import hct.color.pay.model.ProductDetailsResult;
import hct.color.pay.model.PurchaseResult;
import hct.color.pay.model.PurchaseUpdate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BillingTest extends AppTestBase {

    /**
     * Products in the JSON form that queryProducts takes. queryProductsSendsThePriceList expects
     * only coins and vip back, in that order, so no_kind, which has no consumable value, gets no
     * price entry.
     */
    private static final String PRODUCTS = "[{\"productId\":\"coins\",\"consumable\":\"1\"},"
            + "{\"productId\":\"vip\",\"consumable\":\"2\"},{\"productId\":\"no_kind\"}]";

    /**
     * Runs before the activity starts, so the billing client already knows these products when the
     * SDK first connects.
     */
    @Override
    protected void beforeLaunch() {
        // Prices are in micro-units: 990000 becomes the 0.99 USD revenue that
        // paidPurchaseIsReportedAndConsumed checks.
        BillingClient.addProduct("coins", BillingClient.ProductType.INAPP, "$0.99", 990000, "USD");
        BillingClient.addProduct("vip", BillingClient.ProductType.SUBS, "$4.99", 4990000, "USD");
        BillingClient.addProduct("no_kind", BillingClient.ProductType.INAPP, "$1.99", 1990000, "USD");
    }

    /**
     * Records what BillingManager reports, for the cases the controller can't reach.
     */
    private static class Recorder implements BillingListener {
        /**
         * Holds one status name per onPurchaseResult call, so a test can compare the whole
         * sequence as one toString.
         */
        final List<String> results = new ArrayList<>();
        /**
         * The last details result delivered; it stays null until the manager has connected and
         * answered a query.
         */
        ProductDetailsResult details;

        @Override
        public void onSubsQueried(PurchaseResult result) {
        }

        @Override
        public void onPurchaseResult(PurchaseUpdate update, String errorMessage) {
            results.add(update.status.toString());
        }

        @Override
        public void onProductDetails(ProductDetailsResult result) {
            details = result;
        }
    }

    /**
     * Covers calls made before the connection completes: launchPurchase fails at once with
     * Failed_ClientNotValid, but querySkuDetails is held back and answered only after the main
     * looper runs.
     */
    @Test
    public void queriesBeforeTheConnectionAreReplayed() {
        Recorder recorder = new Recorder();
        BillingManager manager = new BillingManager();
        manager.init(activity, recorder);
        assertFalse(manager.isConnected());
        manager.launchPurchase("coins", activity);
        assertEquals("[Failed_ClientNotValid]", recorder.results.toString());
        List<String> inApp = new ArrayList<>();
        inApp.add("coins");
        List<String> subs = new ArrayList<>();
        subs.add("vip");
        manager.querySkuDetails(inApp, subs);
        assertNull(recorder.details);

        // Draining the main looper lets the pending connection finish; the held query then runs
        // and returns details for both coins and vip.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isConnected());
        assertEquals(2, recorder.details.productDetails.size());
    }

    @Test
    public void queryProductsSendsThePriceList() throws Exception {
        sdk.getBillingController().queryProducts(PRODUCTS);
        // The OnIapPrice payload is a JSON array with one price and sku entry per priced product,
        // in the order they were listed.
        JSONArray prices = new JSONArray(awaitUnity("OnIapPrice"));
        assertEquals(2, prices.length());
        assertEquals("$0.99", prices.getJSONObject(0).getString("price"));
        assertEquals("coins", prices.getJSONObject(0).getString("sku"));
        assertEquals("vip", prices.getJSONObject(1).getString("sku"));
    }

    @Test
    public void badProductJsonKeepsWhatWasRead() throws Exception {
        // The trailing 7 is not an object, but the two entries before it still produce two prices
        // rather than none.
        sdk.getBillingController().queryProducts("[{\"productId\":\"vip\",\"consumable\":\"2\"},"
                + "{\"productId\":\"coins\",\"consumable\":\"1\"}, 7]");
        assertEquals(2, new JSONArray(awaitUnity("OnIapPrice")).length());
    }

    @Test
    public void queryPurchasesWithNothingOwnedSaysEmpty() throws Exception {
        sdk.getBillingController().queryPurchases(activity);
        assertEquals("empty", awaitUnity("OnQuerySubsProductsFinish"));
        // unity() lists every message sent so far; with nothing owned, no PaySuc message appears
        // at all.
        assertFalse(unity().toString().contains("PaySuc"));
    }

    @Test
    public void ownedUnrewardedPurchasesAreReported() throws Exception {
        sdk.getBillingController().queryProducts(PRODUCTS);
        awaitUnity("OnIapPrice");
        // An owned vip purchase that is not yet rewarded is reported twice: its SKU in
        // OnQuerySubsProductsFinish and its original JSON in PaySuc.
        Purchase vip = BillingClient.addOwnedPurchase("vip");
        sdk.getBillingController().queryPurchases(activity);
        assertEquals("vip", awaitUnity("OnQuerySubsProductsFinish"));
        assertEquals(vip.getOriginalJson(), awaitUnity("PaySuc"));
    }

    @Test
    public void unknownOrCanceledPurchasesFail() throws Exception {
        // With no details yet for coins, the launch fails. After queryProducts it reaches the
        // billing flow, which ends canceled with an empty payload and tracks no Adjust event
        // unless setNextPurchasePaid was called.
        sdk.getBillingController().launchPurchase("coins", activity);
        assertEquals("Failed_SkuDetailIsNull", awaitUnity("PayFailed"));

        sdk.getBillingController().queryProducts(PRODUCTS);
        awaitUnity("OnIapPrice");
        sdk.getBillingController().launchPurchase("coins", activity);
        assertEquals("", awaitUnity("PayCanceled"));
        assertTrue(Adjust.getTrackedEvents().isEmpty());
    }

    @Test
    public void paidPurchaseIsReportedAndConsumed() throws Exception {
        sdk.getBillingController().queryProducts(PRODUCTS);
        awaitUnity("OnIapPrice");
        BillingClient.setNextPurchasePaid(true);
        sdk.getBillingController().launchPurchase("coins", activity);

        JSONObject purchase = new JSONObject(awaitUnity("PaySuc"));
        assertEquals("coins", purchase.getString("productId"));
        // The first Adjust event carries the revenue: 990000 micros becomes 0.99 in USD, with the
        // purchase's orderId as its order id.
        AdjustEvent revenue = Adjust.getTrackedEvents().get(0);
        assertEquals(0.99, revenue.getRevenue(), 1e-6);
        assertEquals("USD", revenue.getCurrency());
        assertEquals(purchase.getString("orderId"), revenue.getOrderId());

        // coins is consumable, so once it has been consumed nothing is owned and the query reports
        // empty.
        sdk.getBillingController().queryPurchases(activity);
        assertEquals("empty", awaitUnity("OnQuerySubsProductsFinish"));
    }

    @Test
    public void createOrderMarksThePurchaseRewardedAcrossRestarts() throws Exception {
        sdk.getBillingController().queryProducts(PRODUCTS);
        awaitUnity("OnIapPrice");
        BillingClient.setNextPurchasePaid(true);
        sdk.getBillingController().launchPurchase("vip", activity);
        String json = awaitUnity("PaySuc");
        // createOrder takes the PaySuc JSON and marks that purchase as rewarded.
        sdk.getBillingController().createOrder(json);

        JSONObject purchase = new JSONObject(json);
        // A reward key is the product id, an underscore and the purchaseTime from the purchase
        // JSON, for example vip_ followed by that number.
        String key = "vip_" + purchase.getLong("purchaseTime");
        // The record is written to hctpl.t in the parent of the files directory, and a fresh
        // RewardRecord loads it back from there.
        assertTrue(new File(activity.getFilesDir().getParent(), "hctpl.t").exists());
        RewardRecord record = new RewardRecord();
        record.load(activity);
        assertTrue(record.isRewarded(key));

        // A new controller on the same activity acts as an app restart and reads its rewards only
        // from the saved record.
        BillingController restarted = new BillingController();
        restarted.init(activity);
        restarted.queryProducts(PRODUCTS);
        awaitUnity("OnIapPrice");
        // Notes the message count now, so only messages sent after the new query are checked for
        // PaySuc.
        int paySuc = unity().size();
        restarted.queryPurchases(activity);
        // vip is still owned, so its SKU is reported again, but because it is rewarded it produces
        // no PaySuc.
        assertEquals("vip", awaitUnity("OnQuerySubsProductsFinish"));
        for (String message : unity().subList(paySuc, unity().size())) {
            assertFalse(message, message.startsWith("PaySuc"));
        }
    }
}
