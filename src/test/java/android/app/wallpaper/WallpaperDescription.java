// Test-only placeholder for an Android 16 class. Robolectric 4.18.1's wallpaper shadow names it in
// method signatures, and android-all 15 lacks it, so WallpaperManager can't load without it
// (robolectric/robolectric#11520). Nothing calls it on SDK 35.
package android.app.wallpaper;

public final class WallpaperDescription {
}
