package hct.color.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import hct.color.SDKManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;

/**
 * App, permission and file helpers shared by the modules.
 */
public class AppUtil {

    /**
     * Follows the app's debuggable flag; isDebuggable refreshes it, as Logger.updateEnabled does
     * at start.
     */
    private static boolean debug;

    public static int getInt(Context context, String key) {
        return context.getSharedPreferences("hct_default_data", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences("hct_default_data", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static boolean isDebuggable(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isSandbox() {
        return debug;
    }

    public static boolean isLogEnabled() {
        return debug;
    }

    /**
     * The permission MediaSaver.requestStoragePermission asks for on this Android version.
     */
    public static boolean hasStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return hasPermission(activity, Manifest.permission.READ_MEDIA_IMAGES);
        }
        return hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Storage is the only runtime permission the app asks for.
     */
    public static boolean arePermissionsGranted(Activity activity) {
        return hasStoragePermission(activity);
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * PERMISSION_GRANTED or PERMISSION_DENIED for the permission behind a request code; 9111 is
     * storage, the only code the app uses.
     */
    public static int checkPermissionState(Activity activity, int permissionsCode) {
        if (permissionsCode == 9111 && hasStoragePermission(activity)) {
            return PackageManager.PERMISSION_GRANTED;
        }
        return PackageManager.PERMISSION_DENIED;
    }

    /**
     * InputStream.readAllBytes and transferTo need Android 13, above the app's minimum.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static boolean copyFile(String fromPath, String toPath) {
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(toPath)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isFileValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    public static byte[] readBytes(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        return out.toByteArray();
    }

    public static String readText(String path) throws IOException {
        return new String(readBytes(new File(path)), StandardCharsets.UTF_8);
    }

    public static void writeText(String text, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Copies a flat JSON object into a Bundle: whole numbers as long, other numbers as double,
     * booleans as boolean, anything else as its text. Empty or bad JSON gives an empty Bundle.
     */
    public static Bundle toBundle(String json) {
        Bundle bundle = new Bundle();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                if (value instanceof Integer || value instanceof Long) {
                    bundle.putLong(key, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
        } catch (Exception ignored) {
        }
        return bundle;
    }

    /**
     * The "channel" meta-data of the application, or null when there is none.
     */
    public static String getChannel(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * SHA-1 of the app's first signing certificate, as upper-case hex; "" when there is none.
     */
    public static String getSignature(Activity activity) {
        try {
            Signature[] signatures = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray())) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when the app's string resource named key holds exactly value.
     */
    public static boolean checkKey(String key, String value) {
        Context context = SDKManager.getInstance().UnityActivity();
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        int id = ResourceUtils.getStringId(context, key);
        return id != 0 && context.getString(id).equals(value);
    }
}
