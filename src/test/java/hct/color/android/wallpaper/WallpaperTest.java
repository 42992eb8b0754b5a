/*
 * Tests the wallpaper parts of DeviceUtil and LiveWallpaperService. ShadowWallpaperHints keeps the
 * size hints and counts clears. Static wallpapers are judged by the bitmap written to the system
 * wallpaper file. Live wallpapers are judged by the picker intent, by the broadcast to a running
 * service and by the video path saved in default shared preferences. The service itself is judged
 * by its media player's state and volume.
 */
package hct.color.android.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Base64;
import android.view.Surface;
import android.view.SurfaceHolder;

import hct.color.AppTestBase;
import hct.color.module.device.DeviceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * mdpi gives density 1, so the 360x640 dp screen is also 360x640 px, which is the size the set
 * wallpaper is expected to have.
 */
@Config(shadows = ShadowWallpaperHints.class, qualifiers = "w360dp-h640dp-mdpi")
public class WallpaperTest extends AppTestBase {

    /**
     * Base64 text of a blank PNG of the given size, in the form the game sends an image.
     */
    private static String base64Png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    @Test
    public void staticWallpaperIsCroppedToTheDesiredSize() {
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        // A 400x200 image is wider than the screen but much shorter. It must still come out
        // exactly at the 360x640 screen size.
        assertTrue(sdk.getModuleHolder().getDeviceUtil().checkWallpaper(activity, base64Png(400, 200)));
        Bitmap set = BitmapFactory.decodeFileDescriptor(manager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM).getFileDescriptor());
        assertEquals(360, set.getWidth());
        assertEquals(640, set.getHeight());

        // Text that is not Base64, and empty text, must give false rather than throw.
        assertFalse(sdk.getModuleHolder().getDeviceUtil().checkWallpaper(activity, "%%% not base64"));
        assertFalse(sdk.getModuleHolder().getDeviceUtil().checkWallpaper(activity, ""));
    }

    @Test
    public void liveWallpaperOpensThePickerOrSwapsTheVideo() throws Exception {
        DeviceUtil device = sdk.getModuleHolder().getDeviceUtil();
        ComponentName service = new ComponentName(activity, LiveWallpaperService.class);
        // While the app's service is not the current live wallpaper, applyWallpaper opens the
        // system picker on LiveWallpaperService. It also saves the path for the service to read
        // later.
        assertTrue(device.applyWallpaper(activity, "/videos/a.mp4"));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(service, picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals("/videos/a.mp4", savedPath());

        // The permission lets the test make the service the current wallpaper, as a user picking
        // it would.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(activity).setWallpaperComponent(service);
        assertTrue(device.applyWallpaper(activity, "/videos/b.mp4"));
        // With the service already current, no picker opens. Instead, the newest broadcast, with
        // action "action" and code 0x101, tells the running service to switch to the newly saved
        // path.
        assertNull(shadowOf(activity).getNextStartedActivity());
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent swap = broadcasts.get(broadcasts.size() - 1);
        assertEquals("action", swap.getAction());
        assertEquals(0x101, swap.getIntExtra("broadcast_set_video_param", -1));
        assertEquals("/videos/b.mp4", savedPath());
        // An empty path is refused.
        assertFalse(device.applyWallpaper(activity, ""));
    }

    @Test
    public void liveWallpaperPlaysTheSavedVideoAndObeysBroadcasts() throws Exception {
        // The service reads its video path from default shared preferences, so the path is saved
        // before the engine is created.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("action_video_path", "/videos/a.mp4").commit();
        // Registers a 1000 ms video at that path so the shadow media player can prepare and start
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/videos/a.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idle();

        // The engine's player is read by reflection, so this name must match the engine's field.
        Field field = engine.getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        ShadowMediaPlayer player = shadowOf((MediaPlayer) field.get(engine));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource("/videos/a.mp4"), player.getDataSource());
        // The video starts muted.
        assertEquals(0f, player.getLeftVolume(), 0);

        // Code 0x103 turns the sound on and 0x102 mutes it again; each broadcast is delivered when
        // the looper idles.
        service.sendBroadcast(new Intent("action").putExtra("broadcast_set_video_param", 0x103));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, player.getLeftVolume(), 0);
        service.sendBroadcast(new Intent("action").putExtra("broadcast_set_video_param", 0x102));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, player.getLeftVolume(), 0);

        // The count is static and lives across tests, so it is reset before it is measured.
        ShadowWallpaperHints.clears = 0;
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("action_video_path", "").commit();
        // With the saved path emptied, code 0x101 must clear the wallpaper exactly once.
        service.sendBroadcast(new Intent("action").putExtra("broadcast_set_video_param", 0x101));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowWallpaperHints.clears);

        // Destroying the surface and then toggling visibility must not throw.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(false);
    }

    /**
     * The path last saved by applyWallpaper, or null when none has been saved.
     */
    private String savedPath() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("action_video_path", null);
    }
}
