// Stand-in for Firebase Analytics' FirebaseAnalytics: logs each event with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Unlike Firebase Analytics, which uploads events, logEvent here only writes the name and its
 * key-sorted parameters to logcat.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics s_instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (s_instance == null)
            s_instance = new FirebaseAnalytics();
        return s_instance;
    }

    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet())
                values.put(key, params.get(key));
        }
        Log.i(TAG, "logEvent " + name + " " + values);
    }
}
