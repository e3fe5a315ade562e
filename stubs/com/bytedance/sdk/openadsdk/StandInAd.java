// Stand-in for the ad SDK's manager, loader and ads in one class: a load answers at once on the
// calling thread, refusing an empty code id, and showing an ad plays it through to its close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

class StandInAd implements TTAdManager, TTAdNative, TTRewardVideoAd, TTFullScreenVideoAd
{
    private final AdSlot slot;
    private RewardAdInteractionListener rewardListener;
    private FullScreenVideoAdInteractionListener fullScreenListener;

    StandInAd(AdSlot slot)
    {
        this.slot = slot;
    }

    @Override
    public void requestPermissionIfNecessary(Context context)
    {
        // Nothing to ask for: the stand-in needs no permission.
    }

    @Override
    public TTAdNative createAdNative(Context context)
    {
        return this;
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener)
    {
        if(TextUtils.isEmpty(adSlot.codeId))
        {
            listener.onError(-1, "empty code id");
            return;
        }
        listener.onRewardVideoAdLoad(new StandInAd(adSlot));
        listener.onRewardVideoCached();
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener)
    {
        if(TextUtils.isEmpty(adSlot.codeId))
        {
            listener.onError(-1, "empty code id");
            return;
        }
        listener.onFullScreenVideoAdLoad(new StandInAd(adSlot));
        listener.onFullScreenVideoCached();
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener)
    {
        rewardListener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity)
    {
        rewardListener.onAdShow();
        rewardListener.onVideoComplete();
        // This always reports a verified reward with error code 0 and the slot's name and amount,
        // whereas the SDK reports the result of its server's verification.
        rewardListener.onRewardVerify(true, slot.rewardAmount, slot.rewardName, 0, "");
        rewardListener.onAdClose();
    }

    @Override
    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener)
    {
        fullScreenListener = listener;
    }

    @Override
    public void showFullScreenVideoAd(Activity activity)
    {
        fullScreenListener.onAdShow();
        fullScreenListener.onVideoComplete();
        fullScreenListener.onAdClose();
    }
}
