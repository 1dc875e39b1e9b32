// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: a registration token made once per
// process, and topic (un)subscription; finished tasks delivered on the main thread.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging s_instance = new FirebaseMessaging();
    private static final String s_token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return s_instance;
    }

    public Task<String> getToken() {
        Log.i(TAG, "getToken " + s_token);
        return Tasks.forResult(s_token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.i(TAG, "subscribe " + topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        Log.i(TAG, "unsubscribe " + topic);
        return Tasks.forResult(null);
    }
}
