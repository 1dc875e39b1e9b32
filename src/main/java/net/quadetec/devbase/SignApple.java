/*
 * Starts Apple sign-in or linking by opening the DevBase server's apple page in the browser with
 * the app id, and finishes it when SignInWithToken receives the token. The token is then sent as
 * both access id and token through SignBase's signin or link request.
 */
package net.quadetec.devbase;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Apple sign-in through the browser: the DevBase server's Apple page returns to the app by the deep
 * link apple/<token>, which DevBase.onNewIntent hands to SignInWithToken.
 */
public class SignApple extends SignBase {

    @Override
    public boolean signIn(SignListener a_listener) {
        return open(null, a_listener);
    }

    @Override
    public void signOut() {
        DevBase.LAST_DEEPLINK_TOKEN = "";
    }

    @Override
    public boolean linkIn(Long a_memberSID, SignListener a_listener) {
        return open(a_memberSID, a_listener);
    }

    private boolean open(Long a_memberSID, SignListener a_listener) {
        begin(a_memberSID, a_listener);

        Uri l_uri = Uri.parse(DevBase.SERVER_URL + "apple").buildUpon()
                .appendQueryParameter("appid", Common.getString(R.string.devbase_app_id))
                .build();

        // Returns true once the browser opens; the answer comes later by deep link, not through
        // onActivityResult.
        DevBase.getInstance().m_activity.startActivity(new Intent(Intent.ACTION_VIEW, l_uri));
        return true;
    }

    public void SignInWithToken(String a_token) {
        DevBase.LAST_DEEPLINK_TOKEN = a_token;

        if (m_listener == null) {
            Log.d(TAG, "Apple token without a sign-in request");
            return;
        }

        send(SignType.APPLE, a_token, a_token, "");
        // Cleared after sending, so a repeated deep link only stores the token; the request
        // already holds its own reference to the listener.
        m_listener = null;
    }

    @Override
    public void onActivityResult(int a_requestCode, int a_resultCode, Intent a_data) {
    }
}
