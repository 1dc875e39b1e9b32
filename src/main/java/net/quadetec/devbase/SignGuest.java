/*
 * Signs in or links as a guest whose id the server issues. The stored id, or CREATE_ID on first
 * use, is sent as both access id and token, and onResult keeps the id the server answers with for
 * later runs.
 */
package net.quadetec.devbase;

import android.content.Intent;
import android.util.Log;

/**
 * Guest sign-in: the server's guest id is kept in the "GUEST_ID" preference; "#CREATE#" asks the
 * server for a new one.
 */
public class SignGuest extends SignBase {

    static final String CREATE_ID = "#CREATE#";

    private String getGuestID() {
        String l_id = Common.GetPreferences("GUEST_ID", CREATE_ID);

        // An empty saved id is treated like none and asks the server for a new one.
        return l_id.isEmpty() ? CREATE_ID : l_id;
    }

    @Override
    public boolean signIn(SignListener a_listener) {
        String l_id = getGuestID();

        request(SignType.GUEST, l_id, l_id, "", null, a_listener);
        return true;
    }

    @Override
    public void signOut() {
        Log.d(TAG, "Guest signOut");
    }

    @Override
    public boolean linkIn(Long a_memberSID, SignListener a_listener) {
        String l_id = getGuestID();

        request(SignType.GUEST, l_id, l_id, "", a_memberSID, a_listener);
        return true;
    }

    @Override
    protected void onResult(SignResultData a_result) {
        // Runs for links as well as sign-ins; an empty answer id leaves the stored one unchanged.
        if (!a_result.access_id.isEmpty())
            Common.SavePreferenceData("GUEST_ID", a_result.access_id);
    }

    @Override
    public void onActivityResult(int a_requestCode, int a_resultCode, Intent a_data) {
    }
}
