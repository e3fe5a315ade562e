// Stand-in for the ad SDK's entry point: init refuses an empty app id and otherwise keeps a
// manager that serves ads locally, on the calling thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public class TTAdSdk
{
    private static TTAdManager adManager;

    public static void init(Context context, TTAdConfig config)
    {
        if(TextUtils.isEmpty(config.appId))
        {
            throw new IllegalArgumentException("app id is empty");
        }
        adManager = new StandInAd(null);
    }

    public static TTAdManager getAdManager()
    {
        return adManager;
    }
}
