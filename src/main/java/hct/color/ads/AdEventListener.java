/*
 * Callback contract through which each ad unit reports load outcomes and display events, tagged
 * with the ad type. AdManager implements it and forwards rewarded-video play events to Unity.
 */
package hct.color.ads;

import com.applovin.mediation.MaxAd;

public interface AdEventListener {

    enum AdLoadState {
        /**
         * 广告加载成功
         */
        AD_LOAD_SUCCESS,
        /**
         * 广告加载失败
         */
        AD_LOAD_FAILED,
    }

    enum AdType {
        /**
         * 插页广告
         */
        AD_INTERSTITIAL,
        /**
         * 激励视频广告
         */
        AD_REWARD_VIDEO,
        /**
         * Banner广告
         */
        AD_BANNER,
    }

    enum AdPlayState {
        /**
         * 广告显示成功
         */
        AD_PLAY_SUCCESS,
        /**
         * 广告显示失败
         */
        AD_PLAY_FAILED,
        /**
         * 激励视频广告取消显示
         */
        AD_PLAY_CANCEL,
        /**
         * 激励视频广告可获得奖励
         */
        AD_PLAY_REWARD_GOT,
        /**
         * 广告开始显示
         */
        AD_PLAY_TRIGGER,
    }

    /**
     * Receives the loaded MaxAd on success; the banner and interstitial units pass null when a
     * load fails.
     */
    void onAdLoadState(MaxAd ad, AdLoadState loadState, AdType adType);

    void onAdPlayState(AdPlayState playState, AdType adType);
}
