// Stand-in for the AppLovin MAX SDK's MaxAdFormat: the three formats used here, with labels,
// display names and sizes in dp (the adaptive banner spans the screen width).
package com.applovin.mediation;

import android.content.Context;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {

    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", "Banner", 320, 50);
    // Full-screen formats have no fixed size; 0x0 stands for "the whole screen".
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", "Interstitial", 0, 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", "Rewarded", 0, 0);

    private final String label;
    private final String displayName;
    private final AppLovinSdkUtils.Size size;

    private MaxAdFormat(String label, String displayName, int widthDp, int heightDp) {
        this.label = label;
        this.displayName = displayName;
        this.size = new AppLovinSdkUtils.Size(widthDp, heightDp);
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return displayName;
    }

    public AppLovinSdkUtils.Size getSize() {
        return size;
    }

    // Banner: the fixed height at the full screen width in dp; other formats: their plain size.
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        if (this != BANNER) {
            return size;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new AppLovinSdkUtils.Size(Math.round(metrics.widthPixels / metrics.density), size.getHeight());
    }
}
