/*
 * Launches the Unity player and ties the native side to its lifecycle. onCreate runs SDKManager
 * init before the push handling of the launch intent, later intents get the same push handling,
 * and sign-in and permission results go to the auth manager and MediaSaver.
 */
package hct.color;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import hct.color.media.MediaSaver;
import hct.color.push.PushExtras;

/**
 * The launcher activity: the Unity player, with the native side set going and the results it
 * waits for handed on.
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKManager.getInstance().init(this);
        PushExtras.handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the launch
        // one.
        setIntent(intent);
        PushExtras.handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The auth manager exists only after init in onCreate; before that getAuthManager returns
        // null.
        SDKManager.getInstance().getAuthManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MediaSaver.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
