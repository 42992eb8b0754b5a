// Stand-in for the Amazon Publisher Services SDK's DTBAdNetwork: the mediation network in use.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX
}
