// Stand-in for Firebase Auth: signs in offline with a provider credential. The uid is a name-based
// UUID of provider and token, so the same credential always gives the same user.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";
    private static FirebaseAuth instance;

    /**
     * Kept only in memory, so each new process starts signed out, unlike Firebase Auth, which
     * persists the signed-in user.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            Log.w(TAG, "signInWithCredential: empty " + credential.getProvider() + " token");
            return Tasks.forException(new IllegalArgumentException(
                    "The supplied " + credential.getProvider() + " credential has no token."));
        }
        // Offline: no server checks the token, unlike Firebase Auth, which verifies it with the
        // provider before assigning a uid.
        String key = credential.getProvider() + ":" + credential.token;
        String uid = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
        currentUser = new FirebaseUser(uid);
        Log.d(TAG, "signed in with " + credential.getProvider() + ", uid " + uid);
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        currentUser = null;
    }
}
