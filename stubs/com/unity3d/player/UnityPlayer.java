// Stand-in for the Unity engine's UnityPlayer: holds the game's Activity and delivers a message to a
// GameObject by printing it on standard output.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        // Unity invokes the named GameObject's method; this only prints.
        System.out.println("Unity " + gameObject + "." + methodName + "(" + message + ")");
    }
}
