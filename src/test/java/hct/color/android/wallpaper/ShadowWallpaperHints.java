package hct.color.android.wallpaper;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * The device's wallpaper service keeps the size hints an app suggests and counts clears, as a
 * phone would show them; the default shadow has no service behind either.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperHints extends ShadowWallpaperManager {

    private static int width;
    private static int height;
    static int clears;

    @Implementation
    protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
        width = minimumWidth;
        height = minimumHeight;
    }

    @Implementation
    protected int getDesiredMinimumWidth() {
        return width;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return height;
    }

    @Implementation
    protected void clear() {
        clears++;
    }
}
