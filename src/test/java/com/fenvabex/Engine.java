package com.fenvabex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import wj.utils.LBLibraryAndroidUnity;

/** Plays the engine's part: actions in through LBLibraryAndroidUnity; what reached the game. */
public final class Engine {

    /** Runs the main looper for a while of the clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void send(int action, String params) {
        LBLibraryAndroidUnity.android_callaction_void(action, params);
        // Lets the work the action posts to the main looper run before the test looks at what the
        // game heard.
        idle(10);
    }

    public static String ask(int action) {
        return LBLibraryAndroidUnity.android_callaction_retstring(action, "");
    }

    /** Where in UnityPlayer.messages the game heard action with param (tag 0), or -1. */
    public static int heard(String param, int action) {
        // The leading 0 is the tag, which StandInApplication sets to 0 once startup is done.
        return UnityPlayer.messages.indexOf("_LBLibraryUnity_.Native_Callback(0#$#" + param + "#$#" + action + ")");
    }
}
