// Stand-in for the Facebook SDK's CallbackManager: routes an activity result to the callback that
// was registered for its request code (LoginManager registers the login screen's).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    interface ResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        private final Map<Integer, ResultCallback> m_callbacks = new HashMap<>();

        public void register(int requestCode, ResultCallback callback) {
            m_callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultCallback callback = m_callbacks.get(requestCode);

            if (callback == null)
                return false;
            callback.onActivityResult(resultCode, data);
            return true;
        }
    }
}
