/*
 * Checks the state after a single launch of MainActivity. The Unity activity is set and init has
 * finished, the analytics SDK has logged a new session, ad consent is done and the ad SDK is
 * initialised, Adjust has a config, and an auth manager exists.
 */
package hct.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launchSetsTheNativeSideGoing() {
        assertEquals(activity, UnityPlayer.currentActivity);
        assertTrue(SDKManager.UnityInitFlag);
        assertTrue(thinkingData().getTrackedEvents().contains("new_session"));
        assertTrue(sdk.getAdManager().isConsentDone());
        assertTrue(AppLovinSdk.getInstance(activity).isInitialized());
        assertNotNull(Adjust.getConfig());
        assertNotNull(sdk.getAuthManager());
    }
}
