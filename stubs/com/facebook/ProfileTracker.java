// Stand-in for the Facebook SDK's ProfileTracker: starts tracking when created and is told each
// time the current profile changes, until stopTracking().
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> tracking = new ArrayList<>();

    public ProfileTracker() {
        tracking.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        tracking.remove(this);
    }

    static void dispatch(Profile oldProfile, Profile currentProfile) {
        // Copy: trackers may stop tracking while being notified.
        for (ProfileTracker tracker : new ArrayList<>(tracking)) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
