package hct.color.common.util;

import android.content.Context;

/**
 * Looks up the app's string resources by name; 0 when there is none.
 */
public class ResourceUtils {

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
