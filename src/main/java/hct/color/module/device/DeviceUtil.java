/*
 * Exposes device and app operations as instance methods: permission checks, channel and signature
 * lookup, memory and storage figures, saving media, sending mail, setting wallpapers, toasts,
 * store links and the Android ID. Most methods delegate to AppUtil, StorageUtils, MediaSaver,
 * WallpaperSetter or AppStore and keep no state of their own. The two save methods report to Unity
 * through SDKManager.send2Unity instead of returning a value. Query methods signal failure with
 * sentinel values such as -1, "empty", "" or false rather than throwing.
 */
package hct.color.module.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import hct.color.SDKManager;
import hct.color.android.wallpaper.WallpaperSetter;
import hct.color.module.app.AppStore;
import hct.color.common.util.AppUtil;
import hct.color.log.Logger;
import hct.color.media.MediaSaver;
import hct.color.media.StorageUtils;

import java.io.File;
import java.util.Timer;

/**
 * @Description: 设备工具类
 * 设备相关的操作，提供基础API，上层可对方法进行封装
 */
public class DeviceUtil {

    public DeviceUtil() {
        new Timer();
    }

    //判断权限是否全部允许
    public boolean isAllowed(@NonNull Activity activity) {
        return AppUtil.arePermissionsGranted(activity);
    }

    //退出应用
    public void exitApp() {
        // Ends the whole process at once with status 0; activity lifecycle callbacks are not
        // guaranteed to run first.
        System.exit(0);
    }

    //获取渠道
    public String getChannel(@NonNull Activity activity) {
        String channel = AppUtil.getChannel(activity);
        // A null or empty channel becomes the literal "empty", so callers never receive null or an
        // empty string.
        if (channel == null || channel.isEmpty()) {
            channel = "empty";
        }
        return channel;
    }

    public long getCacheSize(Activity activity) {
        return StorageUtils.getTotalStorageSize(activity);
    }

    //获取内存值
    public long getAvailableMemory(@NonNull Activity activity) {
        // Stays -1 when the service lookup or getMemoryInfo throws; otherwise it holds availMem,
        // the bytes the system reports as available.
        long availableMemory = -1; // Initialize with an invalid value
        try {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            availableMemory = memoryInfo.availMem;
        } catch (Exception ex) {
            Logger.logError(ex.getMessage());
        }

        return availableMemory;
    }

    /**
     * 获取可用存储空间大小
     * 如果为负数，则是无法获取，或者路径错误
     */
    public long getAvailableStorage() {
        long availableStorage = -1;
        try {
            File dataDir = Environment.getDataDirectory();
            StatFs statFs = new StatFs(dataDir.getPath());
            // getAvailableBytes needs API 18, so on older versions the result stays -1 even though
            // StatFs was created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableStorage = statFs.getAvailableBytes();
            }
        } catch (Throwable e) {
            Logger.logError(e.getMessage());
        }
        return availableStorage;
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;  //获取安卓系统版本
    }

    //检查权限状态
    public int checkPermissionState(@NonNull Activity activity, int permissionsCode) {
        return AppUtil.checkPermissionState(activity, permissionsCode);
    }

    //获取签名
    public String getSignature(@NonNull Activity activity) {
        // Non-debuggable builds return the signature directly; debuggable builds log it and return
        // an empty string instead.
        if (!AppUtil.isDebuggable(activity)) {
            return AppUtil.getSignature(activity);
        }
        String signature = AppUtil.getSignature(activity);
        Logger.logError("signature: " + signature);

        return "";
    }

    //是否是应用商店下载
    public boolean isInstalled(@NonNull Activity activity) {
        // Debuggable builds always report false, whatever AppStore.isFromStore would return.
        if (AppUtil.isDebuggable(activity)) {
            return false;
        }
        return AppStore.isFromStore(activity);
    }

    //判断权限
    public boolean hasPermission(@NonNull Activity activity, String permission) {
        return AppUtil.hasPermission(activity, permission);
    }

    public void saveImageToAlbum(@NonNull Activity activity, byte[] imageData) {
        // MediaSaver's result r is forwarded to Unity as String.valueOf(r), so a result of 1
        // arrives as "1".
        MediaSaver.saveImageBytes(activity, imageData, r -> SDKManager.getInstance().send2Unity("OnSaveToPhotoAlbumResultMessage", String.valueOf(r)));
    }

    /**
     * 保存视频
     *
     * @param activity  上下文
     * @param videoPath 视频路径
     */
    public void saveVideoToAlbum(@NonNull Activity activity, String videoPath) {
        MediaSaver.saveVideo(videoPath, activity, r -> {
            // Only result 1 is sent as an empty string; any other value, for example 0, is sent as
            // "2".
            String result = r == 1 ? "" : "2";
            SDKManager.getInstance().send2Unity("OnSaveVideoToAlbumResultMessage", result);
        });
    }

    public void sendEmail(@NonNull Activity activity, String to, String title, String body) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        //该方法设置此 Intent 的数据指向一个 mailto: 操作
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(emailIntent, "Please select a mail type");
        // NEW_TASK lets the chooser start in its own task; if starting it fails, the exception is
        // only printed and the caller is not told.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean applyWallpaper(@NonNull Activity activity, String url) {
        // A null or empty URL returns false without calling WallpaperSetter; any exception from
        // setLiveWallpaper also maps to false.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            WallpaperSetter.setLiveWallpaper(url, activity);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean checkWallpaper(@NonNull Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            // Sets a static wallpaper from the URL and returns WallpaperSetter's own result; an
            // exception yields false.
            return WallpaperSetter.setStaticWallpaper(url, activity);
        } catch (Exception e) {
            return false;
        }
    }

    public void showToast(@NonNull Activity activity, String name, String value) {
        // Shows value as a short toast and also logs it at error level.
        Toast.makeText(activity, value, Toast.LENGTH_SHORT).show();
        Logger.logError("call system window: " + value);
    }

    //打开商店
    public void openStore(@NonNull Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // Tries the market: scheme first; if no app handles it, the Play Store web page is
            // opened, and a failure there propagates to the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    //校验key
    public boolean checkKey(String key, String value) {
        return AppUtil.checkKey(key, value);
    }

    //获取androidID
    @SuppressLint("HardwareIds")
    public String getAndroidId(Context context){
        // Reads ANDROID_ID through the application context's ContentResolver rather than the given
        // context's.
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
