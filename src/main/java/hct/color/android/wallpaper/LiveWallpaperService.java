/*
 * Plays a video file as a live wallpaper, with muting and looping taken from default shared
 * preferences and the video path kept there under its own key. Callers go through
 * applyLiveWallpaper. If this service is already the live wallpaper, the new path is saved and
 * announced by broadcast; otherwise it is saved and the system picker opens. Each engine makes a
 * MediaPlayer when its surface appears, prepares it asynchronously, starts it once prepared,
 * pauses and resumes it with visibility, and releases it with the surface. When playback ends or
 * fails, or no path is saved, the wallpaper is cleared.
 */
package hct.color.android.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.IOException;

import hct.color.log.Logger;

public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    private class VideoEngine extends Engine implements
            MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        private MediaPlayer mediaPlayer;
        private boolean prepared = false;
        private boolean looping;
        private boolean volumeOn;

        /**
         * Loop defaults to on and volume to off, and both are read once here, so later changes
         * reach an engine only through the mute and unmute broadcasts.
         */
        private VideoEngine() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this);
            looping = preferences.getBoolean("loop", true);
            volumeOn = preferences.getBoolean("volume", false);
        }

        private final BroadcastReceiver videoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Codes arrive in the broadcast_set_video_param extra: 0x101 replays whatever path
                // is saved, 0x102 mutes and 0x103 unmutes. A missing extra yields -1 and is
                // ignored.
                switch (intent.getIntExtra("broadcast_set_video_param", -1)) {
                    case 0x101:
                        playVideo(getSavedVideoPath());
                        break;
                    case 0x102:
                        volumeOn = false;
                        updateVolume();
                        break;
                    case 0x103:
                        volumeOn = true;
                        updateVolume();
                        break;
                    default:
                        break;
                }
            }
        };

        private void playVideo(String videoPath) {
            // A null or empty path, as when nothing was ever saved, clears the wallpaper instead
            // of playing.
            if (TextUtils.isEmpty(videoPath)) {
                clearWallpaper(getApplicationContext());
                return;
            }

            // With no player, meaning no surface yet or one already destroyed, the call does
            // nothing. reset returns the player to its idle state, which setDataSource needs
            // before another video can be loaded into it.
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                // Stays false until onPrepared, so onVisibilityChanged does not start or pause a
                // player that is still preparing.
                prepared = false;
                try {
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    mediaPlayer.setLooping(looping);
                    mediaPlayer.setSurface(getSurfaceHolder().getSurface());
                    // Volume is applied before preparing, so a new video starts with the current
                    // mute setting.
                    updateVolume();
                    mediaPlayer.setDataSource(videoPath);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private void updateVolume() {
            if (mediaPlayer != null) {
                if (volumeOn) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                } else {
                    mediaPlayer.setVolume(0.0f, 0.0f);
                }
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Reached only when looping is off, because a looping player restarts instead of
            // completing; the end of the video then clears the wallpaper.
            clearWallpaper(getApplicationContext());
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            final IntentFilter filter = new IntentFilter();
            filter.addAction("action");
            // The receiver lives as long as the engine: it is registered here on the plain action
            // string that broadcastVideoPath sends and unregistered in onDestroy.
            registerReceiver(videoReceiver, filter);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterReceiver(videoReceiver);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            clearWallpaper(getApplicationContext());
            // Returning true marks the error as handled, so onCompletion is not also called for
            // it.
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;
            mp.start();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Each new surface gets a new player, matched by the release in onSurfaceDestroyed.
            mediaPlayer = new MediaPlayer();
            playVideo(getSavedVideoPath());
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Nulling makes playVideo and updateVolume no-ops until the next surface, and clearing
            // prepared keeps onVisibilityChanged off the released player.
            mediaPlayer = null;
            prepared = false;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (prepared) {
                if (visible) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
            }
        }
    }

    private static void broadcastVideoPath(Context context, String videoPath) {
        // Saving comes first because the receiver reads the path back from preferences, not from
        // the intent, and apply updates the in-memory preferences at once.
        saveVideoPath(context, videoPath);
        final Intent intent = new Intent();
        intent.setAction("action");
        intent.putExtra("broadcast_set_video_param", 0x101);
        context.sendBroadcast(intent);
    }

    public static void clearWallpaper(Context context) {
        try {
            // Clearing is only attempted above API level 22, so on 22 and below the current
            // wallpaper stays.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                WallpaperManager.getInstance(context).clear();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getSavedVideoPath() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("action_video_path", null);
    }

    private static void saveVideoPath(Context context, String videoPath) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("action_video_path", videoPath);
        editor.apply();
    }

    private static void startLiveWallpaperPicker(Context context, String videoPath) {
        saveVideoPath(context, videoPath);
        final Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, LiveWallpaperService.class));
        context.startActivity(intent);
    }

    public static void applyLiveWallpaper(Context context, String videoPath) {
        final WallpaperManager manager = WallpaperManager.getInstance(context);
        final WallpaperInfo wallpaperInfo = manager.getWallpaperInfo();

        Logger.logError("startWallPaper, videoPath = " + videoPath);
        // getWallpaperInfo is null when no live wallpaper is set. In that case, or when a
        // different live wallpaper is active, the picker opens for this service.
        if (wallpaperInfo != null) {
            if (LiveWallpaperService.class.getName().equals(wallpaperInfo.getServiceName())) {
                broadcastVideoPath(context, videoPath);
                return;
            }
        }

        startLiveWallpaperPicker(context, videoPath);
    }
}
