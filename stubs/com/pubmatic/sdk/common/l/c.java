// Stand-in for the PubMatic OpenWrap SDK's application-info holder (published under the
// obfuscated name l.c): keeps the app's store URL.
package com.pubmatic.sdk.common.l;

import java.net.URL;

public class c {

    private URL storeUrl;

    public void f(URL storeUrl) {
        this.storeUrl = storeUrl;
    }

    public URL getStoreURL() {
        return storeUrl;
    }
}
