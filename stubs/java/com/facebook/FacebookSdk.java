// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context the other stand-ins
// store the access token with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context s_context;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        s_context = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return s_context;
    }
}
