// Stand-in for the PubMatic OpenWrap SDK's entry class (published under the obfuscated name a):
// b(...) keeps the application info.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.l.c;

public class a {

    private static c applicationInfo;

    public static void b(c info) {
        applicationInfo = info;
    }

    public static c getApplicationInfo() {
        return applicationInfo;
    }
}
