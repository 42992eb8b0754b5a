// Stand-in for the Amazon Publisher Services SDK's DTBAdRequest: there is no bid server here, so
// loadAd answers at once with a failure (request error without sizes, else no bid / network).
package com.amazon.device.ads;

import android.util.Log;

import java.util.Arrays;

public class DTBAdRequest {

    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes == null ? new DTBAdSize[0] : sizes.clone();
    }

    public void loadAd(DTBAdCallback callback) {
        AdError error;
        if (sizes.length == 0) {
            error = new AdError(AdError.ErrorCode.REQUEST_ERROR, "No ad sizes set");
        } else {
            error = new AdError(AdError.ErrorCode.NETWORK_ERROR, "No bid: network unavailable for " + Arrays.toString(sizes));
        }
        Log.d("AmazonAds", error.getMessage());
        if (callback != null) {
            callback.onFailure(error);
        }
    }
}
