package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player class, which the SDK reaches through reflection: the
 * activity the game runs in, and the messages sent to the game, kept where a run or test can read
 * them.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Each message as {gameObject, method, arg}, in the order sent.
     */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        // Only recorded here; Unity calls the named method on the named GameObject.
        messages.add(new String[]{gameObject, method, arg});
        Log.i("UnityPlayer", gameObject + "." + method + "(" + arg + ")");
    }
}
