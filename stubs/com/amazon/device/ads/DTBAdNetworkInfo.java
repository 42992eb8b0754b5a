// Stand-in for the Amazon Publisher Services SDK's DTBAdNetworkInfo: names the mediation network
// (not kept).
package com.amazon.device.ads;

public class DTBAdNetworkInfo {

    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
    }
}
