// The start command's host, in the place of Android's launcher and of the Unity engine's scripts:
// under Robolectric it starts the DevBase server stand-in, creates UnityPlayerActivity as the
// launcher does, then makes the Unity calls given in -Dcalls in order (";" between calls, each a
// method name and its one argument, private methods too, as AndroidJavaObject.Call does), runs the
// main looper after each until nothing more comes, and prints every message sent to Unity, every
// dialog shown and every activity started.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private UnityPlayerActivity m_activity;
    private int m_messages = 0;
    private final Set<Dialog> m_dialogs = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void start() throws Exception {
        DevBaseServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        m_activity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
        settle();

        for (String call : System.getProperty("calls", "").split(";")) {
            call = call.trim();
            if (call.isEmpty())
                continue;
            int space = call.indexOf(' ');
            System.out.println("> " + call);
            invoke(space < 0 ? call : call.substring(0, space), space < 0 ? null : call.substring(space + 1));
            settle();
        }
    }

    private void invoke(String name, String arg) throws Exception {
        for (Method method : UnityPlayerActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == (arg == null ? 0 : 1)) {
                method.setAccessible(true);
                if (arg == null)
                    method.invoke(m_activity);
                else
                    method.invoke(m_activity, method.getParameterTypes()[0] == int.class ? Integer.valueOf(arg) : arg);
                return;
            }
        }
        System.out.println("No such Unity call: " + name);
    }

    /** Runs the main looper until nothing new has come for a while. */
    private void settle() throws InterruptedException {
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() - quiet < 1500) {
            shadowOf(Looper.getMainLooper()).idle();
            if (report())
                quiet = System.currentTimeMillis();
            Thread.sleep(50);
        }
    }

    private boolean report() {
        boolean any = false;
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
        for (; m_messages < messages.size(); m_messages++, any = true)
            System.out.println("Unity: " + messages.get(m_messages).msg);

        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!m_dialogs.add(dialog) || !(dialog instanceof AlertDialog))
                continue;
            any = true;
            StringBuilder text = new StringBuilder("Dialog: " + shadowOf((AlertDialog) dialog).getTitle()
                    + " | " + shadowOf((AlertDialog) dialog).getMessage());
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getText().length() > 0)
                    text.append(" [").append(button.getText()).append(']');
            }
            System.out.println(text);
        }

        Intent started;
        while ((started = shadowOf(m_activity).getNextStartedActivity()) != null) {
            any = true;
            System.out.println("Activity started: " + started.getAction() + " " + started.getDataString()
                    + (started.getComponent() == null ? "" : " " + started.getComponent().getClassName())
                    + (started.getExtras() == null ? "" : " " + started.getExtras()));
        }
        return any;
    }
}
