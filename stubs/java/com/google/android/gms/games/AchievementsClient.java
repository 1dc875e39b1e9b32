// Stand-in for Google Play Games' AchievementsClient: the achievements screen's intent (action
// "com.google.android.gms.games.VIEW_ACHIEVEMENTS") and unlock, which records the achievement id in
// the SharedPreferences "games_achievements" (a string set under the account id).
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

/**
 * Unlike Play Games, which reports unlocks to its servers, unlock here only adds the id to a
 * per-account string set in local SharedPreferences, and the achievements intent task always
 * succeeds.
 */
public class AchievementsClient {
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    private static final String TAG = "AchievementsClient";
    private final Activity m_activity;
    private final GoogleSignInAccount m_account;

    AchievementsClient(Activity activity, GoogleSignInAccount account) {
        m_activity = activity;
        m_account = account;
    }

    public Task<Intent> getAchievementsIntent() {
        Log.i(TAG, "achievements screen");
        return Tasks.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS));
    }

    public void unlock(String id) {
        SharedPreferences prefs = m_activity.getSharedPreferences("games_achievements", Context.MODE_PRIVATE);
        Set<String> unlocked = new HashSet<>(prefs.getStringSet(m_account.getId(), new HashSet<>()));

        unlocked.add(id);
        prefs.edit().putStringSet(m_account.getId(), unlocked).apply();
        Log.i(TAG, "unlock " + id);
    }
}
