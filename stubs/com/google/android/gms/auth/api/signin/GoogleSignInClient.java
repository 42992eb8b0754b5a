// Stand-in for Google Sign-In's GoogleSignInClient: builds the intent that opens the sign-in
// screen, and signs out by forgetting the last account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.setPackage("com.google.android.gms");
        intent.putExtra("client_id", options.serverClientId);
        intent.putExtra("request_email", options.requestEmail);
        return intent;
    }

    public Task<Void> signOut() {
        Log.d(GoogleSignIn.TAG, "signOut");
        GoogleSignIn.lastAccount = null;
        return Tasks.forResult(null);
    }
}
