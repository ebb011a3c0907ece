package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (the engine is not rebuilt here). It holds the current
 * activity and records and prints each message that the plug-ins send to the game.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message sent, as {game object, method, message}, oldest first. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new String[]{gameObject, methodName, message});
        System.out.println("UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }
}
