package com.mirenia.adserver;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does Unity's part: initialises the plug-in, loads every code id given, then queries and plays
 * each. Input comes from the system properties appId, appName, rewardCodes and fullScreenCodes.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    private static String[] codes(String property)
    {
        String value = System.getProperty(property, "");
        // The split limit of -1 keeps trailing empty fields, so "901," gives "901" and "", and the
        // empty id is loaded and played like any other. An unset or empty property gives no ids
        // rather than one empty id.
        return value.isEmpty() ? new String[0] : value.split(",", -1);
    }

    @Test
    public void run()
    {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        TTADPlugin plugin = TTADPlugin.instance();
        plugin.Init(System.getProperty("appId", ""), System.getProperty("appName", ""));
        for(String codeId : codes("rewardCodes"))
        {
            plugin.LoadRewardAdvert(codeId);
        }
        for(String codeId : codes("fullScreenCodes"))
        {
            plugin.LoadFullScreenAD(codeId);
        }
        for(String codeId : codes("rewardCodes"))
        {
            System.out.println("GetRewardADAvailable " + codeId + ": " + plugin.GetRewardADAvailable(codeId));
            plugin.PlayRewardAD(codeId);
        }
        for(String codeId : codes("fullScreenCodes"))
        {
            System.out.println("GetFullScreenADAvailable " + codeId + ": " + plugin.GetFullScreenADAvailable(codeId));
            plugin.PlayFullScreenAD(codeId);
        }
    }
}
