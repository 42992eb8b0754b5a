/*
 * Supplies fixed ad unit id strings, used by the interstitial unit and the manager's SDK settings.
 */
package hct.color.ads;

public class AdIds {
    public static String getPrimaryUnitId() {
        return "YOUR_MAX_AD_UNIT_ID_1";
    }

    public static String getSecondaryUnitId() {
        return "YOUR_MAX_AD_UNIT_ID_2";
    }
}
