// Stand-in for the Amazon Publisher Services SDK's DTBAdNetworkInfo: holds the mediation network.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {

    private final DTBAdNetwork adNetwork;

    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
        this.adNetwork = adNetwork;
    }

    public DTBAdNetwork getAdNetwork() {
        return adNetwork;
    }
}
