/*
 * Stand-in for the Unity engine's player view (the engine can't be had here): the current activity,
 * the messages sent to the game's scene objects, kept where a run can read them, and the paused state.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Each message as "object.method(message)", in the order sent. */
    public static final List<String> sentMessages = new ArrayList<>();

    private boolean paused = true;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String object, String method, String message) {
        sentMessages.add(object + "." + method + "(" + message + ")");
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
