/*
 * Writes error-level log lines through android.util.Log. Each line goes either under the fixed tag
 * or under a per-call sub-tag wrapped in marker characters. All output stops once updateEnabled
 * finds that the app is not debuggable.
 */
package hct.color.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import hct.color.common.util.AppUtil;

public class Logger {

    public static boolean enabled = true;
    public static String tag = "[\uD83D\uDC4DHCTUnityNative\uD83D\uDC4D]";

    /**
     * This can only switch logging off; nothing here turns it back on.
     */
    public static void updateEnabled(Context context){
        if(!AppUtil.isDebuggable(context)){
            enabled = false;
        }
    }

    public static void logError(String logInfo){
        if(enabled){
            Log.e(tag, logInfo);
        }
    }

    public static void logWithTag(String subTag, String logInfo){

        if(enabled){

            if(TextUtils.isEmpty(subTag)){
                Log.e(tag, logInfo);
            }
            else{

                // A sub-tag such as UnityBilling replaces the fixed tag entirely.
                String wrappedTag = String.format("[\uD83D\uDD25%s\uD83D\uDD25]", subTag);
                Log.e(wrappedTag, logInfo);
            }
        }
    }
}
