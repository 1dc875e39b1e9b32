/*
 * Covers the sign-in types the bridge's login call takes: guest 99, Google 1, Apple 2 and Facebook
 * 3. It also covers automatic re-sign-in from initSDK, and member bind and unbind. Other apps'
 * screens are answered through Robolectric's activity results; Apple's browser round trip finishes
 * through a deep link handed to the controller. The checks combine Unity messages, the server's
 * latest signin or link request, and the preferences the SDK saved for app 1001.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import net.quadetec.devbase.DevBase;

import org.junit.Test;

public class SignInTest extends HostTestBase {
    private static final String GOOGLE = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String FACEBOOK = "com.facebook.LOGIN";

    private String pref(String key) {
        // Reads the preferences kept for app 1001, returning null when the key was never saved.
        return activity.getSharedPreferences("DEVBASE_APP_1001_SETTING", 0).getString(key, null);
    }

    /** The last request of that type the server got. */
    private Map<String, String> last(String type) {
        // Throws when the server has seen no request of that type.
        List<Map<String, String>> found = requests("type", type);
        return found.get(found.size() - 1);
    }

    /** Unity calls `method(type)`; the other app's screen it starts answers; returns Unity's next `expect` message. */
    private String answerScreen(String method, int type, String action, int result, Intent data, String expect)
            throws Exception {
        int before = unity().size();
        call(method, type);
        // Takes the activity the call started for a result; its action shows which sign-in screen
        // was opened. receiveResult then hands back result and data as if that screen had
        // finished.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, started.getAction());
        shadowOf(activity).receiveResult(started, result, data);
        return awaitUnity(before, expect);
    }

    private String signInGoogle(String id) throws Exception {
        // The idToken extra is what the signin request must carry as m_strAccessToken, as
        // googleLoginUsesItsScreenAndACancelledScreenFails checks.
        Intent account = new Intent().putExtra("id", id).putExtra("displayName", "Kim").putExtra("idToken", "idt-" + id);
        return answerScreen("login", 1, GOOGLE, Activity.RESULT_OK, account, "GameLauncher.onSDKLogin");
    }

    @Test
    public void guestLoginCreatesAMemberKeepsItsIdAndReusesIt() throws Exception {
        initSDK();
        String login = ask("GameLauncher.onSDKLogin", "login", 99);
        String sid = sid(login);
        // A first guest sign-in sends #CREATE# as its access id, and afterwards a GUEST_ID
        // starting with G is saved.
        assertEquals("#CREATE#", last("signin").get("m_strAccessID"));
        String guestId = pref("GUEST_ID");
        assertTrue(guestId, guestId.startsWith("G"));
        // The login message has the form TW#<member sid>|<sign type>,<account id>, e.g.
        // TW#<sid>|99,<guest id>.
        assertEquals("GameLauncher.onSDKLogin: TW#" + sid + "|99," + guestId, login);
        assertEquals("99", pref("LAST_SIGN_TYPE"));

        // The sign-in started billing and onSignInComplete: the external store's inventory is asked for.
        awaitRequest("m_strMode", "INVENTORY", "m_strStoreType", "100", "m_nMemberSID", sid);

        call("loginOut");
        // After loginOut, the saved guest id is sent instead of #CREATE#, and the identical
        // message, same member included, comes back.
        assertEquals(login, ask("GameLauncher.onSDKLogin", "login", 99));
        assertEquals(guestId, last("signin").get("m_strAccessID"));
    }

    @Test
    public void anEmptyServerAnswerFailsTheLogin() throws Exception {
        initSDK();
        // The server answers signin with an empty body for this test only, and the login fails
        // with FAIL; finally clears the setting.
        server.emptyAnswers.add("signin");
        try {
            assertEquals("GameLauncher.onLoginFail: FAIL", ask("GameLauncher.onLoginFail", "login", 99));
        } finally {
            server.emptyAnswers.clear();
        }
    }

    @Test
    public void googleLoginUsesItsScreenAndACancelledScreenFails() throws Exception {
        initSDK();
        assertEquals("GameLauncher.onLoginFail: 12501: Sign in cancelled",
                answerScreen("login", 1, GOOGLE, Activity.RESULT_CANCELED, null, "GameLauncher.onLoginFail"));
        // A cancelled screen saves no LAST_SIGN_TYPE.
        assertNull(pref("LAST_SIGN_TYPE"));

        String login = signInGoogle("g-100");
        assertTrue(login, login.matches("GameLauncher.onSDKLogin: TW#\\d+\\|1,g-100"));
        Map<String, String> signin = last("signin");
        assertEquals("1", signin.get("m_nSignType"));
        assertEquals("idt-g-100", signin.get("m_strAccessToken"));
        assertEquals("Kim", signin.get("m_strUserName"));
    }

    @Test
    public void facebookLoginUsesItsScreenAndACancelledScreenFails() throws Exception {
        initSDK();
        answerScreen("login", 3, FACEBOOK, Activity.RESULT_CANCELED, null, "GameLauncher.onLoginFail");

        Intent token = new Intent().putExtra("user_id", "fb-7").putExtra("access_token", "fbtok");
        String login = answerScreen("login", 3, FACEBOOK, Activity.RESULT_OK, token, "GameLauncher.onSDKLogin");
        assertTrue(login, login.matches("GameLauncher.onSDKLogin: TW#\\d+\\|3,fb-7"));
        assertEquals("fbtok", last("signin").get("m_strAccessToken"));
    }

    @Test
    public void appleLoginOpensTheBrowserAndTheDeepLinkFinishesIt() throws Exception {
        initSDK();
        // The same browser flow runs twice, first with an empty path token and then with apl-tok;
        // the browser URL is identical both times.
        for (String token : new String[] {"", "apl-tok"}) {
            int before = unity().size();
            call("login", 2);
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(DevBase.SERVER_URL + "apple?appid=1001", browser.getDataString());

            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lostdungeon://devbase/apple/" + token)));
            if (token.isEmpty()) // the server refuses a sign-in without a token
                assertEquals("GameLauncher.onLoginFail: Invalid sign-in request.",
                        awaitUnity(before, "GameLauncher.onLoginFail"));
            else
                assertTrue(awaitUnity(before, "GameLauncher.onSDKLogin").matches(".*TW#\\d+\\|2,apl-tok"));
        }
        assertEquals("apl-tok", last("signin").get("m_strAccessToken"));
    }

    @Test
    public void initSDKAgainSignsInByTheLastSignTypeUntilLoginOut() throws Exception {
        initSDK();
        // This successful Google sign-in is what initSDK later repeats.
        String sid = sid(signInGoogle("g-200"));

        // No screen is answered: the kept Google account signs in again.
        assertTrue(ask("GameLauncher.onSDKLogin", "initSDK").contains("#" + sid + "|1,g-200"));

        // After loginOut, initSDK stops signing in and only asks for a login.
        call("loginOut");
        ask("GameLauncher.onBeginLogin", "initSDK");
    }

    @Test
    public void memberBindLinksASecondSignInOnlyToOneMember() throws Exception {
        // Before any sign-in _memberId is empty, so memberBind throws (documented behaviour).
        InvocationTargetException error = assertThrows(InvocationTargetException.class, () -> call("memberBind", 99));
        // The InvocationTargetException wrapper comes from call going through reflection; the real
        // failure is its cause.
        assertTrue(error.getCause() instanceof NumberFormatException);

        String guest = signInGuest();
        Intent account = new Intent().putExtra("id", "g-300");
        // Binding Google to the guest reports type 1, and the link request names the guest's
        // member sid.
        assertEquals("Main.onBindMemberSuccess: 1",
                answerScreen("memberBind", 1, GOOGLE, Activity.RESULT_OK, account, "Main.onBindMemberSuccess"));
        assertEquals(guest, last("link").get("m_nLinkMemberSID"));

        // Another member (Facebook) binding the same Google account, kept signed in, is refused.
        call("loginOut");
        Intent token = new Intent().putExtra("user_id", "fb-8").putExtra("access_token", "fbtok");
        // Signing in with Facebook creates a second member, different from the guest.
        String other = sid(answerScreen("login", 3, FACEBOOK, Activity.RESULT_OK, token, "GameLauncher.onSDKLogin"));
        assertNotEquals(guest, other);
        // The Google account is still signed in, so no screen is answered. The link request now
        // comes from the Facebook member, and the refusal message is reported.
        assertEquals("Main.onBindMemberError: This account is already linked to another member.",
                ask("Main.onBindMemberError", "memberBind", 1));
        assertEquals(other, last("link").get("m_nLinkMemberSID"));
    }

    @Test
    public void memberUnBindDeletesTheMemberAndAGuestGetsANewId() throws Exception {
        String sid = signInGuest();
        String guestId = pref("GUEST_ID");

        // Unbinding reports type 99, then signs out and deletes the member on the server.
        assertEquals("Main.onUnBindMemberSuccess: 99", ask("Main.onUnBindMemberSuccess", "memberUnBind"));
        await(() -> !DevBase.getInstance().isSignIn());
        assertFalse(server.hasMember(sid));

        // The next guest login sends #CREATE# again and gets both a new member and a new GUEST_ID.
        String login = ask("GameLauncher.onSDKLogin", "login", 99);
        assertEquals("#CREATE#", last("signin").get("m_strAccessID"));
        assertNotEquals(sid, sid(login));
        assertNotEquals(guestId, pref("GUEST_ID"));
    }
}
