// Stand-in for the Unity engine's UnityPlayer: the view the game would run in. It draws nothing; it
// keeps the activity for the game's scripts, logs what the activity forwards to it, and logs the
// messages sent to the game's objects.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    private final IUnityPlayerLifecycleEvents m_lifecycle;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycle) {
        super(context);
        currentActivity = (Activity) context;
        m_lifecycle = lifecycle;
        setFocusable(true);
        setFocusableInTouchMode(true);
        Log.i(TAG, "create");
    }

    // The game's objects receive these; the tag and format are what tests and the launcher read.
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }

    // What the game's Application.Unload ends in.
    public void unload() {
        Log.i(TAG, "unload");
        m_lifecycle.onUnityPlayerUnloaded();
    }

    public void newIntent(Intent intent) {
        Log.i(TAG, "newIntent");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void lowMemory() {
        Log.i(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration config) {
        Log.i(TAG, "configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        Log.i(TAG, "injectEvent");
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp " + keyCode);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown " + keyCode);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG, "onTouchEvent");
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        Log.i(TAG, "onGenericMotionEvent");
        return true;
    }
}
