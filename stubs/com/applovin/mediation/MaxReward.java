// Stand-in for the AppLovin MAX SDK's MaxReward: the reward granted by a rewarded ad.
package com.applovin.mediation;

public interface MaxReward {
}
