// Stand-in for the PubMatic OpenWrap SDK's POBApplicationInfo: takes the app's store URL and does
// not keep it.
package com.pubmatic.sdk.common.models;

import java.net.URL;

public class POBApplicationInfo {

    public void setStoreURL(URL storeUrl) {
    }
}
