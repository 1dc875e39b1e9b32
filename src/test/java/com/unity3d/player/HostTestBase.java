package com.unity3d.player;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.quadetec.devbase.Common;
import net.quadetec.devbase.DevBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.DevBaseServer;

/**
 * Starts the DevBase server stand-in and the app as Android's launcher does, with the singletons
 * of the previous test cleared, and calls the activity's methods as Unity's scripts do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected DevBaseServer server;
    protected ActivityController<UnityPlayerActivity> controller;
    protected UnityPlayerActivity activity;

    @Before
    public void launch() throws Exception {
        server = DevBaseServer.start();
        setStatic(DevBase.class, "Instance", null);
        setStatic(Common.class, "m_resource", null);
        Common.m_activity = null;
        Common.m_baseAppName = "";
        controller = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        activity = controller.get();
    }

    /** Lets answers still in flight arrive before the next test clears the singletons. */
    @After
    public void drain() throws InterruptedException {
        settle(300);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Calls an activity method by name, private ones too, as Unity's AndroidJavaObject.Call does. */
    protected void call(String name, Object... args) throws Exception {
        for (Method method : UnityPlayerActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(activity, args);
                return;
            }
        }
        fail("no method " + name);
    }

    /** Messages logged under the tag so far. */
    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }

    /** Messages sent to Unity so far, as "Object.method: text". */
    protected static List<String> unity() {
        return logs("Unity");
    }

    /** The requests the server got that have all the given field values (name, value, ...), oldest first. */
    protected List<Map<String, String>> requests(String... fields) {
        List<Map<String, String>> found;
        synchronized (server.received) {
            found = new ArrayList<>(server.received);
        }
        for (int i = 0; i < fields.length; i += 2) {
            int at = i;
            found.removeIf(request -> !fields[at + 1].equals(request.get(fields[at])));
        }
        return found;
    }

    /** Waits for a request to the server that has all the given field values; returns the latest. */
    protected Map<String, String> awaitRequest(String... fields) throws InterruptedException {
        await(() -> !requests(fields).isEmpty());
        List<Map<String, String>> found = requests(fields);
        return found.get(found.size() - 1);
    }

    /** Takes the activities started so far, oldest first, leaving out the notification permission request. */
    protected List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; )
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()))
                intents.add(0, intent);
        return intents;
    }

    /** Waits for an activity to be started and returns the first one. */
    protected Intent awaitStarted() throws InterruptedException {
        List<Intent> intents = new ArrayList<>();
        await(() -> intents.addAll(started()));
        return intents.get(0);
    }

    /** Waits for a message box with that message. */
    protected static AlertDialog awaitDialog(String message) throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out; Unity got " + unity());
            Thread.sleep(20);
        }
    }

    /** Waits for the next message to Unity that starts with the prefix, after the first `after` messages. */
    protected static String awaitUnity(int after, String prefix) throws InterruptedException {
        String[] found = new String[1];
        await(() -> {
            List<String> messages = unity();
            for (int i = after; i < messages.size(); i++) {
                if (messages.get(i).startsWith(prefix)) {
                    found[0] = messages.get(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Lets requests in flight finish: runs the main looper for a while. */
    protected static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Unity calls the method; returns the next message to Unity that starts with `expect`. */
    protected String ask(String expect, String method, Object... args) throws Exception {
        int before = unity().size();
        call(method, args);
        return awaitUnity(before, expect);
    }

    /** The member sid of an onSDKLogin message. */
    protected static String sid(String login) {
        return login.substring(login.indexOf('#') + 1, login.indexOf('|'));
    }

    protected void initSDK() throws Exception {
        ask("GameLauncher.onInitSuccess", "initSDK");
    }

    /** Initialises and signs in as a new guest; returns the member sid. */
    protected String signInGuest() throws Exception {
        initSDK();
        return sid(ask("GameLauncher.onSDKLogin", "login", 99));
    }
}
