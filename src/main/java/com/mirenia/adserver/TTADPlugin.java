/*
 * Bridges Unity calls to the ad SDK for rewarded and full-screen video ads, and reports results to
 * the TTADManager game object. The work Init posts to the UI thread must finish before any Load
 * call is accepted. Each Load call stores an info entry keyed by code id in one of two maps,
 * requests the ad, and lets SDK callbacks update that entry. The availability check passes once
 * the ad object has arrived and is not yet playing. Play marks the ad as playing and shows it on
 * the UI thread, and the close callback removes the entry so the code id can be loaded again.
 */
package com.mirenia.adserver;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TTADPlugin
{
    /**
     * Created on the first call to instance() and returned by every later call.
     */
    private static TTADPlugin _instance;
    public TTAdNative mTTAdNative;           // 广告加载类

    /**
     * Passed to setOrientation in both kinds of ad slot and read when each load request is built,
     * so a change affects only later loads.
     */
    public int orientation = 2;
    /**
     * Read inside the runnable that Init posts, so it must be set before that runnable runs to
     * take effect.
     */
    public boolean isDebug = false;
    /**
     * An entry exists from the load request until a load error or the ad's close callback. While
     * it exists, it blocks a second load for the same code id. The wrapper synchronizes each
     * single call, but the containsKey-then-get pairs below are two separate calls.
     */
    public Map<String ,FullScreenADInfo> fullScreenADMap = Collections.synchronizedMap(new HashMap<>());
    public Map<String ,RewardAdvertInfo> rewardADMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Becomes true only at the end of Init's UI-thread runnable. Load calls made before that point
     * are rejected. It is volatile so that the UI thread's write is visible to the threads that
     * call Load.
     */
    private volatile Boolean hasInit = false;
    public static TTADPlugin instance(){
        if(_instance == null){
            _instance = new TTADPlugin();
        }
        return _instance;
    }

    public TTAdManager ttAdManager;
//-----------------初始化广告----------------------------------------------------------
    public void Init(String appId,final String appName)
    {
        // Returns early only after an earlier Init's runnable has finished; until then hasInit is
        // still false.
        if(hasInit)return;
        // The SDK setup runs later on the UI thread, so Init returns before any of it has
        // happened.
        runSafelyOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.i("TTAD","Init");
                TTAdSdk.init(GetActivity().getApplicationContext(),
                        new TTAdConfig.Builder().appId(appId).useTextureView(false).appName(appName)
                                .titleBarTheme(1)
                                .allowShowNotify(true).debug(isDebug)
                                .directDownloadNetworkType(4)
                                .supportMultiProcess(false).build());
                ttAdManager = TTAdSdk.getAdManager();                                               // 创建TTAdManager对象
                ttAdManager.requestPermissionIfNecessary(GetActivity().getApplicationContext());

                mTTAdNative = TTAdSdk.getAdManager().createAdNative(GetActivity());     // 创建广告加载类
                // Set last, so mTTAdNative is already assigned when a Load call passes the hasInit
                // check.
                hasInit = true;
            }
        });
    }

    public Activity GetActivity()
    {
        // Unity's current activity, used for every UI-thread post, for SDK setup, and for showing
        // ads.
        return UnityPlayer.currentActivity;
    }
//-----------------线程处理----------------------------------------------------------
    private void runSafelyOnUiThread(final Runnable runnable)
    {
        // The wrapper logs only the message of any exception and swallows it. A failure inside
        // Init therefore leaves hasInit false, and the caller is never told.
        GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                }
                catch (Exception e) {
                    Log.e("TTAD", "Exception running command on UI thread: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Calls method funcName on the TTADManager game object. A null message becomes an empty
     * string. Any exception from the send is caught and logged with the same line as a successful
     * send.
     */
    private void UnitySendMessage(final String funcName,String message)
    {
        if(message == null)message = "";
        String gameObject = "TTADManager";
        try {
            UnityPlayer.UnitySendMessage(gameObject, funcName, message);
            Log.i("TTAD", "UnitySendMessage: " + gameObject + ", " + funcName + ", " + message);
        } catch (Exception e) {
            Log.i("TTAD", "UnitySendMessage: " + gameObject + ", " + funcName + ", " + message);
        }
    }

//-----------------------------加载激励视频-----------------------------------------------------------
    public void LoadRewardAdvert(final String codeId)
    {
        // Before init this returns without sending any OnLoadADMsg, so Unity gets no load result
        // for this call.
        if(!hasInit)
        {
            Log.w("TTAD","LoadRewardAdvert not init");
            return;
        }

        // A second request for a code id that is still loading, loaded, or playing is ignored. The
        // entry is removed only by a load error or by onAdClose.
        if(rewardADMap.containsKey(codeId)){
            Log.w("TTAD","LoadRewardAdvert already contains: " + codeId);
            return;
        }

        // The entry is stored before the request, so every callback can find it. Callbacks that
        // find no entry for the code id do nothing.
        RewardAdvertInfo adInfo = new RewardAdvertInfo();
        adInfo.codeId = codeId;
        rewardADMap.put(codeId,adInfo);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)   //奖励的数量
                .setUserID("")//用户id
                .setOrientation(orientation)//期望视频的播放方向
                .setMediaExtra("media_extra") //用户透传的信息
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot,new TTAdNative.RewardVideoAdListener()
        {
            @Override
            public void onError(int code, String message)
            {
                // Removing the entry lets the code id be requested again. Unity then receives
                // OnLoadADMsg with success false.
                if(rewardADMap.containsKey(codeId)){
                    rewardADMap.remove(codeId);
                    SendLoadAdMsg(codeId,false);
                    Log.w("TTAD","Load Reward AD error: " + message + code);
                }
            }

            @Override
            public void onRewardVideoCached()                               // 广告缓存后的回调，此时可以播放广告
            {
                // Success is reported to Unity only here, after caching. The availability check
                // tests ad != null, not cache, so the ad already counts as available once
                // onRewardVideoAdLoad has stored it.
                if(rewardADMap.containsKey(codeId)){
                    RewardAdvertInfo adInfo = rewardADMap.get(codeId);
                    adInfo.cache = true;

                    SendLoadAdMsg(codeId, true);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd)                   // 广告素材加载到了，但这时候广告还没有缓存到本地
            {
                // Ignores an ad delivered for a code id whose entry is already gone, for example
                // after an error removed it.
                if(!rewardADMap.containsKey(codeId)){
                    Log.w("TTAD",  "onRewardVideoAdLoad not request , " + codeId);
                    return;
                }

                Log.i("TTAD", "onRewardVideoAdLoad: " + codeId);
                RewardAdvertInfo adInfo = rewardADMap.get(codeId);
                // Storing the ad makes GetRewardADAvailable return true, as long as hasPlaying is
                // still false.
                adInfo.ad = ttRewardVideoAd;
                // The interaction listener is attached when the ad loads. Its flag callbacks only
                // record state, which is reported to Unity in a single message on close.
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener()
                {
                    @Override
                    public void onAdShow()
                    {
                        // The OnPlayADMsg payload is the bare code id, not JSON.
                        UnitySendMessage("OnPlayADMsg",codeId);
                    }

                    @Override
                    public void onAdVideoBarClick()
                    {
                    }

                    @Override
                    public void onAdClose()
                    {
                        // Builds the close result from the recorded flags. For example, a video
                        // that played to the end with a verified reward sends complete true,
                        // verify true and error false.
                        if(rewardADMap.containsKey(codeId))
                        {
                            RewardAdvertInfo ad = rewardADMap.get(codeId);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("codeId", codeId);
                                json.put("error",ad.hasError);
                                json.put("complete",ad.hasComplete);
                                json.put("verify",ad.rewardVerify);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The entry is removed before Unity is told, so the code id can be
                            // loaded again as soon as the close message arrives.
                            rewardADMap.remove(codeId);
                            UnitySendMessage("OnCloseADMsg",json.toString());
                        }
                    }

                    @Override
                    public void onVideoComplete()
                    {
                        if(rewardADMap.containsKey(codeId)){
                            RewardAdvertInfo ad = rewardADMap.get(codeId);
                            ad.hasComplete = true;
                        }
                    }

                    @Override
                    public void onVideoError()
                    {
                        if(rewardADMap.containsKey(codeId)){
                            RewardAdvertInfo ad = rewardADMap.get(codeId);
                            ad.hasError = true;
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg)
                    {
                        if(rewardADMap.containsKey(codeId)){
                            RewardAdvertInfo ad = rewardADMap.get(codeId);
                            // Only the SDK's verify result is kept; the amount, name and error
                            // arguments are ignored.
                            ad.rewardVerify = rewardVerify;
                        }
                    }

                    @Override
                    public void onSkippedVideo()
                    {
                    }
                });
            }
        });
    }

    /**
     * Returns true only when an entry exists, its ad object has arrived, and it has not been
     * played. The cache flag is not consulted.
     */
    public boolean GetRewardADAvailable(final String codeId)
    {
        if(rewardADMap.containsKey(codeId)){
            RewardAdvertInfo adInfo = rewardADMap.get(codeId);
            if(adInfo.ad != null && !adInfo.hasPlaying) {
                return true;
            }
        }
        return false;
    }

    public void PlayRewardAD(final String codeId)
    {
        if(!GetRewardADAvailable(codeId))
        {
            return;
        }

        final RewardAdvertInfo adInfo = rewardADMap.get(codeId);
        // The flag is set on the calling thread before the show is posted. A second Play call made
        // before the UI thread runs therefore fails the availability check and returns.
        adInfo.hasPlaying = true;
        runSafelyOnUiThread(new Runnable(){
            @Override
            public void run() {
                // The ad is shown on the UI thread against Unity's current activity.
                adInfo.ad.showRewardVideoAd(GetActivity());
            }
        });

    }

//-----------------------------全屏广告-----------------------------------------------------------
    public void LoadFullScreenAD(final String codeId)
    {
        // As with rewarded ads, a load before init sends no OnLoadADMsg.
        if(!hasInit)
        {
            Log.w("TTAD","LoadFullScreenAD not init: ");
            return;
        }

        if(fullScreenADMap.containsKey(codeId))
        {
            Log.w("TTAD","LoadFullScreenAD already request: " + codeId);
            return;
        }

        // The entry is stored before the request so the callbacks below can find it; duplicate
        // code ids were rejected above.
        FullScreenADInfo adInfo = new FullScreenADInfo();
        adInfo.codeId = codeId;
        fullScreenADMap.put(codeId,adInfo);

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation)//期望视频的播放方向
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener()
        {
            @Override
            public void onError(int code, String message)
            {
                // Unlike the rewarded path, this path logs nothing; it removes the entry and sends
                // OnLoadADMsg with success false.
                if(fullScreenADMap.containsKey(codeId))
                {
                    fullScreenADMap.remove(codeId);
                    SendLoadAdMsg(codeId, false);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad)
            {
                // A late ad for a code id whose entry was removed after an error is dropped.
                if(!fullScreenADMap.containsKey(codeId))
                {
                    Log.w("TTAD", "onFullScreenVideoAdLoad not request: " + codeId);
                    return;
                }

                Log.i("TTAD", "onFullScreenVideoAdLoad: " + codeId);
                FullScreenADInfo adInfo = fullScreenADMap.get(codeId);
                // From here on GetFullScreenADAvailable returns true, even before the cached
                // callback sends the load success message.
                adInfo.ad = ad;
            }

            @Override
            public void onFullScreenVideoCached()
            {
                if(fullScreenADMap.containsKey(codeId))
                {
                    FullScreenADInfo adInfo = fullScreenADMap.get(codeId);
                    adInfo.cache = true;
                    SendLoadAdMsg(codeId, true);
                }
            }
        });
    }

    /**
     * Both ad kinds send the same OnLoadADMsg payload, so Unity can tell them apart only by code
     * id. If a put fails, the exception is printed and the JSON built so far is still sent.
     */
    private void SendLoadAdMsg(final String codeId,Boolean success)
    {
        JSONObject json = new JSONObject();
        try {
            json.put("codeId", codeId);
            json.put("success",success);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UnitySendMessage("OnLoadADMsg",json.toString());
    }

    /**
     * When there is no entry, a warning is logged and false is returned; the rewarded check
     * returns false silently instead.
     */
    public boolean GetFullScreenADAvailable(final String codeId)
    {
        if(!fullScreenADMap.containsKey(codeId))
        {
            Log.w("TTAD","GetFullScreenADAvailable not request " + codeId);
            return false;
        }

        FullScreenADInfo adInfo = fullScreenADMap.get(codeId);
        return adInfo.ad != null && !adInfo.hasPlaying;

    }

    public void PlayFullScreenAD(final String codeId)
    {
        if(!GetFullScreenADAvailable(codeId))
        {
            return;
        }

        final FullScreenADInfo info = fullScreenADMap.get(codeId);
        // The ad is marked as playing before the UI-thread post, so repeated Play calls for this
        // code id return early.
        info.hasPlaying = true;
        runSafelyOnUiThread(new Runnable(){
            @Override
            public void run() {
                // The listener is set in the same runnable, just before the show, so it is in
                // place for this show's events.
                info.ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener()
                {
                    @Override
                    public void onAdShow()
                    {
                        UnitySendMessage("OnPlayADMsg",codeId);
                    }

                    @Override
                    public void onAdVideoBarClick()
                    {
                    }

                    @Override
                    public void onAdClose()
                    {
                        // The close JSON carries only codeId and complete, with no error or verify
                        // keys. The entry is removed after the message is sent.
                        if(fullScreenADMap.containsKey(codeId))
                        {
                            FullScreenADInfo ad = fullScreenADMap.get(codeId);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("codeId", codeId);
                                json.put("complete",ad.hasComplete);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            UnitySendMessage("OnCloseADMsg",json.toString());
                            fullScreenADMap.remove(codeId);
                        }
                    }

                    @Override
                    public void onVideoComplete()
                    {
                        if(fullScreenADMap.containsKey(codeId)){
                            FullScreenADInfo ad = fullScreenADMap.get(codeId);
                            // Only recorded here; it is reported through the complete key when the
                            // ad closes.
                            ad.hasComplete = true;
                        }
                    }

                    @Override
                    public void onSkippedVideo()
                    {
                    }
                });

                // Shown with Unity's current activity.
                info.ad.showFullScreenVideoAd(GetActivity());
            }
        });
    }
}
