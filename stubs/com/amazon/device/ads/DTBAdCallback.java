// Stand-in for the Amazon Publisher Services SDK's DTBAdCallback: the bid request outcome.
package com.amazon.device.ads;

import androidx.annotation.NonNull;

public interface DTBAdCallback {
    void onFailure(@NonNull AdError adError);

    void onSuccess(@NonNull DTBAdResponse adResponse);
}
