// Stand-in for Firebase Crashlytics' FirebaseCrashlytics: logs the custom keys set on reports.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics s_instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return s_instance;
    }

    public void setCustomKey(String key, long value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }
}
