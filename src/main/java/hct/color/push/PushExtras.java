/*
 * Holds, in static fields, the extras of the last intent passed to handleIntent and whether any
 * push came from FCM.
 */
package hct.color.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PushExtras {

    // set to 2 when the push came from FCM
    private static int pushSource = 0;
    private static Bundle extras;

    public static int getPushSource(){
        return pushSource;
    }

    /**
     * Returns "" when no extras are stored or the value is missing or empty.
     */
    public static String getPushExtra(String key){

        if(extras == null){
            return "";
        }
        String val = extras.getString(key);
        if(TextUtils.isEmpty(val)){
            return "";
        }

        return val;
    }

    public static void handleIntent(Intent intent){

        // Each call replaces extras, but pushSource never returns to 0.
        extras = intent.getExtras();
        String from = intent.getStringExtra("push_from");
        if(!TextUtils.isEmpty(from) && from.equals("FCM")){
            pushSource = 2;
        }
    }
}
