// Stand-in for the Google Mobile Ads SDK's RewardedAd: loads for a well-formed ad unit id
// ("ca-app-pub-<digits>/<digits>"), and shows once: shown, reward, dismissed, each posted to the
// main thread in that order. A second show fails.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static final String TAG = "RewardedAd";

    private final String m_adUnitId;
    private FullScreenContentCallback m_callback = new FullScreenContentCallback() {};
    private boolean m_shown = false;

    private RewardedAd(String adUnitId) {
        m_adUnitId = adUnitId;
    }

    /**
     * The context and request are ignored here.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
            Log.i(TAG, "load " + adUnitId);
            handler.post(() -> callback.onAdLoaded(new RewardedAd(adUnitId)));
        } else {
            Log.i(TAG, "load failed " + adUnitId);
            handler.post(() -> callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id")));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        m_callback = callback;
    }

    /**
     * The activity is ignored and the reward is always 1 of type "reward" here; the real ad shows
     * in the activity and grants the ad unit's configured reward.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        FullScreenContentCallback callback = m_callback;
        if (m_shown) {
            Log.i(TAG, "show failed " + m_adUnitId);
            handler.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown")));
            return;
        }

        m_shown = true;
        Log.i(TAG, "show " + m_adUnitId);
        handler.post(callback::onAdShowedFullScreenContent);
        handler.post(() -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
        handler.post(callback::onAdDismissedFullScreenContent);
    }
}
