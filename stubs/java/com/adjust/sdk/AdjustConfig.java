// Stand-in for the Adjust SDK's AdjustConfig: the app token and environment.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    final String m_appToken;
    final String m_environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        m_appToken = appToken;
        m_environment = environment;
    }
}
