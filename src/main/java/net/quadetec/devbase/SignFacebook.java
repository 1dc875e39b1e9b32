/*
 * Signs in to or links a Facebook account and passes its user id and access token to SignBase's
 * server request. start reuses a current access token when one exists and otherwise opens the
 * login screen. That screen's result must be forwarded to onActivityResult, which hands it to the
 * callback manager. The callback registered in the constructor then sends the token or reports
 * failure to the listener that begin stored.
 */
package net.quadetec.devbase;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Facebook sign-in: a current access token is used without asking; otherwise the Facebook login
 * screen is started and answered through onActivityResult and the registered callback.
 */
public class SignFacebook extends SignBase {

    private final CallbackManager m_callbackManager = CallbackManager.Factory.create();

    SignFacebook() {
        // Registered once per instance on the shared LoginManager; cancel and error call the
        // listener directly, not through the UI thread as SignBase's answers do.
        LoginManager.getInstance().registerCallback(m_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult a_result) {
                sendToken(a_result.getAccessToken());
            }

            @Override
            public void onCancel() {
                m_listener.onSignInFail("ERROR_CANCEL", "Facebook sign-in was cancelled.");
            }

            @Override
            public void onError(FacebookException a_error) {
                m_listener.onSignInFail("ERROR_FACEBOOK", a_error.getMessage());
            }
        });
    }

    /**
     * Initialises the Facebook SDK with the application context before any LoginManager use;
     * signOut calls this only for that effect.
     */
    private Activity getActivity() {
        Activity l_activity = DevBase.getInstance().m_activity;

        FacebookSdk.sdkInitialize(l_activity.getApplicationContext());
        return l_activity;
    }

    @Override
    public boolean signIn(SignListener a_listener) {
        return start(null, a_listener);
    }

    @Override
    public void signOut() {
        getActivity();
        LoginManager.getInstance().logOut();
    }

    @Override
    public boolean linkIn(Long a_memberSID, SignListener a_listener) {
        return start(a_memberSID, a_listener);
    }

    private boolean start(Long a_memberSID, SignListener a_listener) {
        begin(a_memberSID, a_listener);

        Activity l_activity = getActivity();
        AccessToken l_token = AccessToken.getCurrentAccessToken();

        if (l_token != null) {
            sendToken(l_token);
            return true;
        }

        LoginManager.getInstance().logInWithReadPermissions(l_activity, Arrays.asList("public_profile"));
        return true;
    }

    private void sendToken(AccessToken a_token) {
        // The user id becomes the access id, and no name is sent.
        send(SignType.FACEBOOK, a_token.getUserId(), a_token.getToken(), "");
    }

    @Override
    public void onActivityResult(int a_requestCode, int a_resultCode, Intent a_data) {
        m_callbackManager.onActivityResult(a_requestCode, a_resultCode, a_data);
    }
}
