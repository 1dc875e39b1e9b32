/*
 * Holds the state and the server round trip shared by the sign-in providers. A provider calls
 * begin with the listener and, for a link, the member sid, then calls send with what its platform
 * returned. request posts a signin or link form; on the UI thread it runs the onResult hook,
 * records the session for a sign-in, and calls the listener. Each successful sign-in saves its
 * sign type, which getLastSignType reads back.
 */
package net.quadetec.devbase;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;

/**
 * Shared part of the sign-in providers: the last sign type, and the DevBase server's `signin` and
 * `link` requests, answered on the main thread.
 */
public abstract class SignBase implements Sign {

    /**
     * The answer type passed to getContents; a successful answer is cast to it and its result
     * read.
     */
    public static class SignPacket extends Internet.BasePacket {
        public Sign.SignResultData result;
    }

    // Set by each provider when a sign-in (m_linkMemberSID null) or a link starts.
    protected SignListener m_listener = null;
    protected Long m_linkMemberSID = null;

    /**
     * Reads back the sign type saved after the last successful sign-in; no saved value gives None.
     */
    public static Sign.SignType getLastSignType() {
        String l_type = Common.GetPreferences("LAST_SIGN_TYPE", "");

        if (l_type == null || l_type.isEmpty())
            return Sign.SignType.None;

        return Sign.SignType.getType(l_type);
    }

    /**
     * One listener per provider: a second begin before the first answer replaces the listener and
     * link member that send uses.
     */
    protected void begin(Long a_linkMemberSID, SignListener a_listener) {
        m_linkMemberSID = a_linkMemberSID;
        m_listener = a_listener;
    }

    // Sends the provider's answer for the sign-in or link that begin() started.
    protected void send(Sign.SignType a_type, String a_id, String a_token, String a_name) {
        request(a_type, a_id, a_token, a_name, m_linkMemberSID, m_listener);
    }

    // Called on the main thread with a successful sign-in or link result, before the listener.
    protected void onResult(Sign.SignResultData a_result) {
    }

    protected void request(Sign.SignType a_type, String a_id, String a_token, String a_name, Long a_linkMemberSID, SignListener a_listener) {
        // A non-null member sid makes this a link: the mode becomes link and the sid is added as
        // m_nLinkMemberSID.
        final boolean l_link = a_linkMemberSID != null;

        // A null id, token or name is sent as an empty string, so each field is always present.
        FormBody.Builder l_packet = Internet.Packet(l_link ? "link" : "signin")
                .add("m_nSignType", a_type.toString())
                .add("m_strAccessID", a_id == null ? "" : a_id)
                .add("m_strAccessToken", a_token == null ? "" : a_token)
                .add("m_strUserName", a_name == null ? "" : a_name);

        if (l_link)
            l_packet.add("m_nLinkMemberSID", a_linkMemberSID.toString());

        List<String> txSign = Arrays.asList("m_nSignType", "m_strAccessID", "m_strAccessToken", "m_strUserName", "m_nLinkMemberSID", "m_strAppID", "m_nAccountSID", "m_nMemberSID");

        Log.d(TAG, (l_link ? "link:" : "signin:") + a_type.name());

        Internet.getMainInstance().getContents(Internet.SecurePacking(l_packet, txSign), new Internet.InternetListener() {
            @Override
            public <T> void onLoadSuccess(T a_data) {
                final Sign.SignResultData l_result = ((SignPacket) a_data).result;

                DevBase.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResult(l_result);

                        // A link leaves the current sign-in info, the saved sign type and billing
                        // as they are; only a sign-in replaces them and starts billing.
                        if (!l_link) {
                            DevBase.getInstance().m_SignInfo = l_result;
                            Common.SavePreferenceData("LAST_SIGN_TYPE", l_result.sign_type.toString());
                            DevBase.getInstance().initBilling();
                            DevBase.getInstance().onSignInComplete();
                        }

                        a_listener.onSignInSuccess(l_result);
                    }
                });
            }

            @Override
            public void onLoadFail(String a_code, String a_message) {
                DevBase.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        a_listener.onSignInFail(a_code, a_message);
                    }
                });
            }
        }, SignPacket.class, false);
    }
}
