// Stand-in for Google Play services' AdvertisingIdClient: a device advertising id, made once and
// kept in this stand-in's own preferences; ad tracking is never limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String TAG = "AdvertisingIdClient";

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        Log.i(TAG, "id " + id);
        return new Info(id, false);
    }

    public static final class Info {
        private final String m_id;
        private final boolean m_limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            m_id = id;
            m_limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return m_id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return m_limitAdTracking;
        }
    }
}
