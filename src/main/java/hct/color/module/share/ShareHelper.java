/*
 * Shares an image or video file through the system share sheet via Share2, copying the file into
 * MediaStore first on Android 10 and later. When permissions are missing, the publish methods
 * store the activity, MIME type and path in static fields and request storage permission.
 * handleShareResult later resumes the share from those fields. shareImage and shareVideo are the
 * entry points: they ignore empty URLs and turn exceptions into a "0" message to Unity. A share
 * that is not resumed is reported as "2" for images or "" otherwise.
 */
package hct.color.module.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import hct.color.SDKManager;
import hct.color.common.util.AppUtil;
import hct.color.log.Logger;
import hct.color.media.MediaSaver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class ShareHelper {

    /**
     * Static state linking a permission request to its later result; only filePath is ever
     * cleared, while pendingActivity and mimeType keep their last values.
     */
    private static Activity pendingActivity;
    private static String mimeType, filePath;

    public static void handleShareResult(int resultCode) {
        try {
            // Code 1 with a stored activity resumes the share; anything else counts as failure,
            // chosen by the last stored mimeType, so a null mimeType sends OnShareVideoResult with
            // "".
            if (resultCode == 1 && pendingActivity != null) {
                // A missing or empty type or path means there is nothing to resume.
                if (TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(filePath)) {
                    return;
                }

                if ("image/*".equals(mimeType)) {
                    // publishImage re-checks permissions; if they are still missing, it stores the
                    // same state and requests permission again.
                    publishImage(pendingActivity, filePath);
                } else if ("video/*".equals(mimeType)) {
                    publishVideo(pendingActivity, filePath);
                }
            } else {
                //发送分享图片失败
                if ("image/*".equals(mimeType)) {
                    SDKManager.getInstance().send2Unity("OnSharePictureResult", "2");
                }
                else {
                    SDKManager.getInstance().send2Unity("OnShareVideoResult", "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A resumed share that fails reports "0", as shareImage and shareVideo do.
            SDKManager.getInstance().send2Unity("image/*".equals(mimeType) ? "OnSharePictureResult" : "OnShareVideoResult", "0");
        }
    }

    public static void shareImage(Activity activity, String url) {
        // An empty URL returns silently, with no message sent to Unity.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            publishImage(activity, url);
            Logger.logError("share imgPath: " + url);
        } catch (Exception ex) {
            ex.printStackTrace();
            SDKManager.getInstance().send2Unity("OnSharePictureResult", "0");
        }
    }

    public static void publishImage(@Nullable Activity activity, @Nullable String imgPath) throws IOException {
        if (AppUtil.arePermissionsGranted(activity)) {
            Uri uri;

            // From Android 10 the file is copied into the shared Pictures collection through
            // MediaStore, and that content Uri is shared. Earlier versions pass the file to
            // FileUtil.getFileUri instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //>=29
                FileInputStream inputStream = new FileInputStream(imgPath);
                // decodeStream returns null for data it cannot decode; compress then throws
                // NullPointerException and takes the delete path below.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                ContentResolver contentResolver = activity.getContentResolver();
                ContentValues values = new ContentValues();
                // The name embeds the current millisecond count, so repeated shares get distinct
                // display names.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, String.format("share_%s.jpg", System.currentTimeMillis()));
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                // insert may return null; requireNonNull turns that into a NullPointerException,
                // which the caller's catch reports as "0".
                Objects.requireNonNull(imageUri);

                OutputStream outputStream = contentResolver.openOutputStream(imageUri);
                // The decoded bitmap is re-encoded as JPEG at quality 100, whatever format the
                // source file had. On failure the stream is closed and the empty entry removed.
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    Objects.requireNonNull(outputStream);
                } catch (RuntimeException e) {
                    contentResolver.delete(imageUri, null, null);
                    throw e;
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
                uri = imageUri;
            } else {
                //<29
                uri = FileUtil.getFileUri(activity, "image/*", new File(imgPath));
            }

            if (uri != null) {
                new Share2.Builder(activity)
                        .setContentType("image/*")
                        .setOnActivityResult(791)
                        .setShareFileUri(uri)
                        .setTitle("Share Image")
                        .build()
                        .shareBySystem();
            }

            // Clearing filePath makes a later handleShareResult(1) return early instead of sharing
            // the same file again.
            filePath = null;
        } else {
            // Stored so handleShareResult can retry after the permission prompt; a newer pending
            // request overwrites an older one.
            mimeType = "image/*";
            filePath = imgPath;
            pendingActivity = activity;
            MediaSaver.requestStoragePermission(activity);
        }
    }

    public static void publishVideo(@Nullable Activity activity, @Nullable String videoPath) throws IOException {
        if (AppUtil.arePermissionsGranted(activity)) {
            Uri uri;

            // Same MediaStore copy as for images, but the file's bytes are written unchanged as
            // video/mp4 into Movies, without any decoding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //>=29
                byte[] videoBytes = AppUtil.readBytes(new File(videoPath));

                ContentResolver contentResolver = activity.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, String.format("share_%s.mp4", System.currentTimeMillis()));
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);

                Uri videoUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                Objects.requireNonNull(videoUri);

                OutputStream outputStream = contentResolver.openOutputStream(videoUri);
                outputStream.write(videoBytes);
                Objects.requireNonNull(outputStream);
                outputStream.close();
                uri = videoUri;
            } else {
                // Before Android 10, the file itself is wrapped by FileUtil.getFileUri, and
                // nothing is copied into MediaStore.
                uri = FileUtil.getFileUri(activity, "video/*", new File(videoPath));
            }

            if (uri != null) {
                new Share2.Builder(activity)
                        .setContentType("video/*")
                        .setOnActivityResult(792)
                        .setShareFileUri(uri)
                        .setTitle("Share Video")
                        .build()
                        .shareBySystem();
            }

            // Cleared for the same reason as in publishImage: a later resume then finds no path
            // and returns.
            filePath = null;
        } else {
            mimeType = "video/*";
            filePath = videoPath;
            pendingActivity = activity;
            MediaSaver.requestStoragePermission(activity);
        }
    }

    public static void shareVideo(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            publishVideo(activity, url);
            Logger.logError("share imgPath: " + url);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception from publishVideo, such as an unreadable file or a null insert result,
            // becomes OnShareVideoResult "0".
            SDKManager.getInstance().send2Unity("OnShareVideoResult", "0");
        }
    }
}
