// Stand-in for Google Sign-In's GoogleSignIn: hands out clients and reads the account back from
// the sign-in screen's activity result (extras "id", "id_token", "email", "display_name").
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String TAG = "GoogleSignIn";
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        Log.d(TAG, "getClient, server client id " + options.serverClientId);
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !(data.hasExtra("id") || data.hasExtra("id_token")
                || data.hasExtra("email") || data.hasExtra("display_name"))) {
            // No account in the result: the user backed out of the sign-in screen.
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra("id_token"), data.getStringExtra("display_name"));
        return Tasks.forResult(lastAccount);
    }

    // Test hook: the result intent the sign-in screen returns for a chosen account (null values are left out).
    public static Intent resultIntent(String idToken, String displayName, String email) {
        Intent data = new Intent();
        if (idToken != null) {
            data.putExtra("id_token", idToken);
        }
        if (displayName != null) {
            data.putExtra("display_name", displayName);
        }
        if (email != null) {
            data.putExtra("email", email);
        }
        return data;
    }
}
