package hct.color;

import com.android.billingclient.api.BillingClient;

import hct.color.ads.AdManager;

import org.junit.Test;

/**
 * The README's start: MainActivity launched as the Unity player launches it, then the calls a game
 * makes when its first scene loads. Prints every message that reached the game. Not part of the
 * test run (no Test suffix).
 */
public class GameStartExample extends AppTestBase {

    @Override
    protected void beforeLaunch() {
        BillingClient.addProduct("coins_100", BillingClient.ProductType.INAPP, "$0.99", 990000, "USD");
        BillingClient.addProduct("vip_weekly", BillingClient.ProductType.SUBS, "$4.99", 4990000, "USD");
    }

    @Test
    public void start() throws Exception {
        sdk.getBillingController().queryProducts("[{\"productId\":\"coins_100\",\"consumable\":\"1\"},"
                + "{\"productId\":\"vip_weekly\",\"consumable\":\"2\"}]");
        awaitUnity("OnIapPrice");
        sdk.getBillingController().queryPurchases(activity);
        awaitUnity("OnQuerySubsProductsFinish");
        sdk.getAdManager().startAd(activity, "");
        sdk.getAdManager().handleRewardedAction(AdManager.AdAction.AD_OPEN);
        awaitUnity("onVideoComplete");
        sdk.getBillingController().launchPurchase("coins_100", activity);
        awaitUnity("PayCanceled");

        System.out.println("Native side started; the game was sent:");
        for (String message : unity()) {
            System.out.println("  UnitySendMessage SDKManager." + message);
        }
    }
}
