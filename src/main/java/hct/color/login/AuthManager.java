/*
 * Signs a player in with Facebook or Google and exchanges the resulting token for a Firebase
 * credential. The Firebase result, handled in onComplete, stores the uid in preferences and
 * reports Login_Success or Login_Failed to the listener saved by login. The host activity must
 * forward onActivityResult here: request code 94101 carries Google's result, and any other code
 * goes to the Facebook callback manager. Player id and nickname live in fields mirrored to the uID
 * and uNickName preferences. The string "empty" written by logout marks them as signed out for
 * login and getUserInfo.
 */
package hct.color.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import hct.color.SDKManager;
import hct.color.module.prefs.PrefsHelper;
import hct.color.common.util.ResourceUtils;
import hct.color.log.Logger;

import java.util.Arrays;

public class AuthManager implements FacebookCallback<LoginResult>, OnCompleteListener<AuthResult> {

    /**
     * Null only if the constructor failed before getting the Firebase instance. login and
     * firebaseSignIn check for this.
     */
    private FirebaseAuth firebaseAuth;
    private FirebaseUser firebaseUser;

    /**
     * Created on the first Facebook login and registered with LoginManager only that once.
     */
    private CallbackManager callbackManager;
    private GoogleSignInClient googleClient;
    /**
     * Receives the outcome of the current attempt. It is replaced on each login call that is not a
     * repeat, and logout leaves it in place.
     */
    private LoginListener listener;

    /**
     * Loaded from preferences, set after Firebase sign-in, or set to "empty" by logout.
     */
    private String uid;
    private String nickname;

    /**
     * Starts the asynchronous Firebase sign-in with this object as completion listener, so the
     * result lands in onComplete. A missing Firebase instance or credential fails at once, but
     * this is reported only when a listener is set.
     */
    private void firebaseSignIn(AuthCredential credential){

        if(firebaseAuth == null || credential == null){
            if(listener != null){
                listener.onLoginResult(LoginListener.LoginStatus.Login_Failed);
                Logger.logError("login firebase failed, credential is null");
            }
            return;
        }

        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this);
    }

    /**
     * Either value may be empty before the first login.
     */
    private void loadUserInfo(Activity context) throws Exception {

        uid = PrefsHelper.getPreference(context, "uID");
        nickname = PrefsHelper.getPreference(context, "uNickName");
    }

    /**
     * Asks only for public_profile. The result returns through onActivityResult to onSuccess,
     * onCancel or onError.
     */
    private void loginFacebook(Activity context){

        if(callbackManager == null){
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, this);
        }

        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile"));
    }

    private void loginGoogle(Activity context){
        if(googleClient != null){
            Intent signInIntent = googleClient.getSignInIntent();
            // onActivityResult matches 94101 to route this result to handleGoogleResult.
            context.startActivityForResult(signInIntent, 94101);
        }
        else if(listener != null){
            listener.onLoginResult(LoginListener.LoginStatus.Login_Failed);
            Logger.logError("login google failed, google client is null");
        }
    }

    /**
     * Turns the Google sign-in intent into an ID token and then a Firebase credential. Each
     * failing step sets error, and a non-empty error reports Login_Failed. On the success path
     * error stays empty, and the outcome comes later from onComplete. A cancelled Google sign-in
     * surfaces as an ApiException, so it is reported as Login_Failed, not Login_Cancel.
     */
    private void handleGoogleResult(Intent data){

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        String error = "";
        try{
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if(account == null){
                error = "google account is null";
            }
            else{
                String token = account.getIdToken();
                if(TextUtils.isEmpty(token)){
                    error = "google id token is null";
                }
                else{

                    // The display name is saved before Firebase sign-in finishes, so it persists
                    // even if that sign-in then fails.
                    String name = account.getDisplayName();
                    if(!TextUtils.isEmpty(name)){
                        nickname = name;
                        PrefsHelper.putPreference(SDKManager.getInstance().UnityActivity(), "uNickName", nickname);
                    }

                    // Only the ID token is passed; the access-token argument is null.
                    AuthCredential credential = GoogleAuthProvider.getCredential(token, null);
                    if(credential == null){
                        error = "google credential is null";
                    }
                    else{
                        firebaseSignIn(credential);
                    }
                }
            }
        } catch (ApiException e){
            error = e.getMessage();
        }

        if(listener != null && !TextUtils.isEmpty(error)){
            listener.onLoginResult(LoginListener.LoginStatus.Login_Failed);
            Logger.logError(error);
        }
    }

    /**
     * requestIdToken is needed for getIdToken to return a token that Firebase can accept. Stored
     * user info is loaded first. Any later exception, such as a missing "default_web_client_id"
     * resource, is logged and leaves the remaining fields null; Google login then fails at once.
     */
    public AuthManager(Activity context){

        try{
            if(firebaseAuth == null){

                loadUserInfo(context);
                firebaseAuth = FirebaseAuth.getInstance();

                if(googleClient == null){
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(context.getString(ResourceUtils.getStringId(context, "default_web_client_id")))
                            .requestEmail()
                            .build();
                    googleClient = GoogleSignIn.getClient(context, gso);
                }
            }
        }
        catch (Exception e){
            Logger.logError("auth manager init failed, msg = " + e.getMessage());
        }
    }

    /**
     * Prefers the stored uid, falls back to Firebase's current user, and returns null when neither
     * gives a usable id. For example, after logout uid is "empty" and Firebase is signed out, so
     * the result is null. With uid "u1" and nickname "p1", the result is
     * {"PlayerID":"u1","Name":"p1"}.
     */
    public JSONObject getUserInfo() throws Exception {

        String playerId = uid;
        if(!TextUtils.isEmpty(uid) && !uid.equals("empty")){
            // stored id is valid
        }
        else if(firebaseAuth != null && firebaseAuth.getCurrentUser() != null){

            String currentUid = firebaseAuth.getCurrentUser().getUid();
            if(TextUtils.isEmpty(currentUid) || currentUid.equals("empty")){
                return null;
            }
            playerId = currentUid;
        }
        else{

            return null;
        }

        JSONObject object = new JSONObject();
        object.put("PlayerID", playerId);
        if(!TextUtils.isEmpty(nickname)){
            object.put("Name", nickname);
        }

        return object;
    }

    /**
     * When the user is already signed in, the listener gets Login_Repeat and is not stored for
     * later callbacks. Without firebaseAuth the sign-in itself reports Login_Failed.
     */
    public void login(Activity context, LoginProvider provider, LoginListener loginListener){

        // Either a usable stored uid or a live Firebase user counts as signed in.
        if((!TextUtils.isEmpty(uid) && !uid.equals("empty")) || (firebaseAuth != null && firebaseAuth.getCurrentUser() != null)){
            Logger.logError("already login");
            if(loginListener != null){
                loginListener.onLoginResult(LoginListener.LoginStatus.Login_Repeat);
            }
        }
        else{

            listener = loginListener;
            if(provider == LoginProvider.Facebook){
                loginFacebook(context);
            }
            else if(provider == LoginProvider.Google){
                loginGoogle(context);
            }
        }
    }

    /**
     * Writes the "empty" sentinel to the fields and preferences instead of clearing them. It then
     * signs out of Firebase, Facebook and, if one was created, the Google client.
     */
    public void logout(Activity context){

        uid = "empty";
        nickname = "empty";

        PrefsHelper.putPreference(context, "uID", uid);
        PrefsHelper.putPreference(context, "uNickName", nickname);

        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        if(googleClient != null){
            googleClient.signOut();
        }
    }

    /**
     * Google's code is checked first. All other codes reach Facebook only after a Facebook login
     * has created callbackManager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        if(requestCode == 94101){
            handleGoogleResult(data);
        }
        else if(callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Takes the nickname from the Facebook profile when it can, then signs in to Firebase with the
     * Facebook access token. If the profile is already cached, sign-in starts right away;
     * otherwise a ProfileTracker waits for the profile. The final log line runs before any
     * Firebase sign-in has finished.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {

        Profile profile = Profile.getCurrentProfile();
        if(profile != null){

            String name = profile.getName();
            if(!TextUtils.isEmpty(name)){

                nickname = name;
                PrefsHelper.putPreference(SDKManager.getInstance().UnityActivity(), "uNickName", nickname);
            }

            AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
            firebaseSignIn(credential);
        }
        else{

            // Firebase sign-in runs on each change notification this tracker receives. Tracking
            // stops only once a non-null profile arrives.
            new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

                    if(currentProfile != null){

                        String name = currentProfile.getName();
                        if(!TextUtils.isEmpty(name)){

                            nickname = name;
                            PrefsHelper.putPreference(SDKManager.getInstance().UnityActivity(), "uNickName", nickname);
                        }

                        stopTracking();
                    }

                    AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
                    firebaseSignIn(credential);
                }
            };
        }

        Logger.logError("login facebook success");
    }

    @Override
    public void onCancel() {
        Logger.logError("login facebook cancel");
        if(listener != null){
            listener.onLoginResult(LoginListener.LoginStatus.Login_Cancel);
        }
    }

    @Override
    public void onError(@NonNull FacebookException e) {

        Logger.logError("login facebook error: " + e.getMessage());
        if(listener != null){
            listener.onLoginResult(LoginListener.LoginStatus.Login_Failed);
        }
    }

    /**
     * On success, the Firebase uid becomes the stored player id and the uID preference before the
     * listener hears Login_Success. The listener is the one saved by the latest login call that
     * was not a repeat.
     */
    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {

        if(task.isSuccessful()){
            firebaseUser = firebaseAuth.getCurrentUser();
            uid = firebaseUser.getUid();
            PrefsHelper.putPreference(SDKManager.getInstance().UnityActivity(), "uID", uid);
            listener.onLoginResult(LoginListener.LoginStatus.Login_Success);
            Logger.logError(String.format("login firebase success, uId= %s, nickName= %s", uid, nickname));
        }
        else{
            listener.onLoginResult(LoginListener.LoginStatus.Login_Failed);
            Logger.logError(task.getException().getMessage());
        }
    }

    // 登陆类型
    public enum LoginProvider{
        Google,
        Facebook
    }
}
