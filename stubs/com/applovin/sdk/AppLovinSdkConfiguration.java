// Stand-in for the AppLovin SDK's configuration handed to the init listener; it carries nothing
// here, it only marks a finished initialization.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }
}
