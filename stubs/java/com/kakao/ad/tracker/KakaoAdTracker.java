// Stand-in for the Kakao ad tracking SDK's KakaoAdTracker: initialization with a track id and
// in-app purchase reports, logged.
package com.kakao.ad.tracker;

import android.content.Context;
import android.util.Log;

public class KakaoAdTracker {
    private static final String TAG = "KakaoAdTracker";
    private static final KakaoAdTracker s_instance = new KakaoAdTracker();

    private String m_trackId;

    private KakaoAdTracker() {
    }

    public static boolean isInitialized() {
        return s_instance.m_trackId != null;
    }

    public static KakaoAdTracker getInstance() {
        return s_instance;
    }

    public void init(Context context, String trackId) {
        m_trackId = trackId;
        Log.i(TAG, "init " + trackId);
    }

    public void sendInAppPurchaseData(String purchaseJson) {
        Log.i(TAG, "purchase " + purchaseJson);
    }
}
