/*
 * Tests DeviceUtil, reached through the SDK's module holder, against device state set on
 * Robolectric shadows: package metadata, memory and storage stats, settings, permissions,
 * signatures, install source and the content resolver. Album saves report their result as a Unity
 * message and write a MediaStore insert whose values the tests read back. When the storage
 * permission is missing, a save first requests it; on a grant it runs the save asked for last, and
 * on a denial it reports -1.
 */
package hct.color.module.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import hct.color.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class DeviceTest extends AppTestBase {

    private DeviceUtil device() {
        return sdk.getModuleHolder().getDeviceUtil();
    }

    private PackageInfo packageInfo() {
        // The package manager's own mutable PackageInfo, so changes to its metadata and signatures
        // are seen by later lookups.
        return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
    }

    private void grantStorage() {
        // READ_MEDIA_IMAGES is the permission that the save and permission checks below depend on.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private ContentValuesCheck lastInsert() {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Only the most recent insert is checked; earlier inserts in the same test are ignored.
        return new ContentValuesCheck(resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1));
    }

    /**
     * Reads single columns of one recorded insert as strings.
     */
    private static class ContentValuesCheck {
        final ShadowContentResolver.InsertStatement statement;

        ContentValuesCheck(ShadowContentResolver.InsertStatement statement) {
            this.statement = statement;
        }

        String get(String key) {
            return statement.getContentValues().getAsString(key);
        }
    }

    @Test
    public void deviceFactsComeFromTheSystem() {
        // With no channel metadata the channel reads as empty; once the application metadata holds
        // channel, that value is returned.
        assertEquals("empty", device().getChannel(activity));
        packageInfo().applicationInfo.metaData = new Bundle();
        packageInfo().applicationInfo.metaData.putString("channel", "store_a");
        assertEquals("store_a", device().getChannel(activity));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(123456, device().getAvailableMemory(activity));
        // 10 blocks are registered as available, and the expected result is 10 × 4096, so
        // available storage is the available blocks times a 4096-byte block size.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        assertEquals(10L * 4096, device().getAvailableStorage());
        assertEquals(Build.VERSION.RELEASE, device().getSystemVersion());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", device().getAndroidId(activity));
        assertEquals(-1, device().getCacheSize(activity));
    }

    @Test
    public void permissionsAreReadFromTheDevice() {
        // Both checks deny before the grant. After it, code 9111 reports granted while code 1
        // still reports denied, so the result depends on the code passed.
        assertFalse(device().isAllowed(activity));
        assertEquals(PackageManager.PERMISSION_DENIED, device().checkPermissionState(activity, 9111));
        grantStorage();
        assertTrue(device().isAllowed(activity));
        assertTrue(device().hasPermission(activity, Manifest.permission.READ_MEDIA_IMAGES));
        assertEquals(PackageManager.PERMISSION_GRANTED, device().checkPermissionState(activity, 9111));
        assertEquals(PackageManager.PERMISSION_DENIED, device().checkPermissionState(activity, 1));
    }

    @Test
    public void releaseBuildsGiveSignatureAndStoreInstall() {
        packageInfo().signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // A release build returns this fixed signature string and counts as installed only with a
        // store install source; once the app is debuggable, the signature is empty and installed
        // is false.
        assertEquals("7037807198C22A7D2B0807371D763779A84FDFCF", device().getSignature(activity));
        assertFalse(device().isInstalled(activity));
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), "com.android.vending", "com.android.vending");
        assertTrue(device().isInstalled(activity));

        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("", device().getSignature(activity));
        assertFalse(device().isInstalled(activity));
    }

    @Test
    public void emailToastStoreAndKeyCalls() {
        // The email intent travels inside a chooser, with the address as a one-element array and
        // the subject as an extra.
        device().sendEmail(activity, "help@example.com", "Hi", "Body");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"help@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));

        device().showToast(activity, "tip", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // With activity checks off, the market link starts. Once checkActivities is on, only the
        // web store page registered here resolves, and openStore starts that page instead.
        device().openStore(activity);
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        device().openStore(activity);
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());

        // checkKey compares a named value with the given string: the matching value is true, any
        // other value is false, and an unknown key is false.
        assertTrue(device().checkKey("adjust_token", "YOUR_ADJUST_APP_TOKEN"));
        assertFalse(device().checkKey("adjust_token", "other"));
        assertFalse(device().checkKey("no_such_key", ""));
    }

    @Test
    public void imageIsSavedToTheAlbumUnderTheAppName() throws Exception {
        grantStorage();
        // With the permission held, the save reports 0 and inserts a JPEG under Pictures, in a
        // folder named after the app.
        device().saveImageToAlbum(activity, jpeg());
        assertEquals("0", awaitUnity("OnSaveToPhotoAlbumResultMessage"));
        assertEquals("Pictures/Unity Native", lastInsert().get(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/jpeg", lastInsert().get(MediaStore.MediaColumns.MIME_TYPE));
    }

    /**
     * Native graphics decode bitmaps for real, so three arbitrary bytes fail to decode; the save
     * reports 1 and inserts nothing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bytesThatAreNoImageFailWithoutAnAlbumEntry() throws Exception {
        grantStorage();
        device().saveImageToAlbum(activity, new byte[]{1, 2, 3});
        assertEquals("1", awaitUnity("OnSaveToPhotoAlbumResultMessage"));
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void saveWaitsForThePermissionAndReplaysAfterTheGrant() throws Exception {
        // Without the permission the save requests it with code 9111 and sends no message; the
        // grant callback then replays the held image save.
        device().saveImageToAlbum(activity, jpeg());
        assertEquals(9111, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(unity().isEmpty());

        grantStorage();
        activity.onRequestPermissionsResult(9111, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("0", awaitUnity("OnSaveToPhotoAlbumResultMessage"));
    }

    /**
     * Answers the pending permission request as the system does, which also ends the request.
     */
    private void answerPermission(int result) {
        // The request shows up as an activity started for a result, so the answer carries names
        // and results in the platform's request-permissions extras.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_MEDIA_IMAGES})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void deniedSaveIsReported() throws Exception {
        device().saveImageToAlbum(activity, jpeg());
        answerPermission(PackageManager.PERMISSION_DENIED);
        // A denial reports -1 for the image save.
        assertEquals("-1", awaitUnity("OnSaveToPhotoAlbumResultMessage"));

        // The video asked for next is what a grant saves, not the denied image.
        device().saveVideoToAlbum(activity, video().getPath());
        grantStorage();
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals("", awaitUnity("OnSaveVideoToAlbumResultMessage"));
        assertEquals("Movies/Unity Native", lastInsert().get(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    private File video() throws Exception {
        File video = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 4096 zero bytes are enough content to copy; the tests check only the result message
            // and the insert path.
            out.write(new byte[4096]);
        }
        return video;
    }

    @Test
    public void videoIsSavedToTheAlbumAndAnEmptyPathFails() throws Exception {
        grantStorage();
        device().saveVideoToAlbum(activity, video().getPath());
        // A video save reports an empty message on success and is inserted under Movies; an empty
        // path reports 2.
        assertEquals("", awaitUnity("OnSaveVideoToAlbumResultMessage"));
        assertEquals("Movies/Unity Native", lastInsert().get(MediaStore.MediaColumns.RELATIVE_PATH));

        device().saveVideoToAlbum(activity, "");
        assertEquals("2", awaitUnity("OnSaveVideoToAlbumResultMessage"));
    }
}
