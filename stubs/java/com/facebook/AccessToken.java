// Stand-in for the Facebook SDK's AccessToken: the logged-in user's id and token. The current token
// is kept in the SharedPreferences "facebook_access_token" (keys "user_id", "token"), so it survives
// an app restart; LoginManager.logOut clears it.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AccessToken {
    private static final String TAG = "AccessToken";
    private final String m_token;
    private final String m_userId;

    public AccessToken(String token, String userId) {
        m_token = token;
        m_userId = userId;
    }

    public String getToken() {
        return m_token;
    }

    public String getUserId() {
        return m_userId;
    }

    private static SharedPreferences prefs() {
        return FacebookSdk.getApplicationContext().getSharedPreferences("facebook_access_token", Context.MODE_PRIVATE);
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences p = prefs();
        String userId = p.getString("user_id", null);

        if (userId == null)
            return null;
        return new AccessToken(p.getString("token", ""), userId);
    }

    public static void setCurrentAccessToken(AccessToken token) {
        if (token == null) {
            prefs().edit().clear().apply();
            Log.i(TAG, "cleared");
            return;
        }
        prefs().edit().putString("user_id", token.getUserId()).putString("token", token.getToken()).apply();
        Log.i(TAG, "current " + token.getUserId());
    }
}
