// Stand-in for the Amazon Publisher Services SDK's MRAIDPolicy: how MRAID creatives are handled.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
