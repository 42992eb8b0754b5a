/*
 * Fits a bitmap to the wallpaper size the system asks for. It first scales the bitmap, keeping its
 * aspect ratio, so that it covers both target dimensions. It then cuts the overflow equally from
 * both ends of the axis that is too long. getDesiredMetrics supplies that target size.
 */
package hct.color.android.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

public class WallpaperBitmapUtils {

    public static Bitmap cropToScreen(Bitmap bitmap, DisplayMetrics desiredMetrics) {
        Bitmap scaledBitmap = scaleToFill(bitmap, desiredMetrics);
        return cropCenter(scaledBitmap, desiredMetrics);
    }

    private static Bitmap cropCenter(Bitmap bitmap, DisplayMetrics desiredMetrics) {
        final int bitmapHeight = bitmap.getHeight();
        final int bitmapWidth = bitmap.getWidth();

        final int desiredHeight = desiredMetrics.heightPixels;
        final int desiredWidth = desiredMetrics.widthPixels;

        // Continuing those examples, the 2400x2400 bitmap is cut from x = (2400 - 1080) / 2 = 660,
        // and the 1080x3240 one from y = (3240 - 2400) / 2 = 420. A width equal to the target
        // takes the vertical branch.
        if (bitmapWidth > desiredWidth) {
            return Bitmap.createBitmap(bitmap, (bitmapWidth - desiredWidth) / 2, 0, desiredWidth, desiredHeight);
        } else {
            return Bitmap.createBitmap(bitmap, 0, (bitmapHeight - desiredHeight) / 2, desiredWidth, desiredHeight);
        }
    }

    private static Bitmap scaleToFill(Bitmap bitmap, DisplayMetrics desiredMetrics) {
        final int desiredHeight = desiredMetrics.heightPixels;
        final int desiredWidth = desiredMetrics.widthPixels;

        final double bitmapRatio = bitmap.getHeight() / (double) bitmap.getWidth();
        final double desiredRatio = desiredHeight / (double) desiredWidth;

        final int finalHeight;
        final int finalWidth;
        // Take a 1080x2400 target, whose ratio is about 2.22. A 1000x1000 bitmap has ratio 1.0, so
        // it is scaled to 2400x2400. A 1000x3000 bitmap has ratio 3.0, so it becomes 1080x3240.
        if (bitmapRatio < desiredRatio) {
            finalHeight = desiredHeight;
            finalWidth = (int) (desiredHeight / bitmapRatio);
        } else {
            finalWidth = desiredWidth;
            finalHeight = (int) (desiredWidth * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
    }

    public static DisplayMetrics getDesiredMetrics(Activity activity) {
        final DisplayMetrics preferredMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(preferredMetrics);

        int screenWidth = preferredMetrics.widthPixels;
        int screenHeight = preferredMetrics.heightPixels;

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        // The screen size is only suggested to WallpaperManager. The size returned is the desired
        // minimum the manager reports afterward, not the screen size itself.
        wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);

        final DisplayMetrics desiredMetrics = new DisplayMetrics();
        desiredMetrics.widthPixels = wallpaperManager.getDesiredMinimumWidth();
        desiredMetrics.heightPixels = wallpaperManager.getDesiredMinimumHeight();
        return desiredMetrics;
    }
}
