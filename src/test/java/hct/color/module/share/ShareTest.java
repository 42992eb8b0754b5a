/*
 * Tests ShareHelper's image and video sharing through the chooser it starts for a result. With the
 * permission held, a share goes straight to the chooser. Without it, the helper starts a
 * permission request with code 9111 and opens the chooser only after a grant, while a denial is
 * reported to Unity. An empty or null path does nothing at all.
 */
package hct.color.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import hct.color.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

public class ShareTest extends AppTestBase {

    /**
     * Writes JPEG bytes whatever the name, so the shared video file holds image data too.
     */
    private String file(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg());
        }
        return file.getPath();
    }

    private Intent sharedContent(int requestCode, String type) {
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.toString().startsWith("content://media/"));
        return send;
    }

    private void answerPermission(int result) {
        // Calls the activity's permission callback directly, with the request code the helper
        // used.
        activity.onRequestPermissionsResult(9111, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{result});
    }

    @Test
    public void imageAndVideoGoToTheShareChooser() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ShareHelper.shareImage(activity, file("shot.jpg"));
        sharedContent(791, "image/*");
        ShareHelper.shareVideo(activity, file("clip.mp4"));
        sharedContent(792, "video/*");
        assertTrue(unity().isEmpty());
    }

    @Test
    public void shareWaitsForThePermissionGrant() throws Exception {
        ShareHelper.shareImage(activity, file("shot.jpg"));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9111, request.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        // Only the permission request has started; the chooser waits for the grant.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        sharedContent(791, "image/*");
    }

    @Test
    public void deniedSharesAreReported() throws Exception {
        ShareHelper.shareImage(activity, file("shot.jpg"));
        answerPermission(PackageManager.PERMISSION_DENIED);
        // A denied image share reports 2, and a denied video share reports an empty payload under
        // its own message.
        assertEquals("2", awaitUnity("OnSharePictureResult"));

        ShareHelper.shareVideo(activity, file("clip.mp4"));
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals("", awaitUnity("OnShareVideoResult"));
    }

    @Test
    public void anEmptyPathSharesNothing() {
        ShareHelper.shareImage(activity, "");
        ShareHelper.shareVideo(activity, null);
        // Empty or null paths return before any permission request or chooser.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(unity().isEmpty());
    }
}
