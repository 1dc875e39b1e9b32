/*
 * Calls the DevBase API directly rather than through the Unity bridge. It covers push state and
 * settings, screenshot sharing, device info, the white-IP and tester flags, user data, locale, the
 * signing-certificate hash, and sign-in or link by type. Both listeners append to one shared list,
 * and the tests compare or wait on its contents.
 */
package net.quadetec.devbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonObject;
import com.unity3d.player.HostTestBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DevBaseCallsTest extends HostTestBase {
    /**
     * The simple listener appends "ok" or the error code, and the sign listener appends the member
     * sid or the error code. The list order therefore follows the order of the callbacks, and the
     * list is synchronized because the callbacks can arrive off the test thread.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private final DevBase.DevbaseSimpleListener simple = new DevBase.DevbaseSimpleListener() {
        public void onSuccess() { results.add("ok"); }
        public void onFail(String error, String message) { results.add(error); }
    };
    private final Sign.SignListener sign = new Sign.SignListener() {
        public void onSignInSuccess(Sign.SignResultData result) { results.add(result.member_sid); }
        public void onSignInFail(String error, String errorDesc) { results.add(error); }
    };

    @Test
    public void pushStateAndSettingsChangeOnTheServerWhenSignedIn() throws Exception {
        String sid = signInGuest();
        DevBase devBase = DevBase.getInstance();
        // Push starts on after a sign-in. Turning it off sends PUSH_STATE N, unsubscribes from
        // news_aos and saves OFF.
        assertTrue(devBase.getPushState());
        devBase.setPushState(false);
        assertEquals("N", awaitRequest("type", "changesettings", "m_strMode", "PUSH_STATE").get("m_strValue"));
        // The answer is handled on OkHttp's thread: wait for the whole of it.
        await(() -> logs("FirebaseMessaging").contains("unsubscribe news_aos"));
        assertFalse(devBase.getPushState());
        assertEquals("OFF", activity.getSharedPreferences("PUSH_SETTINGS", Context.MODE_PRIVATE).getString("PUSH", ""));

        devBase.changeSettings("NICK_VISIBLE", "Y", "", simple);
        Map<String, String> sent = awaitRequest("type", "changesettings", "m_strMode", "NICK_VISIBLE");
        assertEquals(List.of("Y", sid), List.of(sent.get("m_strValue"), sent.get("m_nMemberSID")));
        await(() -> results.equals(List.of("ok")));

        // After signOut, the assertion runs without waiting: changeSettings has already failed
        // with ERROR_CANCEL, and setPushState(true) has left the state off.
        devBase.signOut();
        devBase.changeSettings("NICK_VISIBLE", "N", "", simple);
        devBase.setPushState(true);
        assertEquals(List.of("ok", "ERROR_CANCEL"), results);
        assertFalse(devBase.getPushState());
    }

    @Test
    public void shareScreenshotOffersTheFileThroughTheFileProvider() throws Exception {
        initSDK();
        File shot = new File(activity.getFilesDir(), "shot.png");
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        // The file is copied into cache/screenshots and offered through a content URI under
        // <package>.fileprovider, wrapped in a chooser.
        DevBase.getInstance().shareScreenshot("My run", shot.getPath());

        Intent chooser = awaitStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("My run", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content://" + activity.getPackageName() + ".fileprovider", uri.getScheme() + "://" + uri.getAuthority());
        assertEquals("/screenshots/shot.png", uri.getPath());
        // The copy holds the original 3 bytes.
        assertEquals(3, new File(activity.getCacheDir(), "screenshots/shot.png").length());

        // A missing file starts nothing.
        DevBase.getInstance().shareScreenshot("Gone", new File(activity.getFilesDir(), "none.png").getPath());
        assertEquals(List.of(), started());
    }

    @Test
    public void loadDeviceInfoSendsTheAdvertisingIdAndDeviceName() throws Exception {
        signInGuest();
        DevBase.getInstance().loadDeviceInfo();
        String data = awaitRequest("type", "updateaccountdata", "m_strFieldID", "deviceid_aos,devicename").get("m_strData");
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // The data is "<advertising id>,<device name>", where the name's first character is not
        // whitespace.
        assertTrue(data, data.matches(adId + ",\\S.*"));
    }

    @Test
    public void smallCallsFollowTheConfigLocaleAndPreferences() throws Exception {
        DevBase devBase = DevBase.getInstance();
        // IsWhiteIP is false until a config with app_white_ip Y has been read by initSDK. finally
        // restores N so other tests get the usual config.
        assertFalse(devBase.IsWhiteIP());
        JsonObject appInfo = server.apps.get("1001").getAsJsonObject("app_info");
        appInfo.addProperty("app_white_ip", "Y");
        try {
            initSDK();
        } finally {
            appInfo.addProperty("app_white_ip", "N");
        }
        assertTrue(devBase.IsWhiteIP());
        assertFalse(devBase.IsTester());

        devBase.SaveUserData("slot", "3");
        // A key that was never saved reads as "", not null.
        assertEquals(List.of("3", ""), List.of(devBase.LoadUserData("slot"), devBase.LoadUserData("none")));

        devBase.setLocale("ja", "JP");
        String report = "locale " + System.nanoTime();
        devBase.sendCrashReport(report, null);
        // The crash report carries the locale as language-country, e.g. ja and JP become "ja-JP"
        // in m_strlc_.
        assertEquals("ja-JP", awaitRequest("type", "crashreport", "m_strReport", report).get("m_strlc_"));

        // Android gives an installed app its signing certificate; here, the server stand-in's.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/devbase.p12")) {
            keys.load(in, "devbase".toCharArray());
        }
        // The first alias's certificate is written into both signatures and signingInfo of the
        // package info.
        Certificate cert = keys.getCertificate(keys.aliases().nextElement());
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signatures = new Signature[] {new Signature(cert.getEncoded())};
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(info.signatures);
        // The expected value is the SHA-1 of the encoded certificate, in upper-case hex with
        // colons between bytes: 20 bytes give "AB:CD:…" with 19 colons.
        String sha1 = HexFormat.ofDelimiter(":").withUpperCase().formatHex(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()));
        assertEquals(sha1, devBase.getHashInfo());
    }

    @Test
    public void signInAndLinkInByTypeFollowTheConfigsAvailability() throws Exception {
        initSDK();
        DevBase devBase = DevBase.getInstance();
        // NAVER and GAMECENTER each show a dialog, and neither reaches the listener, so results
        // stays empty.
        devBase.signIn(Sign.SignType.NAVER, sign);
        awaitDialog("Naver sign-in is not available.");
        devBase.signIn(Sign.SignType.GAMECENTER, sign);
        awaitDialog("Game Center sign-in is not available on Android.");
        assertEquals(List.of(), results);

        // The guest sign-in yields a sid. linkIn with Google from that member reports the same
        // sid, and the link request carries it as m_nLinkMemberSID.
        devBase.signIn(Sign.SignType.GUEST, sign);
        await(() -> results.size() == 1);
        devBase.linkIn(Sign.SignType.GOOGLE, sign);
        shadowOf(activity).receiveResult(awaitStarted(), Activity.RESULT_OK,
                new Intent().putExtra("id", "g-linker").putExtra("displayName", "Lin"));
        await(() -> results.size() == 2);
        assertEquals(results.get(0), results.get(1));
        assertEquals(results.get(0), awaitRequest("type", "link", "m_strAccessID", "g-linker").get("m_nLinkMemberSID"));
    }
}
