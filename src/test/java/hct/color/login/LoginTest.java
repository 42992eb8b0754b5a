/*
 * Drives AuthManager logins through the sign-in screen each provider opens, answering that screen
 * as the user would and collecting each reported LoginStatus. A successful login signs in to
 * Firebase, stores the Firebase uid and the display name in preferences under uID and uNickName,
 * and makes getUserInfo return them. Cancels and failures leave no Firebase user, and uID stays at
 * its empty default. A second login while signed in opens no screen and reports Login_Repeat, and
 * logout clears every provider's state.
 */
package hct.color.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import hct.color.AppTestBase;
import hct.color.module.prefs.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends AppTestBase {

    /**
     * Statuses in the order the login callback reported them; each test checks the whole sequence
     * as one string.
     */
    private final List<LoginListener.LoginStatus> results = new ArrayList<>();

    /**
     * Starts a login and returns the sign-in screen it opened, to answer it as the user would.
     */
    private ShadowActivity.IntentForResult login(AuthManager.LoginProvider provider) {
        // results::add is the callback, so every status the login reports lands in the list.
        sdk.getAuthManager().login(activity, provider, results::add);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void answer(ShadowActivity.IntentForResult screen, int resultCode, Intent data) {
        // Feeds the answer back through the activity's result path, matched to the screen by its
        // intent.
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
    }

    @Test
    public void googleLoginSignsInThroughFirebase() throws Exception {
        ShadowActivity.IntentForResult screen = login(AuthManager.LoginProvider.Google);
        assertEquals(94101, screen.requestCode);
        answer(screen, Activity.RESULT_OK, GoogleSignIn.resultIntent("google-token", "Tom", "tom@example.com"));

        assertEquals("[Login_Success]", results.toString());
        // The stored uID and the PlayerID are the Firebase user's uid, which shows that the Google
        // token was used to sign in to Firebase.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, PrefsHelper.getPreference(activity, "uID"));
        assertEquals("Tom", PrefsHelper.getPreference(activity, "uNickName"));
        JSONObject info = sdk.getAuthManager().getUserInfo();
        assertEquals(uid, info.getString("PlayerID"));
        assertEquals("Tom", info.getString("Name"));
    }

    @Test
    public void googleResultWithoutAccountOrTokenFails() {
        // A canceled screen fails, and so does an OK result without an id token; neither one signs
        // in.
        answer(login(AuthManager.LoginProvider.Google), Activity.RESULT_CANCELED, null);
        answer(login(AuthManager.LoginProvider.Google), Activity.RESULT_OK, GoogleSignIn.resultIntent(null, "Tom", null));
        assertEquals("[Login_Failed, Login_Failed]", results.toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("empty", PrefsHelper.getPreference(activity, "uID"));
    }

    @Test
    public void facebookLoginTakesTheProfileName() {
        ShadowActivity.IntentForResult screen = login(AuthManager.LoginProvider.Facebook);
        // Only the public_profile permission is requested.
        assertEquals("[public_profile]", screen.intent.getStringArrayListExtra("permissions").toString());
        answer(screen, Activity.RESULT_OK, LoginManager.resultIntent("fb-token", "Ann"));

        assertEquals("[Login_Success]", results.toString());
        assertEquals("Ann", PrefsHelper.getPreference(activity, "uNickName"));
    }

    @Test
    public void facebookLoginWaitsForAProfileWhenThereIsNoneYet() {
        // With no name in the result, the login neither succeeds nor fails yet; success is
        // reported only once a profile is set, and the profile's name is stored.
        answer(login(AuthManager.LoginProvider.Facebook), Activity.RESULT_OK, LoginManager.resultIntent("fb-token", null));
        assertTrue(results.isEmpty());

        Profile.setCurrentProfile(new Profile("42", "Bob"));
        assertEquals("[Login_Success]", results.toString());
        assertEquals("Bob", PrefsHelper.getPreference(activity, "uNickName"));
    }

    @Test
    public void facebookCancelAndErrorAreReported() {
        answer(login(AuthManager.LoginProvider.Facebook), Activity.RESULT_CANCELED, null);
        // An error extra on an OK result counts as a failure, not a cancel.
        answer(login(AuthManager.LoginProvider.Facebook), Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        assertEquals("[Login_Cancel, Login_Failed]", results.toString());
    }

    @Test
    public void repeatLoginStartsNoFlowAndLogoutClearsEverything() throws Exception {
        answer(login(AuthManager.LoginProvider.Google), Activity.RESULT_OK, GoogleSignIn.resultIntent("google-token", "Tom", null));
        // While signed in, a second login opens no screen, so the helper returns null, and
        // Login_Repeat is reported.
        assertNull(login(AuthManager.LoginProvider.Facebook));
        assertEquals("[Login_Success, Login_Repeat]", results.toString());

        // logout clears the preferences, the Firebase user, the Facebook token, the Google account
        // and the cached user info.
        sdk.getAuthManager().logout(activity);
        assertEquals("empty", PrefsHelper.getPreference(activity, "uID"));
        assertEquals("empty", PrefsHelper.getPreference(activity, "uNickName"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertNull(sdk.getAuthManager().getUserInfo());
    }
}
