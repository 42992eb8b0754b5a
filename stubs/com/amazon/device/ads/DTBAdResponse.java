// Stand-in for the Amazon Publisher Services SDK's DTBAdResponse: a bid response; never produced
// here since no bids are made offline.
package com.amazon.device.ads;

public class DTBAdResponse {
}
