/*
 * Holds the state of one full-screen video ad for a code id, from the load request through play
 * and close.
 */
package com.mirenia.adserver;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

class FullScreenADInfo
{
    public Boolean cache;
    public Boolean hasPlaying;
    public String codeId;
    public volatile TTFullScreenVideoAd ad;
    public Boolean hasComplete;
    FullScreenADInfo(){
        cache = false;
        hasPlaying = false;
        hasComplete = false;
    }
}
