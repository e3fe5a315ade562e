// Stand-in for the ad SDK's TTAdManager interface.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * The SDK's TTAdManager declares more methods than these two.
 */
public interface TTAdManager
{
    void requestPermissionIfNecessary(Context context);

    TTAdNative createAdNative(Context context);
}
