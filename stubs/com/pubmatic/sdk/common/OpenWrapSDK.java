// Stand-in for the PubMatic OpenWrap SDK's OpenWrapSDK: setApplicationInfo takes the application
// info and does not keep it.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

public class OpenWrapSDK {

    public static void setApplicationInfo(POBApplicationInfo info) {
    }
}
