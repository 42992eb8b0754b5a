// Stand-in for the PubMatic OpenWrap SDK's application-info holder (published under the
// obfuscated name l.c): takes the app's store URL and does not keep it.
package com.pubmatic.sdk.common.l;

import java.net.URL;

public class c {

    public void f(URL storeUrl) {
    }
}
