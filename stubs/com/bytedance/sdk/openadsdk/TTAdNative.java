// Stand-in for the ad SDK's TTAdNative interface, the ad loader.
package com.bytedance.sdk.openadsdk;

/**
 * Unlike the SDK's TTAdNative, there are no banner, splash or feed loaders here.
 */
public interface TTAdNative
{
    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);

    void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener);

    interface RewardVideoAdListener
    {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    interface FullScreenVideoAdListener
    {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }
}
