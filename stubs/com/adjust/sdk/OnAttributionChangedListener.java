// Stand-in for the Adjust SDK's attribution listener interface; called by Adjust.setAttribution here.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
