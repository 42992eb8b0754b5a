/*
 * Stores and reads string values in one private SharedPreferences file named "hct_default_data",
 * caching that instance in a static field after the first lookup. A read returns "empty" for an
 * absent key and null for a null context or an empty name. A write is refused, returning false,
 * when the name or the value is empty.
 */
package hct.color.module.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class PrefsHelper {

    private static SharedPreferences prefs;

    public static String getPreference(@NonNull Context context, @NonNull String name) {
        if (context != null && !TextUtils.isEmpty(name)) {
            SharedPreferences prefs = getPreferences(context);
            if (prefs != null) {
                return prefs.getString(name, "empty");
            }
        }

        return null;
    }

    private static SharedPreferences getPreferences(@NonNull Context context) {
        // The first context passed in creates the cached instance; later calls reuse it whatever
        // context they pass.
        if (prefs == null) {
            prefs = context.getSharedPreferences("hct_default_data", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    public static boolean putPreference(@NonNull Context context, @NonNull String name, @NonNull String value) {
        if (context != null && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            SharedPreferences prefs = getPreferences(context);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putString(name, value);
                    // apply writes to disk in the background, so true means the edit was queued,
                    // not yet persisted.
                    editor.apply();
                    return true;
                }
            }
        }
        return false;
    }

}
