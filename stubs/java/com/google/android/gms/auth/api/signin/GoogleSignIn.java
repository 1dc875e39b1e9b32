// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth).
// The sign-in screen is the Intent from GoogleSignInClient.getSignInIntent(), action
// "com.google.android.gms.auth.GOOGLE_SIGN_IN" (ACTION_SIGN_IN), started for a result by the caller.
// Its RESULT_OK data carries the chosen account as string extras:
//   "id" (the account id, required), "displayName", "idToken".
// Data that is null or has no "id" means the user cancelled: the task fails with ApiException 12501.
// The signed-in account is kept in this stand-in's SharedPreferences "google_sign_in", so
// getLastSignedInAccount survives an app restart; GoogleSignInClient.signOut clears it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String PREFS = "google_sign_in";
    private static final String TAG = "GoogleSignIn";

    // The application context from the last call that gave one (the sign-in result has none).
    private static Context s_context;

    private GoogleSignIn() {
    }

    static SharedPreferences prefs(Context context) {
        s_context = context.getApplicationContext();
        return s_context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        prefs(activity);
        return new GoogleSignInClient(activity.getApplicationContext());
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences p = prefs(context);
        String id = p.getString("id", null);

        if (id == null)
            return null;
        return new GoogleSignInAccount(id, p.getString("displayName", ""), p.getString("idToken", ""));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");

        if (id == null) {
            Log.i(TAG, "sign-in cancelled");
            return Tasks.forException(new ApiException(12501, "Sign in cancelled"));
        }

        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("displayName"), data.getStringExtra("idToken"));
        prefs(s_context).edit()
                .putString("id", account.getId())
                .putString("displayName", account.getDisplayName())
                .putString("idToken", account.getIdToken())
                .apply();
        Log.i(TAG, "signed in " + id);
        return Tasks.forResult(account);
    }
}
