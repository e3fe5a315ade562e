package com.mirenia.adserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TTADPluginTest
{
    private TTADPlugin plugin;

    @Before
    public void setUp()
    {
        // Robolectric's setup() takes the Activity through create, start and resume, so code that
        // reads UnityPlayer.currentActivity finds a live Activity rather than null.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new TTADPlugin();
    }

    /** Messages sent to Unity so far, read from the plug-in's own log lines, as "method, message". */
    private List<String> sent()
    {
        List<String> messages = new ArrayList<>();
        // The log keeps every line since the test began unless ShadowLog.clear() is called, so
        // each call returns the whole history and not just new messages; that is why the
        // assertions list every message sent so far.
        for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTAD"))
        {
            if(item.msg.startsWith("UnitySendMessage: TTADManager, "))
            {
                messages.add(item.msg.substring("UnitySendMessage: TTADManager, ".length()));
            }
        }
        return messages;
    }

    @Test
    public void initialise()
    {
        plugin.LoadRewardAdvert("901");
        plugin.Init("", "Demo");
        plugin.LoadFullScreenAD("903");
        assertEquals(Arrays.asList(), sent());

        // A later Init with a non-empty id must still work, so the failed first Init is expected
        // not to block it.
        plugin.Init("5001", "Demo");
        plugin.LoadRewardAdvert("901");
        assertEquals(Arrays.asList("OnLoadADMsg, {\"codeId\":\"901\",\"success\":true}"), sent());
    }

    @Test
    public void loadRewardAd()
    {
        plugin.Init("5001", "Demo");
        plugin.LoadRewardAdvert("901");
        plugin.LoadRewardAdvert("901");
        plugin.LoadRewardAdvert("");
        plugin.LoadRewardAdvert("");
        assertEquals(Arrays.asList(
                "OnLoadADMsg, {\"codeId\":\"901\",\"success\":true}",
                "OnLoadADMsg, {\"codeId\":\"\",\"success\":false}",
                "OnLoadADMsg, {\"codeId\":\"\",\"success\":false}"), sent());
    }

    @Test
    public void queryAndPlayRewardAd()
    {
        plugin.Init("5001", "Demo");
        plugin.LoadRewardAdvert("901");
        assertTrue(plugin.GetRewardADAvailable("901"));
        plugin.PlayRewardAD("901");
        // 902 was never loaded, so playing it is expected to send nothing at all.
        plugin.PlayRewardAD("902");
        // Playing uses up the ad: 901 reads as unavailable until it is loaded again, and that
        // reload sends a fresh success message.
        assertFalse(plugin.GetRewardADAvailable("901"));
        plugin.LoadRewardAdvert("901");
        assertEquals(Arrays.asList(
                "OnLoadADMsg, {\"codeId\":\"901\",\"success\":true}",
                "OnPlayADMsg, 901",
                "OnCloseADMsg, {\"codeId\":\"901\",\"error\":false,\"complete\":true,\"verify\":true}",
                "OnLoadADMsg, {\"codeId\":\"901\",\"success\":true}"), sent());
    }

    @Test
    public void loadFullScreenAd()
    {
        plugin.Init("5001", "Demo");
        plugin.LoadFullScreenAD("903");
        plugin.LoadFullScreenAD("");
        plugin.LoadFullScreenAD("");
        assertEquals(Arrays.asList(
                "OnLoadADMsg, {\"codeId\":\"903\",\"success\":true}",
                "OnLoadADMsg, {\"codeId\":\"\",\"success\":false}",
                "OnLoadADMsg, {\"codeId\":\"\",\"success\":false}"), sent());
    }

    @Test
    public void queryAndPlayFullScreenAd()
    {
        plugin.Init("5001", "Demo");
        assertFalse(plugin.GetFullScreenADAvailable("903"));
        plugin.LoadFullScreenAD("903");
        assertTrue(plugin.GetFullScreenADAvailable("903"));
        plugin.PlayFullScreenAD("903");
        assertFalse(plugin.GetFullScreenADAvailable("903"));
        // Full-screen close messages carry only codeId and complete. The full-screen listener has
        // no video-error or reward callback that could supply error or verify.
        assertEquals(Arrays.asList(
                "OnLoadADMsg, {\"codeId\":\"903\",\"success\":true}",
                "OnPlayADMsg, 903",
                "OnCloseADMsg, {\"codeId\":\"903\",\"complete\":true}"), sent());
    }

    /** An ad SDK whose callbacks the test fires by hand. */
    private static class FakeAdNative implements TTAdNative, TTRewardVideoAd, TTFullScreenVideoAd
    {
        /**
         * Each field holds the last listener the plug-in passed in, so a test can fire its
         * callbacks later; a field stays null until the matching call is made. One object acts as
         * the loader and as both ads, so handing sdk to a load callback gives the plug-in this
         * same fake as its ad.
         */
        RewardVideoAdListener rewardLoad;
        FullScreenVideoAdListener fullScreenLoad;
        RewardAdInteractionListener rewardPlay;
        FullScreenVideoAdInteractionListener fullScreenPlay;

        public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener)
        {
            rewardLoad = listener;
        }

        public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener)
        {
            fullScreenLoad = listener;
        }

        public void setRewardAdInteractionListener(RewardAdInteractionListener listener)
        {
            rewardPlay = listener;
        }

        /**
         * Showing does nothing here, so play and close callbacks happen only when a test fires
         * them.
         */
        public void showRewardVideoAd(Activity activity)
        {
        }

        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener)
        {
            fullScreenPlay = listener;
        }

        public void showFullScreenVideoAd(Activity activity)
        {
        }
    }

    @Test
    public void loadedButUncachedAdIsAvailableAndSendsNothing()
    {
        plugin.Init("5001", "Demo");
        FakeAdNative sdk = new FakeAdNative();
        plugin.mTTAdNative = sdk;
        plugin.LoadRewardAdvert("901");
        plugin.LoadFullScreenAD("903");
        // Only the load callbacks fire, never the cached ones. The test expects both ads to count
        // as available while no OnLoadADMsg is sent, so the load message waits on the cached
        // callback.
        sdk.rewardLoad.onRewardVideoAdLoad(sdk);
        sdk.fullScreenLoad.onFullScreenVideoAdLoad(sdk);
        assertTrue(plugin.GetRewardADAvailable("901"));
        assertTrue(plugin.GetFullScreenADAvailable("903"));
        assertEquals(Arrays.asList(), sent());
    }

    @Test
    public void rewardCloseReportsErrorUnverifiedAndIncomplete()
    {
        plugin.Init("5001", "Demo");
        FakeAdNative sdk = new FakeAdNative();
        plugin.mTTAdNative = sdk;
        plugin.LoadRewardAdvert("901");
        sdk.rewardLoad.onRewardVideoAdLoad(sdk);
        plugin.PlayRewardAD("901");
        // The ad is expected to be unavailable as soon as play is called, before any close
        // callback arrives.
        assertFalse(plugin.GetRewardADAvailable("901"));
        // No onVideoComplete is fired. onVideoError makes error true and the refused verification
        // makes verify false, so the close reports error true, complete false and verify false.
        sdk.rewardPlay.onVideoError();
        sdk.rewardPlay.onRewardVerify(false, 3, "coin", 1, "refused");
        sdk.rewardPlay.onAdClose();
        assertEquals(Arrays.asList(
                "OnCloseADMsg, {\"codeId\":\"901\",\"error\":true,\"complete\":false,\"verify\":false}"), sent());
    }

    @Test
    public void callbacksForCodeIdsNoLongerHeldSendNothing()
    {
        plugin.Init("5001", "Demo");
        FakeAdNative sdk = new FakeAdNative();
        plugin.mTTAdNative = sdk;
        plugin.LoadRewardAdvert("901");
        sdk.rewardLoad.onRewardVideoAdLoad(sdk);
        plugin.LoadFullScreenAD("903");
        sdk.fullScreenLoad.onFullScreenVideoAdLoad(sdk);
        plugin.PlayFullScreenAD("903");
        // 901 was loaded but never played, yet rewardPlay is already set, so the plug-in gave that
        // listener without a play call. Its close still sends a close message.
        sdk.rewardPlay.onAdClose();
        sdk.fullScreenPlay.onAdClose();
        assertEquals(Arrays.asList(
                "OnCloseADMsg, {\"codeId\":\"901\",\"error\":false,\"complete\":false,\"verify\":false}",
                "OnCloseADMsg, {\"codeId\":\"903\",\"complete\":false}"), sent());
        // Clears the log so that the next assertion sees only what the late callbacks send.
        ShadowLog.clear();

        // Once closed, neither code id is held any longer. Late cached, error and second close
        // callbacks on the old listeners are all expected to send nothing.
        sdk.rewardLoad.onRewardVideoCached();
        sdk.rewardLoad.onError(1, "late");
        sdk.rewardPlay.onAdClose();
        sdk.fullScreenLoad.onFullScreenVideoCached();
        sdk.fullScreenLoad.onError(1, "late");
        sdk.fullScreenPlay.onAdClose();
        assertEquals(Arrays.asList(), sent());
    }

    @Test
    public void initFromAnotherThreadWaitsForTheMainLooper() throws InterruptedException
    {
        // Init runs off the main thread, as a call from Unity would. The test expects its work to
        // be posted to the main looper, so a load sends nothing until that looper is idled.
        Thread unity = new Thread(() -> plugin.Init("5001", "Demo"));
        unity.start();
        unity.join();
        plugin.LoadRewardAdvert("901");
        assertEquals(Arrays.asList(), sent());

        // Runs whatever Init posted to the main looper; only after this does a load succeed.
        shadowOf(Looper.getMainLooper()).idle();
        plugin.LoadRewardAdvert("901");
        assertEquals(Arrays.asList("OnLoadADMsg, {\"codeId\":\"901\",\"success\":true}"), sent());
    }
}
