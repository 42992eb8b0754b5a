/*
 * Saves images passed as bytes and video files passed as a path into the shared gallery, asking
 * for storage permission first when it is missing. Without permission, saveImageBytes and
 * saveVideo keep the request in static fields (callback, pendingBytes, pendingPath,
 * pendingActivity) and call requestStoragePermission. The host activity must forward its
 * permission result to onRequestPermissionsResult, which calls notifyResult to replay or drop the
 * kept save and passes the same code to ShareHelper. The state is static and single, so a new save
 * call replaces the previous caller's callback and pending data. From Android 10 both savers
 * insert through MediaStore; before that they write files directly and have them scanned.
 */
package hct.color.media;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import hct.color.module.share.ShareHelper;
import hct.color.common.util.AppUtil;
import hct.color.common.util.ResourceUtils;
import hct.color.core.media.callback.ResultCallback;
import hct.color.core.media.callback.SaveCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

/**
 * 保存文件类
 */
public class MediaSaver {

    /**
     * Set once a denial arrives while the system still reports that a rationale should be shown;
     * after that, each later denial without a rationale increments denyCount.
     */
    private static boolean rationaleShown = false;
    private static int denyCount = 0;
    /**
     * Callback of the most recent save call, used when notifyResult replays or reports a pending
     * save; set to null once a result has been delivered.
     */
    private static ResultCallback callback;

    /**
     * Image bytes waiting for permission; when this is null, notifyResult replays a video save
     * from pendingPath instead.
     */
    private static byte[] pendingBytes;
    private static String pendingPath;
    private static Activity pendingActivity;

    /**
     * Builds a package: URI from the activity's own package name so the system opens this app's
     * details screen; request code 0.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Opens the system internal storage settings with request code 0; nothing here handles its
     * result.
     */
    public static void openStorageSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Any exception, such as invalid Base64 input, is printed and null is returned; bytes that
     * decode but are not an image also give null from decodeByteArray.
     */
    public static Bitmap decodeBase64Bitmap(String base64String) {
        Bitmap bitmap = null;
        try {
            byte[] imageBytes = Base64.decode(base64String, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Clears pendingBytes only when decoding does not throw, so a replayed image save is not
     * replayed as an image again; a null array throws, is caught, returns null and leaves
     * pendingBytes set.
     */
    public static Bitmap decodeBitmap(byte[] byteArray) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            pendingBytes = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 1 means permission was granted, and the pending save is replayed with the stored callback.
     * Any other value, such as PERMISSION_DENIED (-1), goes to the callback unchanged and drops the
     * pending save.
     */
    public static void notifyResult(int result) {
        // onRequestPermissionsResult passes 1 on a grant, so the kept save runs again with the
        // kept activity.
        if (result == 1) {
            if (pendingBytes == null) {
                saveVideo(pendingPath, pendingActivity, callback);
            } else {
                saveImageBytes(pendingActivity, pendingBytes, callback);
            }
        } else {
            // pendingPath and callback are left as they are here.
            pendingBytes = null;
            pendingActivity = null;
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * 请求存储权限
     */
    public static void requestStoragePermission(Activity activity) {
        // From API 33 (TIRAMISU) this asks for READ_MEDIA_IMAGES, before that for
        // WRITE_EXTERNAL_STORAGE; both use request code 9111, the only code
        // onRequestPermissionsResult handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                    9111);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    9111);
        }
    }


    /**
     * Must be called from the host activity's own permission callback; a null activity returns
     * early and keeps the pending save, and request codes other than 9111 are ignored.
     */
    public static void onRequestPermissionsResult(Activity activity,
                                                  int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults) {
        if (activity == null) {
            return;
        }
        switch (requestCode) {
            case 9111:
                // An empty grantResults array, as when the request is interrupted, counts as not
                // granted.
                if ((grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    notifyResult(1);
                    // ShareHelper receives the same code as notifyResult in every branch below.
                    ShareHelper.handleShareResult(1);
                } else {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                            activity, Manifest.permission.READ_MEDIA_IMAGES);
                    // An explicit denial while a rationale should still be shown reports
                    // PERMISSION_DENIED and sets rationaleShown.
                    if (showRationale) {
                        if (grantResults.length > 0
                                && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            //用户拒绝
                            notifyResult(PackageManager.PERMISSION_DENIED);
                            ShareHelper.handleShareResult(PackageManager.PERMISSION_DENIED);
                            rationaleShown = true;
                        }
                    } else {
                        // Every path below reports PERMISSION_DENIED; rationaleShown only decides
                        // whether denyCount grows.
                        if (rationaleShown) {
                            denyCount++;
                            if (denyCount > 1) {
                                notifyResult(PackageManager.PERMISSION_DENIED);
                                ShareHelper.handleShareResult(PackageManager.PERMISSION_DENIED);
                            } else {
                                notifyResult(PackageManager.PERMISSION_DENIED);
                                ShareHelper.handleShareResult(PackageManager.PERMISSION_DENIED);
                            }
                        } else {
                            notifyResult(PackageManager.PERMISSION_DENIED);
                            ShareHelper.handleShareResult(PackageManager.PERMISSION_DENIED);
                        }
                    }
                }
                break;
        }
    }

    /**
     * On Android 10 and later this writes through MediaStore into Pictures/<app_name>. A null
     * insert Uri or output stream throws NullPointerException (an entry without a stream is
     * removed first), and IOException reaches the caller. Older versions
     * write the file directly and broadcast a media scan. They return false if the app folder
     * can't be created; mkdir makes only one level.
     */
    private static boolean saveBitmapToGallery(Activity act, Bitmap bitmap, @NonNull String name) throws IOException {
        // The app_name string, found by resource name, becomes the folder name on both branches.
        String appName = act.getResources().getString(ResourceUtils.getStringId(act, "app_name"));
        OutputStream fos;
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = act.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            String path = Environment.DIRECTORY_PICTURES + "/" + appName;
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
            // insert returns null if the row cannot be created; requireNonNull then throws
            // NullPointerException, which saveBitmapBytes catches.
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues);
            Objects.requireNonNull(imageUri);
            fos = resolver.openOutputStream(imageUri);
            if (fos == null) {
                resolver.delete(imageUri, null, null);
            }
        } else {
            String imagesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString() + "/" + appName;
            File file = new File(imagesDir);
            if (!file.exists()) {
                boolean success = file.mkdir();
                if (!success) {
                    return false;
                }
            }
            // The name already ends in ".jpg": saveBitmapBytes passes "12345.jpg".
            File imageFile = new File(imagesDir, name);
            fos = new FileOutputStream(imageFile);
            if (!imageFile.exists()) {
                result = false;
            }
            // The scan broadcast is sent before the JPEG bytes are written below.
            Uri uri = Uri.fromFile(imageFile);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            act.getApplicationContext().sendBroadcast(intent);
        }
        // Quality 100 is the highest JPEG setting. The stream is closed here on both branches, also
        // when the write fails.
        Objects.requireNonNull(fos);
        try {
            // The returned result reflects only the folder and file checks above, not the value
            // compress returns.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } finally {
            fos.close();
        }
        return result;
    }

    /**
     * Returns false for bytes that are not an image, on IOException and on a missing MediaStore
     * entry or stream. The file name is the current time in milliseconds plus ".jpg".
     */
    private static boolean saveBitmapBytes(Activity act, byte[] bytes) {
        boolean isSuccess = false;
        try {
            Bitmap bitmap = decodeBitmap(bytes);
            String name = System.currentTimeMillis() + ".jpg";
            // A null bitmap short-circuits, so nothing is written and the result is false.
            isSuccess = bitmap != null && saveBitmapToGallery(act, bitmap, name);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 保存图片
     */
    public static void saveImageBytes(Activity act, byte[] data, ResultCallback cb) {
        // Stored first so that a save replayed by notifyResult reports to this cb.
        callback = cb;
        if (act != null) {
            //存储权限
            if (AppUtil.hasStoragePermission(act)) {
                // With permission the save runs at once on the calling thread.
                boolean isSuccess = saveBitmapBytes(act, data);
                if (cb != null) {
                    // Here 0 means saved and 1 means failed; saveVideo reports 1 for saved and 0
                    // otherwise.
                    callback.onResult(isSuccess ? 0 : 1);
                    callback = null;
                }
            } else {
                MediaSaver.requestStoragePermission(act);
                // The permission request is asynchronous, so the bytes and activity are kept for
                // notifyResult to replay once the answer arrives.
                pendingBytes = data;
                pendingActivity = act;
            }
        } else {
            // A null activity reports 1, the failure code for images, at once.
            if (cb != null) {
                cb.onResult(1);
                callback = null;
            }
        }
    }


    /**
     * All pending state is recorded first so notifyResult(1) can repeat this call. With
     * permission, cb is called directly and must not be null; with a null activity nothing happens
     * and no callback is made.
     */
    public static void saveVideo(String path, Activity activity, ResultCallback cb) {
        callback = cb;
        pendingBytes = null;
        pendingPath = path;
        pendingActivity = activity;

        //存储权限
        if (activity != null && AppUtil.hasStoragePermission(activity)) {
            // A null or empty path reports 0, the failure code for videos, and clears the pending
            // state.
            if (path == null || path == "") {
                cb.onResult(0);
                pendingPath = null;
                callback = null;
                pendingActivity = null;
                return;
            }
            // From API 29 the file is copied into Movies/<app_name> through MediaStore in
            // 1024-byte chunks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                boolean isSuccess = true;
                String appName = activity.getResources().getString(ResourceUtils.getStringId(activity, "app_name"));
                ContentResolver resolver = activity.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME,
                        System.currentTimeMillis() + ".mp4");
                values.put(MediaStore.MediaColumns.MIME_TYPE,
                        "video/mp4");
                String relativePath = Environment.DIRECTORY_MOVIES + "/" + appName;
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        values);
                OutputStream out = null;
                FileInputStream fis = null;
                try {
                    Objects.requireNonNull(videoUri);
                    out = resolver.openOutputStream(videoUri);
                    fis = new FileInputStream(path);
                    if (out != null) {
                        byte[] bytes = new byte[1024];
                        int read;
                        // read returns -1 at the end of the file, which ends the copy.
                        while ((read = fis.read(bytes)) != -1) {
                            out.write(bytes, 0, read);
                        }
                        fis.close();
                        Objects.requireNonNull(out);
                        out.close();
                    } else {
                        isSuccess = false;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    isSuccess = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    isSuccess = false;
                } finally {
                    // On failure both streams are closed and the empty entry is removed.
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ignored) {
                    }
                    if (!isSuccess && videoUri != null) {
                        resolver.delete(videoUri, null, null);
                    }
                }
                // 1 is reported only when the entry exists and every step succeeded; otherwise 0.
                if (videoUri != null && videoUri.getPath() != "" && isSuccess) {
                    cb.onResult(1);
                    callback = null;
                } else {
                    cb.onResult(0);
                    callback = null;
                }
                pendingPath = null;
            } else {
                // Before API 29 the copy goes to a folder named after the app at the root of
                // external storage, not under Movies.
                File file = new File(path);
                if (file.exists()) {
                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + activity.getResources().getString(ResourceUtils.getStringId(activity, "app_name")) + File.separator;
                    File fileDir = new File(dir);
                    if (!fileDir.exists()) {
                        fileDir.mkdir();
                    }
                    File newFile = new File(dir + System.currentTimeMillis() + ".mp4");
                    // Success depends only on the boolean AppUtil.copyFile returns.
                    boolean isSuccess = AppUtil.copyFile(path, newFile.getPath());
                    if (isSuccess) {
                        // This caller's cb is told when the scan completes, even if a newer save
                        // has replaced the shared field by then.
                        MediaSaver.scanMediaFile(newFile, activity, result -> {
                            cb.onResult(1);
                            if (callback == cb) {
                                callback = null;
                            }
                        });
                    } else {
                        cb.onResult(0);
                        callback = null;
                    }
                } else {
                    cb.onResult(0);
                    callback = null;
                }
                pendingPath = null;
            }
        } else if (activity != null) {
            MediaSaver.requestStoragePermission(activity);
        }

    }

    /**
     * The callback receives 1 once the scanner finishes, whatever Uri it passes, including null
     * for a failed scan.
     */
    public static void scanMediaFile(final File file,
                                     final Context context,
                                     final SaveCallback callback) {
        String[] paths = new String[]{file.getAbsolutePath()};
        MediaScannerConnection.scanFile(context, paths, null,
                (path, uri) -> callback.onComplete(1));
    }
}
