package net.quadetec.devbase.Push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.quadetec.devbase.DevBase;

/**
 * Receives the alarms that DevBase.sendLocalPush sets and posts their notification. The push type
 * becomes the description of the notification's channel.
 */
public class LocalPushReceive extends BroadcastReceiver {
    static final String TAG = "DEVBASE:PUSH:";

    @Override
    public void onReceive(Context context, Intent intent) {
        String l_id = intent.getStringExtra("ID");
        Log.d(TAG, "LocalPush:" + l_id);

        DevBase.ShowPushNotification(context, Integer.parseInt(l_id), intent.getStringExtra("TYPE"),
                intent.getStringExtra("TITLE"), intent.getStringExtra("DESC"));
    }
}
