/*
 * Signs in to or links a Google account with the default games sign-in options and sends its id,
 * id token and display name through SignBase's request. start uses the last signed-in account when
 * there is one. Otherwise it opens the sign-in screen for a result with RC_SIGN_IN; the activity
 * must pass that result to onActivityResult, which reads the account from the intent.
 */
package net.quadetec.devbase;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Google sign-in: an account already signed in is used without asking; otherwise the Google
 * sign-in screen is started and answered through onActivityResult.
 */
public class SignGoogle extends SignBase {

    static final int RC_SIGN_IN = 9001;

    /**
     * Builds a new client on each call from DevBase's current activity.
     */
    private GoogleSignInClient getClient() {
        return GoogleSignIn.getClient(DevBase.getInstance().m_activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    @Override
    public boolean signIn(SignListener a_listener) {
        return start(null, a_listener);
    }

    @Override
    public void signOut() {
        getClient().signOut();
    }

    @Override
    public boolean linkIn(Long a_memberSID, SignListener a_listener) {
        return start(a_memberSID, a_listener);
    }

    private boolean start(Long a_memberSID, SignListener a_listener) {
        begin(a_memberSID, a_listener);

        Activity l_activity = DevBase.getInstance().m_activity;
        GoogleSignInAccount l_account = GoogleSignIn.getLastSignedInAccount(l_activity);

        // An account already signed in skips the screen, so no activity result follows.
        if (l_account != null) {
            sendAccount(l_account);
            return true;
        }

        l_activity.startActivityForResult(getClient().getSignInIntent(), RC_SIGN_IN);
        return true;
    }

    private void sendAccount(GoogleSignInAccount a_account) {
        send(SignType.GOOGLE, a_account.getId(), a_account.getIdToken(), a_account.getDisplayName());
    }

    @Override
    public void onActivityResult(int a_requestCode, int a_resultCode, Intent a_data) {
        // Results for other request codes belong to other screens and are ignored.
        if (a_requestCode != RC_SIGN_IN)
            return;

        GoogleSignIn.getSignedInAccountFromIntent(a_data).addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> a_task) {
                if (a_task.isSuccessful()) {
                    sendAccount(a_task.getResult());
                    return;
                }

                // A failed task's status code, as text, becomes the failure code passed to the
                // listener that begin stored.
                ApiException l_error = (ApiException) a_task.getException();
                m_listener.onSignInFail(String.valueOf(l_error.getStatusCode()), l_error.getMessage());
            }
        });
    }
}
