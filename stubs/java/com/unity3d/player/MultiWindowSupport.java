// Stand-in for the Unity engine's MultiWindowSupport: whether the activity allows resizable windows
// (its manifest meta-data "unity.allow-resizable-window") and whether multi-window mode has just
// switched on since the last save.
package com.unity3d.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class MultiWindowSupport {
    private static final String TAG = "MultiWindowSupport";
    private static final String RESIZABLE_WINDOW = "unity.allow-resizable-window";

    private static boolean s_savedMultiWindowMode = false;

    public static boolean getAllowResizableWindow(Activity activity) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean(RESIZABLE_WINDOW, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void saveMultiWindowMode(Activity activity) {
        s_savedMultiWindowMode = activity.isInMultiWindowMode();
        Log.i(TAG, "save " + s_savedMultiWindowMode);
    }

    public static boolean isMultiWindowModeChangedToTrue(Activity activity) {
        return !s_savedMultiWindowMode && activity.isInMultiWindowMode();
    }
}
