// Stand-in for the Facebook Login SDK's LoginManager.
// The login screen is an Intent with action "com.facebook.LOGIN" (ACTION_LOGIN; string array extra
// "permissions"), started for a result with request code 64206 (REQUEST_CODE). Its answer, passed
// to CallbackManager.onActivityResult:
//   RESULT_OK with string extras "user_id" and "access_token" -> the token becomes current, onSuccess;
//   RESULT_OK without them -> onError (message from the "error" extra if given);
//   any other result code, or no data -> onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;
    private static final String TAG = "LoginManager";
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    Log.i(TAG, "login cancelled");
                    callback.onCancel();
                    return;
                }

                String userId = data.getStringExtra("user_id");
                String token = data.getStringExtra("access_token");

                if (userId == null || token == null) {
                    String error = data.getStringExtra("error");
                    Log.i(TAG, "login failed");
                    callback.onError(new FacebookException(error == null ? "No access token" : error));
                    return;
                }

                AccessToken accessToken = new AccessToken(token, userId);
                AccessToken.setCurrentAccessToken(accessToken);
                Log.i(TAG, "logged in " + userId);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("permissions", permissions.toArray(new String[0]));
        Log.i(TAG, "login screen");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Log.i(TAG, "logOut");
    }
}
