package net.quadetec.devbase;

import android.content.Intent;

/**
 * Naver sign-in is not supported on this project: every request answers "not supported".
 */
public class SignNaver extends SignBase {

    @Override
    public boolean signIn(SignListener a_listener) {
        a_listener.onSignInFail("ERROR_NOT_SUPPORTED", "Naver sign-in is not supported.");
        return false;
    }

    @Override
    public void signOut() {
    }

    @Override
    public boolean linkIn(Long a_memberSID, SignListener a_listener) {
        return signIn(a_listener);
    }

    @Override
    public void onActivityResult(int a_requestCode, int a_resultCode, Intent a_data) {
    }
}
