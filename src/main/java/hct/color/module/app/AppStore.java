/*
 * Reports whether the Play Store package installed this app, going by the install source that the
 * package manager records.
 */
package hct.color.module.app;

import android.app.Activity;

import hct.color.log.Logger;

public class AppStore {

    /**
     * True when the Play Store installed this app.
     */
    public static boolean isFromStore(Activity activity) {
        try {
            String installer = activity.getPackageManager().getInstallSourceInfo(activity.getPackageName()).getInstallingPackageName();
            return "com.android.vending".equals(installer);
        } catch (Exception e) {
            Logger.logError("installer unknown: " + e.getMessage());
            return false;
        }
    }
}
