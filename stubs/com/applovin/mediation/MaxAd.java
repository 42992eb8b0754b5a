// Stand-in for the AppLovin MAX SDK's MaxAd: the loaded ad handed to listeners (format, unit id,
// network and the revenue of one impression).
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    double getRevenue();
}
