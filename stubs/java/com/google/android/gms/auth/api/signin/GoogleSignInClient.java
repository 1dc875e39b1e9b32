// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in screen's intent (see GoogleSignIn
// for its action and result extras) and sign-out, which forgets the kept account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private static final String TAG = "GoogleSignInClient";
    private final Context m_context;

    GoogleSignInClient(Context context) {
        m_context = context;
    }

    public Intent getSignInIntent() {
        Log.i(TAG, "sign-in screen");
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(m_context).edit().clear().apply();
        Log.i(TAG, "signOut");
        return Tasks.forResult(null);
    }
}
