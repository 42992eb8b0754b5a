/*
 * Entry points for setting wallpapers: a video path is passed to LiveWallpaperService, and a
 * base64 image is decoded, fitted to the desired wallpaper size and set as a static bitmap.
 */
package hct.color.android.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import hct.color.media.MediaSaver;

import java.io.IOException;

public class WallpaperSetter {
    public static void setLiveWallpaper(String videoPath, Activity activity) {
        LiveWallpaperService.applyLiveWallpaper(activity, videoPath);
    }

    public static boolean setStaticWallpaper(String base64Image, Activity activity) {
        DisplayMetrics desiredMetrics = WallpaperBitmapUtils.getDesiredMetrics(activity);
        Bitmap bitmap = MediaSaver.decodeBase64Bitmap(base64Image);
        if (bitmap != null) {
            Bitmap wallpaperBitmap = WallpaperBitmapUtils.cropToScreen(bitmap, desiredMetrics);
            if (wallpaperBitmap != null) {
                WallpaperManager wpm = WallpaperManager.getInstance(activity);
                try {
                    wpm.setBitmap(wallpaperBitmap);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // false covers a failed decode, a null crop result and an IOException from setBitmap, so
        // true is returned only after setBitmap completes.
        return false;
    }
}
