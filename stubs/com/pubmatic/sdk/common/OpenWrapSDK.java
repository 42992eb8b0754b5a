// Stand-in for the PubMatic OpenWrap SDK's entry class (published under the obfuscated name a):
// b(...) takes the application info and does not keep it.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.l.c;

public class a {

    public static void b(c info) {
    }
}
