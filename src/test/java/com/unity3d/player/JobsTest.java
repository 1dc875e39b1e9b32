/*
 * Exercises the bridge calls that run after startup: player info, crash reports, analytics, push
 * topics and local alarms, clipboard and web pages, reviews, ads, achievements, deep links,
 * heartbeat maintenance, and the activity's forwarding of system events. Each test drives the
 * activity through call(...). It then checks what the server received, what the logs recorded,
 * which activities were started or what Unity was sent. Tests that change the server's maintenance
 * answer reset it in finally, so a failure cannot leak into the next test.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quadetec.devbase.DevBase;
import net.quadetec.devbase.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.DevBaseServer;

public class JobsTest extends HostTestBase {
    /**
     * This is the base of the terms and customer-service pages, built from the server's port. The
     * expected URLs in copyTextAndTermsPages and
     * enterServiceOpensTheCustomerServicePageWhenSignedIn are built on it.
     */
    static final String CS = "https://cs.localhost:" + DevBaseServer.PORT;

    @Test
    public void uploadUserInfoSendsThePlayerAndBadJsonSendsNothing() throws Exception {
        String sid = signInGuest();
        call("uploadUserInfo", "{\"serverid\":\"12\",\"userid\":\"7\",\"nick\":\"Hero\",\"level\":\"30\",\"cash\":\"500\"}");
        // Waits for this member's playerinfo request. Each JSON field arrives as its own form
        // field; for example, "nick":"Hero" is sent as m_strNick=Hero.
        Map<String, String> sent = awaitRequest("type", "playerinfo", "m_nMemberSID", sid);
        assertEquals(List.of("12", "7", "Hero", "30", "500"), List.of(sent.get("m_nServerID"), sent.get("m_nUserID"),
                sent.get("m_strNick"), sent.get("m_nLevel"), sent.get("m_nCash")));

        // This JSON is cut off. The count below stays at one, so the parse failure sends no second
        // request.
        call("uploadUserInfo", "{\"nick\":");
        settle(300);
        assertEquals(1, requests("type", "playerinfo").stream().filter(f -> sid.equals(f.get("m_nMemberSID"))).count());
    }

    @Test
    public void crashReportReachesTheServerThreeTimesAtMost() throws Exception {
        initSDK();
        // nanoTime makes the report text unique, so requests left by other tests are not counted.
        String report = "NullReferenceException at Boss.Update " + System.nanoTime();
        // The same report is sent four times, but only three reach the server (checked below).
        for (int i = 0; i < 4; i++)
            call("crashReport", report);
        // The matched report carries error level "2".
        assertEquals("2", awaitRequest("type", "crashreport", "m_strReport", report).get("m_nErrorLevel"));
        settle(300);
        assertEquals(3, requests("type", "crashreport").stream().filter(f -> report.equals(f.get("m_strReport"))).count());
    }

    @Test
    public void dataTrackingLogsTheAnalyticsAndAdjustEventsOnceInitialised() throws Exception {
        // Before initialisation, nothing reaches the analytics log.
        call("dataTracking", "level_up,adj01");
        assertTrue(logs("FirebaseAnalytics").isEmpty());

        String sid = signInGuest();
        // The argument is split on the comma. level_up goes to the analytics log with no
        // parameters, and adj01 becomes the tracked event, carrying the member id, a numeric
        // account id and sign type 99.
        call("dataTracking", "level_up,adj01");
        List<String> analytics = logs("FirebaseAnalytics");
        assertEquals("logEvent level_up {}", analytics.get(analytics.size() - 1));
        List<String> adjust = logs("Adjust");
        assertTrue(adjust.get(adjust.size() - 1), adjust.get(adjust.size() - 1)
                .matches("trackEvent adj01 \\{member_id=" + sid + ", account_id=\\d+, sign_type=99}"));
    }

    @Test
    public void serverPushSubscribesToTheTopic() throws Exception {
        call("serverPush", "event_kr");
        // Waits for the library's own log line first; by then the messaging log must already hold
        // the subscription.
        await(() -> logs("DEVBASE:LIB:").contains("Subscribe:event_kr"));
        assertTrue(logs("FirebaseMessaging").contains("subscribe event_kr"));
    }

    @Test
    public void clientPushSetsRepeatsOrCancelsAlarmsThatPostTheNotification() throws Exception {
        initSDK();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        long now = System.currentTimeMillis();
        // The fields are read as id, title, text, delay in seconds, mode and one more field. A
        // delay of 60 is traced as a trigger at now + 60000 ms.
        call("clientPush", "7,Dungeon,Energy is low,30,1,energy");
        // Same id 7 as the previous call: the later alarm replaces the earlier one, which is why
        // only two alarms exist below.
        call("clientPush", "7,Dungeon,Energy is full,60,1,energy");
        call("clientPush", "8,Daily,Come back,120,2,daily");
        // A non-numeric delay sets no alarm, so the count stays at two.
        call("clientPush", "9,Soon,Never,soon,1,x");
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        ShadowAlarmManager.ScheduledAlarm once = set.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, once.getType());
        // Each trigger time is allowed 3 s of slack, because now is read before the calls run.
        assertEquals(now + 60000, once.getTriggerAtMs(), 3000);
        assertEquals(0, once.getIntervalMs());
        assertEquals(now + 120000, set.get(1).getTriggerAtMs(), 3000);
        // Mode 2 repeats once a day; the mode 1 alarm above has an interval of 0.
        assertEquals(AlarmManager.INTERVAL_DAY, set.get(1).getIntervalMs());

        // Mode 3 for id 8 cancels the daily alarm, leaving only the alarm for id 7.
        call("clientPush", "8,Daily,Come back,0,3,daily");
        assertEquals(List.of(once), alarms.getScheduledAlarms());

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Firing the alarm posts the notification under id 7, with the title and text of the later
        // call.
        alarms.fireAlarm(once);
        await(() -> notifications.getNotification(7) != null);
        Notification posted = notifications.getNotification(7);
        assertEquals("Dungeon", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Energy is full", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        manager.cancelAll();
        // With PUSH set to OFF in PUSH_SETTINGS, sending the same PendingIntent again posts
        // nothing.
        activity.getSharedPreferences("PUSH_SETTINGS", Context.MODE_PRIVATE).edit().putString("PUSH", "OFF").commit();
        once.operation.send();
        settle(200);
        assertEquals(0, notifications.size());
    }

    @Test
    public void copyTextAndTermsPages() throws Exception {
        // copyText works without initSDK; the terms pages below are opened only after it.
        call("copyText", "ABCD-1234");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("ABCD-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        initSDK();
        for (String page : List.of("term", "priv")) {
            call(page.equals("term") ? "showRule" : "showPrivate");
            Intent opened = awaitStarted();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            // Both pages share one path and differ only in the page parameter, e.g. CS +
            // "/term.dev?cpid=LD&page=priv".
            assertEquals(CS + "/term.dev?cpid=LD&page=" + page, opened.getDataString());
        }
    }

    @Test
    public void enterServiceOpensTheCustomerServicePageWhenSignedIn() throws Exception {
        String sid = signInGuest();
        call("enterService", "ko,Hero,12");
        Uri page = awaitStarted().getData();
        // Only scheme, authority and path are compared here; the query parameters are checked one
        // by one below.
        assertEquals(CS + "/", page.getScheme() + "://" + page.getAuthority() + page.getPath());
        assertEquals(List.of("LD", sid, "ko", "Hero", "12"), List.of(page.getQueryParameter("cpid"),
                page.getQueryParameter("userid"), page.getQueryParameter("lang"),
                page.getQueryParameter("playername"), page.getQueryParameter("serverid")));

        // Once signed out, neither call opens a page, whether three fields or two are given.
        call("loginOut");
        call("enterService", "ko,Hero,12");
        call("enterService", "ko,Hero");
        settle(100);
        assertEquals(List.of(), started());
    }

    @Test
    public void evaluateAppRunsTheReviewFlow() throws Exception {
        initSDK();
        call("evaluateApp");
        // Waits until the log holds exactly these two review steps, in this order.
        await(() -> logs("ReviewManager").equals(List.of("requestReviewFlow", "launchReviewFlow")));
    }

    @Test
    public void goToSeeADRewardsThenClosesAndReportsALoadFailure() throws Exception {
        int before = unity().size();
        // A working ad unit reports play success and then close, with nothing in between; an
        // unknown unit string reports a load failure instead.
        call("goToSeeAD", "ca-app-pub-3940256099942544/5224354917");
        awaitUnity(before, "Main.onADClose");
        assertEquals(List.of("Main.onADPlaySuccess: ", "Main.onADClose: "), unity().subList(before, unity().size()));

        before = unity().size();
        call("goToSeeAD", "not-an-ad-unit");
        awaitUnity(before, "Main.onADLoadFail");
    }

    @Test
    public void achievementsUnlockAndShowForAGoogleSignIn() throws Exception {
        initSDK();
        List<String> results = new ArrayList<>();
        DevBase.DevbaseSimpleListener listener = new DevBase.DevbaseSimpleListener() {
            public void onSuccess() { results.add("ok"); }
            public void onFail(String error, String message) { results.add(error); }
        };
        // Made before any Google sign-in, this unlock fails with -101. The later one, for an
        // unknown code, fails with -102, giving the order checked below.
        DevBase.getInstance().unlockAchievements("first_clear", listener);

        int before = unity().size();
        call("login", 1);
        // Answering the started screen with an account completes the Google sign-in.
        shadowOf(activity).receiveResult(awaitStarted(), Activity.RESULT_OK,
                new Intent().putExtra("id", "g-achiever").putExtra("displayName", "Gina"));
        awaitUnity(before, "GameLauncher.onSDKLogin");
        DevBase.getInstance().unlockAchievements("no_such_code", listener);
        assertEquals(List.of("-101", "-102"), results);

        call("unLockAchieve", "first_clear");
        // The achievements client receives first_clear under the id shown in its log.
        assertTrue(logs("AchievementsClient").contains("unlock CgkIfirstclear"));
        call("showAchieve");
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", awaitStarted().getAction());
    }

    @Test
    public void signInDeepLinkOpensTheServicePageWithAFreshAuthReservedUntilSignIn() throws Exception {
        initSDK();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lostdungeon://devbase/signin/notice"));
        // Before any sign-in, the sign-in notice link only shows the not-logged-in dialog and
        // starts nothing.
        controller.newIntent(link);
        awaitDialog(activity.getString(R.string.ids_not_login));
        assertEquals(List.of(), started());

        int before = unity().size();
        call("login", 99);
        awaitUnity(before, "GameLauncher.onSDKLogin");
        // After the guest sign-in, the page opens with no new intent, so the earlier link was kept
        // until sign-in. The second link opens it again straight away.
        Uri first = awaitStarted().getData();
        controller.newIntent(link);
        Uri second = awaitStarted().getData();

        // Each opening writes an AUTH_REQUEST to authdata, hence two requests. Each page gets its
        // own 32-hex-digit auth value, and the two values differ.
        assertEquals(2, requests("type", "updateaccountdata").stream()
                .filter(f -> "authdata".equals(f.get("m_strFieldID")) && "AUTH_REQUEST".equals(f.get("m_strData"))).count());
        for (Uri page : List.of(first, second)) {
            assertEquals("cs.localhost", page.getHost());
            assertEquals("signin_notice", page.getQueryParameter("page"));
            assertTrue(page.getQueryParameter("auth").matches("[0-9a-f]{32}"));
        }
        assertNotEquals(first.getQueryParameter("auth"), second.getQueryParameter("auth"));
    }

    @Test
    public void heartbeatAfterSignInShowsTheMaintenanceBlock() throws Exception {
        // The maintenance block has two buttons; the exit button becomes the positive button and
        // the url button the negative one.
        server.setMaintenance("{\"title\":\"Maintenance\",\"message\":\"Back at 6\",\"buttons\":["
                + "{\"msg\":\"Exit\",\"type\":\"exit\",\"value\":\"\"},"
                + "{\"msg\":\"Notice\",\"type\":\"url\",\"value\":\"https://cs.localhost/notice\"}]}");
        try {
            // The heartbeat for the newly signed-in member brings back the block.
            awaitRequest("type", "heartbit", "m_nMemberSID", signInGuest());

            AlertDialog dialog = awaitDialog("Back at 6");
            assertEquals("Maintenance", shadowOf(dialog).getTitle().toString());
            assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            assertEquals("Notice", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            // The library also logs the heartbeat success line with the value shown.
            await(() -> logs("DEVBASE:LIB:").contains("HeartBit:onLoadSuccess! -60"));
        } finally {
            server.setMaintenance(null);
        }
    }

    @Test
    public void maintenanceBlockWithoutItsNoticeShowsTheFallbackMessage() throws Exception {
        // An empty maintenance body makes the dialog show the built-in fallback message.
        server.setMaintenance("");
        try {
            awaitRequest("type", "heartbit", "m_nMemberSID", signInGuest());
            awaitDialog("잠시 서버 점검중입니다.");
        } finally {
            server.setMaintenance(null);
        }
    }

    @Test
    public void unloadMovesTheTaskBackAndSystemEventsReachThePlayer() {
        // Unloading the player moves the task to the back.
        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // This baseline makes only the events from this test part of the comparison.
        int before = logs("UnityPlayer").size();
        activity.onLowMemory();
        // These three memory callbacks yield only two lowMemory entries in the expected list.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        activity.onWindowFocusChanged(false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A key event with a multi-character string is forwarded as injectEvent, not as a key down
        // or up; code 4 above is KEYCODE_BACK.
        activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 10, 10, 0));
        List<String> player = logs("UnityPlayer");
        assertEquals(List.of("lowMemory", "lowMemory", "configurationChanged", "windowFocusChanged false",
                "onKeyDown 4", "onKeyUp 4", "injectEvent", "onTouchEvent", "onGenericMotionEvent"),
                player.subList(before, player.size()));
    }
}
