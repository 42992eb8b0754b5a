// Stand-in for the Facebook SDK's LoginManager: starts the login screen for result (request code
// 64206) and turns its result intent ("access_token", "name", "error") into callback calls.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static final String TAG = "FacebookLogin";
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManager.Registry)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManager.Registry) callbackManager).register(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d(TAG, "logInWithReadPermissions " + permissions);
        // The Facebook SDK opens its own login activity or browser tab, but this stub sends an
        // intent kept to the app's own package, so something in the app must answer with a result
        // intent.
        Intent intent = new Intent("com.facebook.login.LOGIN");
        intent.setPackage(activity.getPackageName());
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode != Activity.RESULT_OK || token == null || token.isEmpty()) {
            callback.onError(new FacebookException("Login result has no access token (result code " + resultCode + ")"));
            return;
        }
        AccessToken accessToken = new AccessToken(token);
        AccessToken.setCurrentAccessToken(accessToken);
        // The Facebook SDK fetches the profile over the Graph API after login, but here it comes
        // only from the result's name extra.
        String name = data.getStringExtra("name");
        if (name != null) {
            // The profile id is derived from the token so the same login gives the same id.
            String id = UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString();
            Profile.setCurrentProfile(new Profile(id, name));
        }
        callback.onSuccess(new LoginResult(accessToken));
    }

    // Test hook: the result intent the login screen returns (name may be null: no profile yet).
    public static Intent resultIntent(String accessToken, String name) {
        Intent data = new Intent();
        data.putExtra("access_token", accessToken);
        if (name != null) {
            data.putExtra("name", name);
        }
        return data;
    }
}
