// Stand-in for the Unity engine's player class (the engine itself is not part of this project).
// It only records and prints what the Android side sends to the game, so that a run or a test can
// read it; its presence also makes GameUtils.isUnityGame() true, as in a Unity build.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Every message received, as "gameObject.method(parameter)". */
    public static final List<String> messages = new ArrayList<>();

    public static synchronized void UnitySendMessage(String gameObject, String method, String parameter) {
        String message = gameObject + "." + method + "(" + parameter + ")";
        messages.add(message);
        System.out.println("[engine] " + message);
    }
}
