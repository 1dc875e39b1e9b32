// Stand-in for the Adjust SDK's Adjust: logs the SDK start, sessions, events and push token.
// Events tracked before onCreate are dropped, as the SDK does.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig s_config;

    public static void onCreate(AdjustConfig config) {
        s_config = config;
        Log.i(TAG, "onCreate " + config.m_appToken + " " + config.m_environment);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        if (s_config == null) {
            Log.w(TAG, "trackEvent before onCreate: " + event.m_token);
            return;
        }
        String text = "trackEvent " + event.m_token + " " + event.m_callbackParams;
        if (event.m_currency != null)
            text += " revenue " + event.m_revenue + " " + event.m_currency;
        if (event.m_orderId != null)
            text += " order " + event.m_orderId;
        Log.i(TAG, text);
    }

    public static void setPushToken(String token, Context context) {
        Log.i(TAG, "setPushToken " + token);
    }
}
