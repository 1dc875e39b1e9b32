// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in account's id, name and id token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String m_id;
    private final String m_displayName;
    private final String m_idToken;

    GoogleSignInAccount(String id, String displayName, String idToken) {
        m_id = id;
        m_displayName = displayName == null ? "" : displayName;
        m_idToken = idToken == null ? "" : idToken;
    }

    public String getId() {
        return m_id;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    public String getIdToken() {
        return m_idToken;
    }
}
