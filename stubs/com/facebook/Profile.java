// Stand-in for the Facebook SDK's Profile: the current user's name; changing the current
// profile notifies every tracking ProfileTracker.
package com.facebook;

public class Profile {

    private static Profile current;

    private final String name;

    public Profile(String id, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old != profile) {
            ProfileTracker.dispatch(old, profile);
        }
    }
}
