/*
 * Holds the state of one rewarded video ad for a code id: the loaded ad, load and play progress,
 * and the outcome flags reported on close.
 */
package com.mirenia.adserver;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

class RewardAdvertInfo
{
    public String codeId;
    public volatile TTRewardVideoAd ad;
    public Boolean cache;
    public Boolean hasPlaying;
    public Boolean rewardVerify;
    public Boolean hasError;
    public Boolean hasComplete;
    RewardAdvertInfo(){
        cache = false;
        hasPlaying = false;
        rewardVerify = false;
        hasError = false;
        hasComplete = false;
    }
}
