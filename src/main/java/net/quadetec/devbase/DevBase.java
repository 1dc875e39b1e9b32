/*
 * Acts as a process-wide singleton facade that a host activity initializes once and then calls for
 * sign-in, billing, analytics, push notifications, customer-service pages and periodic server
 * heartbeats. init stores the activity, builds server URLs from string resources, fetches the app
 * config asynchronously and registers lifecycle callbacks. When the config arrives, the SDK is
 * marked initialized and the host is told through DevBaseListener on the main thread. Server calls
 * go through Internet.Packet or Internet.SecurePacking and report back through anonymous
 * listeners. After sign-in, onSignInComplete uploads the push token, syncs topic subscriptions,
 * starts the heartbeat timer chain and replays any deep link reserved while signed out, while
 * lifecycle pause and resume gate the heartbeat and re-query external purchases.
 */
package net.quadetec.devbase;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kakao.ad.tracker.KakaoAdTracker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import net.quadetec.devbase.Push.LocalPushReceive;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class DevBase {
    /**
     * Public static base URLs start empty and are overwritten only by init, so anything reading
     * them before init, or after init returned early on a bad app id, sees an empty string.
     */
    public static String SERVER_URL = "";
    public static String GATEWAY_URL = "";
    public static String GATEWAY_URL_DEV = "";
    public static String LAST_DEEPLINK_TOKEN = "";
    /**
     * Request code used when launching the achievements screen with startActivityForResult, so its
     * result can be told apart in onActivityResult.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;


    static final String TAG = "DEVBASE:LIB:";
    /**
     * isSignIn treats a non-null value as signed in, and both signOut overloads reset it to null;
     * openCustomerServiceURL, IsTester, CreateAdjustEvent, linkIn and onSignInComplete read its
     * fields.
     */
    public Sign.SignResultData m_SignInfo = null;
    public Activity m_activity;
    private Context m_context = null;
    private Handler m_handler = null;
    private Resources m_resources;
    private FirebaseAnalytics m_firebaseAnalytics;
    private BillingBase m_billing_google = null;
    private BillingBase m_billing_one = null;
    private BillingBase m_billing_mycard = null;
    /**
     * Created eagerly and kept for the whole object lifetime, unlike the store-specific billing
     * objects: initBilling attaches its listener, and onSignInComplete and OnResume ask it for
     * unfinished purchases.
     */
    private final BillingExternal m_billing_external = new BillingExternal();
    public ConfigData m_config_data = new ConfigData();
    /**
     * Set only in onLoadConfigComplete, so isInit stays false if the config request fails or init
     * returned before LoadConfig; sendTracking, sendCrashReport, SendTrackingForAdjust, IsWhiteIP
     * and IsTester all check it.
     */
    private boolean m_bInitSDK = false;
    /**
     * These three fields hold the parameters of the latest getInternetData call so
     * retryInternetData can send the same request again.
     */
    private String m_lastURL = "";
    private RequestBody m_lastBody = null;
    private Callback m_lastCallback = null;
    private DevBaseListener m_DevBaseListener = null;
    /**
     * Public because the lifecycle callbacks read it to decide whether to forward resume and pause
     * to Adjust; SetupNotification reads it before handing Adjust the push token.
     */
    public boolean m_initAdjust = false;
    private SignFacebook m_sign_facebook = null;
    private SignGoogle m_sign_google = null;
    private SignApple m_sign_apple = null;
    private SignGuest m_sign_guest = null;
    private SignNaver m_sign_naver = null;

    /**
     * Forwards results of the store billing object to the host listener set in init; initBilling
     * registers it, which is why initBilling must follow init.
     */
    Billing.BillingEventListener m_billingEventListener = new Billing.BillingEventListener() {
        @Override
        public void onBillingComplete(BillingBase.BillingData a_data) {
            Log.d(TAG, "onBillingComplete");
            m_DevBaseListener.onBillingComplete(a_data);
        }

        @Override
        public void onBillingFail(String a_code, String a_message) {
            Log.d(TAG, "onBillingFail");
            m_DevBaseListener.onBillingFail(a_code, a_message);
        }
    };
    /**
     * Same forwarding as the store listener but with its own log text, so external purchase
     * results and store purchase results can be told apart in the log.
     */
    Billing.BillingEventListener m_billingExternalEventListener = new Billing.BillingEventListener() {
        @Override
        public void onBillingComplete(BillingBase.BillingData a_data) {
            Log.d(TAG, "onBillingComplete - External");
            m_DevBaseListener.onBillingComplete(a_data);
        }

        @Override
        public void onBillingFail(String a_code, String a_message) {
            Log.d(TAG, "onBillingFail - External");
            m_DevBaseListener.onBillingFail(a_code, a_message);
        }
    };
    /**
     * Unlike the two event listeners this one checks for a missing host listener and only logs in
     * that case.
     */
    Billing.BillingSKUListener m_billingSKUListener = new Billing.BillingSKUListener() {
        @Override
        public void onBillingPaymentCodeList(List<BillingBase.PaymentCode> a_data) {
            if (m_DevBaseListener == null) {
                Log.e(TAG, "Listener is null");
                return;
            }

            m_DevBaseListener.onBillingPaymentCodeList(a_data);
        }
    };
    /**
     * Guards initBilling only; separate from m_bInitSDK, which tracks whether the config load
     * finished.
     */
    private boolean m_isInit = false;
    /**
     * Lazily created by getInstance; the lifecycle callbacks and several methods reach state
     * through it rather than through this.
     */
    private static DevBase Instance;

    public boolean isSignIn() {
        //로그인 정보가 없으면 false
        return m_SignInfo != null;
    }

    /**
     * Reports whether the server config has loaded, not merely whether init was called.
     */
    public boolean isInit() {
        return m_bInitSDK;
    }

    /**
     * Signs out from whichever handler matches the stored last sign type. If getSign gives null
     * for that type (GAMECENTER, or a type with no case), it returns early, leaving m_SignInfo and
     * the stored type untouched. On success it persists None under LAST_SIGN_TYPE.
     */
    public void signOut() {
        Log.d(TAG, "Sign Out!!!!");

        Sign sign = getSign(getLastSignType());

        if (sign == null)
            return;

        sign.signOut();
        m_SignInfo = null;
        Common.SavePreferenceData("LAST_SIGN_TYPE", Sign.SignType.None.toString());
    }

    /**
     * Signs out of one specific provider and clears m_SignInfo, but unlike the no-argument
     * overload it leaves LAST_SIGN_TYPE as it was.
     */
    public void signOut(Sign.SignType a_type) {
        Sign sign = getSign(a_type);

        if (sign == null)
            return;

        sign.signOut();
        m_SignInfo = null;
    }

    /**
     * First call creates the instance; init must still be called on it before the methods that
     * need an activity, resources or config do anything.
     */
    public static DevBase getInstance() {
        if (Instance == null)
            Instance = new DevBase();

        return Instance;
    }

    private void getInternetData(String a_URL, RequestBody a_body, Callback a_callback) {
        //재전송을 위해 보낸 파라매터를 모두 저장한다.
        m_lastURL = a_URL;
        // A null body is saved as null, so a replay rebuilds the same empty form body below.
        m_lastBody = a_body;
        m_lastCallback = a_callback;

        // A fresh OkHttpClient per request; enqueue runs the call asynchronously and OkHttp
        // invokes the callback on its own background thread, not on the main thread.
        OkHttpClient l_client = new OkHttpClient();
        RequestBody l_postBody;

        // An empty FormBody keeps the request a POST even when the caller supplies no body.
        if (a_body == null) {
            l_postBody = new FormBody.Builder().build();
        } else {
            l_postBody = a_body;
        }

        Request request = new Request.Builder().url(a_URL).post(l_postBody).build();
        l_client.newCall(request).enqueue(a_callback);
    }

    /**
     * Replays the most recent getInternetData call with its saved URL, body and callback; before
     * any call the URL is empty.
     */
    private void retryInternetData() {
        //재전송한다.
        getInternetData(m_lastURL, m_lastBody, m_lastCallback);
    }

    /**
     * Order matters here: m_resources must be set before getStringValue, Common.Setup before
     * Common.getString, and the URLs before LoadConfig sends the config request. The config
     * arrives later, so init returns before onInitSuccess or onInitFailure fires.
     */
    public void init(Activity a_activity, DevBaseListener a_listener) {
        m_activity = a_activity;
        m_context = a_activity.getApplicationContext();
        m_resources = m_context.getResources();
        m_handler = new Handler(m_context.getMainLooper());
        m_DevBaseListener = a_listener;

        m_firebaseAnalytics = FirebaseAnalytics.getInstance(m_activity);
        Log.d(TAG, "Init Start..(0801)");

        // When the app id resource is "0" or empty, init stops after showing a message: no Common
        // setup, no config load, no Adjust, Kakao or lifecycle callbacks, and isInit stays false.
        if (getStringValue(R.string.devbase_app_id).equals("0") || getStringValue(R.string.devbase_app_id).isEmpty()) {
            Common.ShowMessageBox("Invalid Gradle Settings!");

            return;
        }

        Log.d(TAG, "Init Setup..");
        // Common is set up with a name built by prefixing the app id, e.g. app id 12 gives
        // "DEVBASE_APP_12".
        Common.Setup(a_activity, "DEVBASE_APP_" + getStringValue(R.string.devbase_app_id));

        Log.d(TAG, "LOG:" + Common.getString(R.string.devbase_host_uri));

        SERVER_URL = "https://" + Common.getString(R.string.devbase_host_prefix) + "api." + Common.getString(R.string.devbase_host_uri) + "/apps/v1/";
        GATEWAY_URL = "https://" + Common.getString(R.string.devbase_host_prefix) + "gateway." + Common.getString(R.string.devbase_host_uri) + "/";
        GATEWAY_URL_DEV = "https://" + Common.getString(R.string.devbase_host_prefix) + "dgateway." + Common.getString(R.string.devbase_host_uri) + "/";

        // Asynchronous: the result comes back through onLoadConfigComplete or onLoadConfigFailure
        // after init has returned.
        LoadConfig();

        Log.d(TAG, "Init Notification..");
        // An IllegalStateException from the messaging setup is caught so init still goes on to
        // Adjust, Kakao and lifecycle registration; the user sees a message box instead.
        try {
            Log.d(TAG, "Setup Notification Pre..");
            SetupNotification();
            Log.d(TAG, "Setup Notification End..");
        } catch (IllegalStateException ignored) {
            Log.d(TAG, "Failed Notification..");
            Common.ShowMessageBox("Devbase : Failed to initialize the system. Please check the Gradle or Json file...");
        }

        Log.d(TAG, "Init Welcome...");
        WelcomeMessage();

        String l_adjust_token = getStringValue(R.string.devbase_adjust_token);
        String l_adjust_mode = getStringValue(R.string.devbase_adjust_mode);
        String l_adjust_sdk_mode;

        // Adjust starts only when a token is configured. The mode comparison is case-sensitive, so
        // "sandbox" selects sandbox while any other value, including "Sandbox", selects
        // production.
        if (!l_adjust_token.equals("")) {
            Log.d(TAG, "ADT:" + l_adjust_token);

            //sandbox
            //production
            if (l_adjust_mode.equals("sandbox"))
                l_adjust_sdk_mode = "sandbox";
            else
                l_adjust_sdk_mode = "production";

            AdjustConfig l_adjustConfig = new AdjustConfig(m_context, l_adjust_token, l_adjust_sdk_mode);

            Adjust.onCreate(l_adjustConfig);
            m_initAdjust = true;
        }

        String l_kakao_track_id = getStringValue(R.string.kakao_ad_track_id);
        // Kakao tracking is skipped when the id is the literal "Empty" or blank, and when the
        // tracker is already initialized, so a second init call does not initialize it again.
        if (!l_kakao_track_id.equals("Empty") &&
            !l_kakao_track_id.equals("") &&
            !KakaoAdTracker.isInitialized()) {
            KakaoAdTracker.getInstance().init(m_context.getApplicationContext(), l_kakao_track_id);
        }

        // The callbacks run for every activity in the application: resume and pause update the
        // heartbeat pause flag and Adjust, and only the destruction of the activity passed to init
        // triggers onDestroy.
        a_activity.getApplication().registerActivityLifecycleCallbacks(new DevbaseLifecycleCallbacks());

        Log.d(TAG, "Welcome to Devbase!");
    }

    private void WelcomeMessage() {
        Log.d(TAG, "Welcome to Devbase v3.2!");
    }

    /**
     * Called from the config request listener; fields are set there, and the host-facing work is
     * posted to the main looper so the permission request and listener callbacks run on the UI
     * thread.
     */
    private void onLoadConfigComplete(ConfigData a_config) {
        // 초기화 정보 설정하기.
        m_bInitSDK = true;
        // Replaces the default ConfigData built at field initialization; initBilling,
        // unlockAchievements and the URL builders read this instance afterward.
        m_config_data = a_config;
        Common.m_baseAppName = a_config.app_info.app_name;

        // The permission request comes before onInitSuccess, and the payment code list is
        // delivered right after it in the same posted task.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestNotificationPermission();
                m_DevBaseListener.onInitSuccess();
                m_DevBaseListener.onBillingPaymentCodeList(m_config_data.payment_code);
                Log.d(TAG, "StoreType: " + getStringValue(R.string.devbase_store_type));
            }
        });
    }


    /**
     * The POST_NOTIFICATIONS request is made only on API 33 and above and only when not already
     * granted; 1000 is the request code. The notice channel is created whether or not permission
     * is asked for.
     */
    private void RequestNotificationPermission() {
        //runtime permission check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(m_activity, Manifest.permission.POST_NOTIFICATIONS)) {
                ActivityCompat.requestPermissions(m_activity, new String[] { Manifest.permission.POST_NOTIFICATIONS }, 1000); //1000 : requestCode
            }
        }

        CreateNoticeChannel();
    }

    /**
     * Creates the channel with id "9999" on API 26 and above; ShowPushNotification skips channel
     * creation when its id is 9999, so notifications with that id land in this channel.
     */
    private void CreateNoticeChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) Objects.requireNonNull(m_activity).getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel;
            mChannel = new NotificationChannel("9999", "Notice", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("Useful Information");
            mChannel.setName("Notice");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Posts to a Handler on the main looper; m_handler is created in init, so this must not be
     * called before init.
     */
    public void runOnUiThread(Runnable a_runnable) {
        m_handler.post(a_runnable);
    }

    /**
     * The host hears of a config failure only through onInitFailure; m_bInitSDK stays false, so
     * calls that require isInit keep returning early.
     */
    private void onLoadConfigFailure(String a_code, String a_message) {
        m_DevBaseListener.onInitFailure(a_code, a_message);
        Log.e(TAG, "onLoadConfigFailure" + a_message);
    }

    /**
     * Returns an empty string when called before init has set m_resources, which makes
     * getStoreType answer None and getBilling return null at that stage.
     */
    public String getStringValue(int a_resID) {
        if (m_resources == null)
            return "";

        return m_resources.getString(a_resID);
    }

    public String getStringMessage(int a_resID) {
        return Common.getString(a_resID);
    }

    // 스토어 확인
    public Billing.StoreType getStoreType() {
        // The store type resource is lower-cased before matching, so "MyCard" maps to MYCARD; any
        // other value, including empty, gives None.
        String l_str = getStringValue(R.string.devbase_store_type).toLowerCase();

        Log.d(TAG,"storeString" + l_str);

        switch (l_str) {
            case "google":
                return Billing.StoreType.GOOGLE;
            case "one":
                return Billing.StoreType.ONE;
            case "mycard":
                return Billing.StoreType.MYCARD;
        }

        return Billing.StoreType.None;
    }

    // 결제 인터페이스
    public Billing getBilling() {
        // The store type is re-read from resources on each call; each store object is created on
        // first request and reused. A None type returns null, which initBilling, onActivityResult
        // and onDestroy check.
        Log.d(TAG, "Billing Type is : " + getStoreType());

        switch (getStoreType()) {
            case GOOGLE:
                if (m_billing_google == null)
                    m_billing_google = new BillingGoogle();
                return m_billing_google;

            case ONE:
                if (m_billing_one == null)
                    m_billing_one = new BillingOne();
                return m_billing_one;

            case MYCARD:
                Log.d(TAG, "MYCRAD");
                if (m_billing_mycard == null) m_billing_mycard = new BillingMyCard();
                return m_billing_mycard;

            default:
                return null;
        }
    }

    // 로그인 인터페이스
    public Sign.SignType getLastSignType() {
        // Delegates to SignBase; signOut with no arguments uses this to pick the handler.
        return SignBase.getLastSignType();
    }

    /**
     * Each provider handler is created on first request and cached, so onActivityResult can
     * forward results to the ones already in use. GAMECENTER and any unlisted type return null.
     */
    public Sign getSign(Sign.SignType a_type) {
        switch (a_type) {
            case GOOGLE:
                if (m_sign_google == null) m_sign_google = new SignGoogle();
                return m_sign_google;

            case FACEBOOK:
                if (m_sign_facebook == null) {
                    m_sign_facebook = new SignFacebook();
                }
                return m_sign_facebook;

            case GAMECENTER:
                Log.d(TAG, "Gamecenter login is not supported on Android.");
                return null;

            case APPLE:
                if (m_sign_apple == null) m_sign_apple = new SignApple();
                return m_sign_apple;

            case GUEST:
                if (m_sign_guest == null) m_sign_guest = new SignGuest();
                return m_sign_guest;

            case NAVER:
                Log.d(TAG,"Naver login is not supported on this project.");
                if (m_sign_naver == null) m_sign_naver = new SignNaver();
                return m_sign_naver;

            default:
                return null;
        }
    }

    /**
     * One-shot: the flag is set before the store check, so after a first call, even one that found
     * an invalid store type, later calls stop at the guard.
     */
    public void initBilling() {
        if (m_isInit == true) {
            Log.d(TAG, "Init Aleardy!");
            return;
        }

        Log.d(TAG, "InitBilling");
        m_isInit = true;

        // Must run after getBilling so the store object exists when initBillingByType casts
        // m_billing_one for the ONE store.
        Billing billing = getBilling();
        if (billing == null) {
            Common.ShowMessageBox("Invalid Billing Type!");
            return;
        }

        initBillingByType();
        // Listeners are attached before init so events raised during store setup reach the host.
        billing.onBillingEvent(m_billingEventListener, m_billingSKUListener);
        billing.init(m_activity);

        // Payment codes come from the loaded config; calling initBilling before the config arrives
        // passes the empty list of the default ConfigData.
        billing.setPaymentCodeList(m_config_data.payment_code);

        //외부 빌링 처리를 위해 리스너 달아놓는다. 결제 SKU는 넘어오지 않는다.
        m_billing_external.onBillingEvent(m_billingExternalEventListener, null);
    }

    /**
     * Only the ONE store needs extra setup before init: it gets the public key from the config.
     * The GOOGLE and MYCARD cases only log.
     */
    private void initBillingByType() {
        switch (getStoreType()) {
            case GOOGLE:
                Log.d(TAG, "GoogleBilling Started..");
                break;

            case ONE:
                // The cast relies on initBilling having called getBilling first, which creates
                // m_billing_one for this store type.
                Log.d(TAG, "OneStoreBilling Started..");
                ((BillingOne)m_billing_one).setPublicKey(m_config_data.app_info.app_one_publickey);
                break;

            case MYCARD:
                Log.d(TAG, "MyCard Billing Started..");
                break;
        }
    }

    private void LoadConfig() {
        getStringValue(R.string.devbase_adjust_mode);

        // Requests the "config" packet and asks Internet to parse the reply as ConfigData; success
        // and failure are routed to the two handlers above.
        getInternetInstance().getContents(Internet.Packet("config"), new Internet.InternetListener() {
            @Override
            public <T> void onLoadSuccess(T a_data) {
                onLoadConfigComplete((ConfigData) a_data);
            }

            @Override
            public void onLoadFail(String a_code, String a_message) {
                onLoadConfigFailure(a_code, a_message);
            }
        }, ConfigData.class, true);
    }

    /**
     * All server traffic in this class goes through this one shared Internet instance.
     */
    public Internet getInternetInstance() {
        return Internet.getMainInstance();
    }

    @SuppressLint("PackageManagerGetSignatures")
    public String getHashInfo() {
        try {
            String l_hash = "NONE";

            // API 28 이상 (안드로이드 9.0 이상) 일때만 유효함.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = m_context.getPackageManager().getPackageInfo(m_context.getApplicationContext().getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                Signature[] signatures = info.signingInfo.getApkContentsSigners();
                if (signatures.length > 0) {
                    Signature signature = signatures[0];

                    l_hash = getCertificateSHA1Fingerprint();
                    Log.d(TAG, "hash(SHA1): " + l_hash);

                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Log.d(TAG, Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
            }
            return l_hash;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("KeyHash:", "name not found");
        } catch (NoSuchAlgorithmException e) {
            Log.d("KeyHash:", "no such");
        }

        return "NONE";
    }

    /**
     * Parses the first signature as an X.509 certificate and hashes its encoding with SHA-1.
     * Returns "none" when package info can't be read, "none1" when no certificate could be built,
     * and null when the digest or encoding step throws.
     */
    private String getCertificateSHA1Fingerprint() {
        PackageManager pm = m_context.getApplicationContext().getPackageManager();
        String packageName = m_context.getApplicationContext().getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo;
        String l_fingerprint = null;

        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        if (packageInfo == null)
            return "none";

        byte[] cert = packageInfo.signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            if (cf != null) {
                c = (X509Certificate) cf.generateCertificate(input);
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            if (c != null) {
                l_fingerprint = byte2HexFormatted(md.digest(c.getEncoded()));
            }
            else {
                return "none1";
            }
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            e.printStackTrace();
        }
        return l_fingerprint;
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so the last two characters are kept: byte
     * -1 gives "ffffffff", trimmed to "ff"; byte 10 gives "a", padded to "0a". Output is upper
     * case with colons, e.g. {10, -1} gives "0A:FF"; an empty array gives "".
     */
    private static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
            if (i < (arr.length - 1)) str.append(':');
        }
        return str.toString();
    }

    /**
     * The host must call this from its activity's onActivityResult; only sign handlers already
     * created by getSign receive the result, then the current store billing object if the store
     * type is valid.
     */
    public void onActivityResult(int a_requestCode, int a_resultCode, Intent a_data) {
        Log.d(TAG, "onActivityResult");

        if (m_sign_facebook != null) m_sign_facebook.onActivityResult(a_requestCode, a_resultCode, a_data);
        if (m_sign_google != null) m_sign_google.onActivityResult(a_requestCode, a_resultCode, a_data);
        if (m_sign_apple != null) m_sign_apple.onActivityResult(a_requestCode, a_resultCode, a_data);


        Billing billing = getBilling();

        if (billing != null)
            billing.onActivityResult(a_requestCode, a_resultCode, a_data);
    }

    /**
     * Asks the server for an auth value through UpdateAccountData, then opens the customer-service
     * page for action_value, e.g. action "signin" and value "abc" give page "signin_abc".
     * UpdateAccountData returns without calling back when signed out, so nothing opens then.
     */
    private void OpenDeepLinkSignIn(String a_action, String a_Value) {
        // 주소를 연다...

        UpdateAccountData("authdata", "AUTH_REQUEST", new DevbaseSimpleCallback() {
            @Override
            public void onComplete(String cnt, String extra) {
                // 이전 데이터 초기화
                m_strReservedDeepLinkAction = "";
                // The reservation is cleared only once the auth request succeeds, so a failed
                // request leaves it to be replayed on the next onSignInComplete.
                m_strReservedDeepLinkValue = "";

                CustomerServiceURLInfo info = new CustomerServiceURLInfo();
                info.page = a_action + "_" + a_Value;
                // Player name and server id come from the last updatePlayerInfo call, or the
                // PlayerInfo defaults if it was never called.
                info.playername = getPlyerInfo().nick;
                info.serverid = getPlyerInfo().serverid;
                info.auth = extra;
                Log.d(TAG, "page::" + info.page);

                openCustomerServiceURL(info);
            }

            @Override
            public void onFail(String message) {
                Log.d(TAG, "Communication failed while processing deep link.");
            }
        });

    }

    /**
     * Reads the path segments of the intent's data URI: the first selects the action and the
     * second carries its value, e.g. path /signin/event gives "signin" and "event". Intents
     * without data are ignored.
     */
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent in Devbase!");
        if (intent == null || intent.getData() == null)
            return;

        Uri data = intent.getData();
        List<String> params = data.getPathSegments();

        Log.d(TAG, data.toString());

        if (params != null) {
            String l_first = "";
            String l_second = "";

            // Missing segments stay empty strings, so a one-segment path still reaches the action
            // checks with an empty value.
            if (params.size() > 0)
                l_first = params.get(0);

            if (params.size() > 1)
                l_second = params.get(1);

            Log.d(TAG, "PARAM1:" + l_first);
            Log.d(TAG, "PARAM2:" + l_second);

            if (Objects.equals(l_first, "signin")) {
                Log.d(TAG, "signin!");
                // 로그인 상태를 먼저 체크해야함.
                if (!isSignIn()) {
                    // 예약한다.
                    m_strReservedDeepLinkAction = l_first;
                    // When signed out, the action is stored and a message is shown;
                    // onSignInComplete sees the non-empty action and opens it after sign-in.
                    m_strReservedDeepLinkValue = l_second;

                    Common.ShowMessageBox(getStringValue(R.string.ids_not_login));

                    Log.e(TAG, "Not sign! deep link action is reserved!");
                    return;
                }

                Log.d(TAG, "opendeeplink!");

                OpenDeepLinkSignIn(l_first, l_second);
            }
            else if (Objects.equals(l_first, "apple")) {
                Log.d(TAG, "applesignresult!");
                // The second segment is handed to the APPLE sign handler as its token; getSign
                // creates that handler if it doesn't exist yet.
                Sign l_sign = getSign(Sign.SignType.APPLE);

                ((SignApple)l_sign).SignInWithToken(l_second);

                Log.d(TAG, "apple_token received");
            }

        }
    }

    /**
     * Closes the two shared dialogs held by Common if they exist and lets the billing object
     * release its resources; the lifecycle callbacks call this only for the activity passed to
     * init.
     */
    public void onDestroy() {
        Billing billing = getBilling();

        if (Common.m_maintenance_dialog != null)
            Common.m_maintenance_dialog.dismiss();

        if (Common.m_nomal_dialog != null)
            Common.m_nomal_dialog.dismiss();

        if (billing != null)
            billing.onDestroy();
    }

    /**
     * Requires a loaded config. Entries flagged as numbers are stored as longs, so a numeric entry
     * whose data isn't a valid long makes Long.parseLong throw NumberFormatException out of this
     * method before anything is logged.
     */
    public void sendTracking(String a_name, List<TrackingData> a_data) {
        if (!isInit()) {
            Log.e(TAG, "ERROR_NOT_INIT!");
            return;
        }

        Bundle params = new Bundle();

        for (TrackingData element : a_data) {
            if (element.isNumber.equals("Y")) {
                params.putLong(element.name, Long.parseLong(element.data));
            } else {
                params.putString(element.name, element.data);
            }
        }

        m_firebaseAnalytics.logEvent(a_name, params);
    }

    /**
     * Describes one local alarm; m_strID must parse as an int because sendLocalPush uses it as the
     * PendingIntent request code.
     */
    public static class LocalPushParam {
        // 1:set 2:setday 3:unset
        public int m_nSet = 1;
        /**
         * Ignored when cancelling; for a daily alarm it sets when the first delivery happens.
         */
        public int m_nDelay = 0;            // 지연시간(sec) | set,setDaily 만 해당.

        public String m_strID = "";

        public String m_strTitle = "";
        public String m_strDesc = "";
        public String m_strType = "";
    }

    /**
     * Returns a fresh parameter object with defaults: one-shot, no delay, empty strings.
     */
    public LocalPushParam CreateLocalPushParam() {
        return new LocalPushParam();
    }

    /**
     * The same ID yields the same PendingIntent (request code and target match, extras don't
     * count), so a new call with that ID replaces the earlier alarm and FLAG_UPDATE_CURRENT swaps
     * in the new extras. Any exception, including a non-numeric ID, is caught and only logged.
     */
    public void sendLocalPush(LocalPushParam a_param) {
        if (m_activity == null) {
            Log.e(TAG, "ERROR_NOT_INIT!");
            return;
        }

        try {
            // The extras are read on delivery by LocalPushReceive, which receives the broadcast
            // when the alarm fires.
            AlarmManager l_alarmManager = (AlarmManager) m_activity.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(m_activity, LocalPushReceive.class);
            intent.putExtra("ID", a_param.m_strID);
            intent.putExtra("TITLE", a_param.m_strTitle);
            intent.putExtra("DESC", a_param.m_strDesc);
            intent.putExtra("TYPE", a_param.m_strType);

            PendingIntent l_alarmIntent;
            // API 31 and above require a mutability flag on PendingIntents, so FLAG_IMMUTABLE is
            // added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // S 대응
                l_alarmIntent = PendingIntent.getBroadcast(m_activity, Integer.parseInt(a_param.m_strID), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                l_alarmIntent = PendingIntent.getBroadcast(m_activity, Integer.parseInt(a_param.m_strID), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            // 현재 시각에서 지연시간(초) 이후에 발생.
            calendar.add(Calendar.SECOND, a_param.m_nDelay);


            // The trigger time is now plus the delay in seconds, e.g. delay 3600 fires one hour
            // from this call.
            Log.d(TAG,a_param.m_strID + "/" + a_param.m_nDelay);

            // Mode 1 schedules one exact wake-up alarm; on API 23 and above the while-idle variant
            // lets it fire during Doze.
            if (a_param.m_nSet == 1) {
                if (l_alarmManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.d(TAG,"TYPE23");

                        l_alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                            calendar.getTimeInMillis(), l_alarmIntent);
                    } else {
                        Log.d(TAG, "TYPE19");

                        l_alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                                calendar.getTimeInMillis(), l_alarmIntent);
                    }
                }
            } else if (a_param.m_nSet == 2) {
                // Mode 2 repeats every INTERVAL_DAY starting at the delayed time.
                if (l_alarmManager != null) {
                    // INTERVAL 설정의 경우 특정 갭으로 반복되어 발생하게되고 그 시작값이 되는 triggerAtMillis 의 경우는 이시간기준이 아니지만 걸리게만 되어있으면 된다.
                    // 따라서 calendar 를 그대로 사용해도 무방함.
                    l_alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                            calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, l_alarmIntent);
                }
            } else {
                // Any other mode cancels: both the PendingIntent and the alarm are cancelled,
                // matching an earlier alarm by its ID.
                l_alarmIntent.cancel();
                if (l_alarmManager != null) {
                    l_alarmManager.cancel(l_alarmIntent);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "ERROR~");
        }
    }

    /**
     * Defaults are used for fields the caller leaves unset; storesid "0" tells
     * openCustomerServiceURL to choose the store id itself.
     */
    public static class CustomerServiceURLInfo {
        public String serverid = "1";
        public String page = "1";
        public String servername = "";
        public String playername = "";

        public String lang = "ko";
        public String storesid = "0";       // 0이면 기본 스토어 ID 사용
        public String auth = "0";
    }

    /**
     * Needs init and a signed-in user; otherwise it logs and returns without opening anything. The
     * URL combines config ids, sign-in fields and the caller's info, then opens in whatever app
     * handles ACTION_VIEW.
     */
    public void openCustomerServiceURL(CustomerServiceURLInfo a_info) {
        if (m_activity == null) {
            Log.e(TAG, "ERROR_NOT_INIT!");
            return;
        }

        if (!DevBase.getInstance().isSignIn()) {
            Log.e(TAG, getStringValue(R.string.ids_not_login));
            return;
        }

        String l_default_storesid = "1"; //Google
        //Store ID  | 1(Google), 3(One)

        if (getInstance().getStoreType() == Billing.StoreType.ONE) {
            // The default store id is 1 for every store type except ONE, which gets 3.
            l_default_storesid = "3"; //One Store
        }

        // 스토어 아이디가 0인 상태(입력되지 않은 상태) 로 오면 기본값을 사용합니다.
        // 다른 스토어아이디 넘어오는경우는 명시적으로 세팅해서 보낸경우.
        String l_storesid = a_info.storesid;
        // Example: storesid "0" on the ONE store sends "3"; an explicit "5" is sent unchanged on
        // any store.
        if(a_info.storesid.equals("0")) {
            l_storesid = l_default_storesid;
        }

        Uri.Builder builder = Uri.parse("https://cs." + Common.getString(R.string.devbase_host_uri) + "/").buildUpon()
            .appendQueryParameter("cpid", m_config_data.app_info.app_cs_cpid)
            .appendQueryParameter("serviceid", m_config_data.app_info.app_cs_slid)
            .appendQueryParameter("userid", getInstance().m_SignInfo.member_sid)
            .appendQueryParameter("playerid", getInstance().m_SignInfo.account_sid)
            .appendQueryParameter("serverid", a_info.serverid)
            .appendQueryParameter("page", a_info.page)
            .appendQueryParameter("servername", a_info.servername)
            .appendQueryParameter("appversion", String.valueOf(Common.GetVersionCode()))
            .appendQueryParameter("storesid", l_storesid)
            .appendQueryParameter("username", getInstance().m_SignInfo.user_name)
            .appendQueryParameter("playername", a_info.playername)
            .appendQueryParameter("lang", a_info.lang)
            .appendQueryParameter("time", getInstance().m_SignInfo.mb_logindate)
            .appendQueryParameter("encryptkey", getInstance().m_SignInfo.cms_token)
            .appendQueryParameter("auth", a_info.auth);

        String l_requestURL = builder.build().toString();

        // 주소를 연다...
        Intent l_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(l_requestURL));
        // The customer-service host is built from the same host resource as SERVER_URL, with a
        // "cs." prefix.
        m_activity.startActivity(l_intent);
    }

    /**
     * Success and failure callback used by the crash report, achievement, unregister and settings
     * calls.
     */
    public interface DevbaseSimpleListener {
        void onSuccess();
        void onFail(String error, String message);
    }

    /**
     * Requires a loaded config and sends at most three reports per process: the counter is checked
     * before it is incremented, so counts 0, 1 and 2 pass and the fourth call returns without
     * calling the listener.
     */
    public void sendCrashReport(String a_report, DevbaseSimpleListener a_listener) {
        if (!isInit()) {
            Log.e(TAG, "ERROR_NOT_INIT!");
            return;
        }

        if (m_nCrashCnt > 2)
            return;

        m_nCrashCnt++;

        // Field names handed to Internet.SecurePacking together with the packet; the same pattern
        // repeats in every secured request below, each with its own list.
        List<String> txSign= Arrays.asList("m_nErrorLevel", "m_strReport", "m_strVersion", "m_strAppID", "m_nAccountSID", "m_nMemberSID");

        getInstance().getInternetInstance().getContents(
            Internet.SecurePacking(
                Internet.Packet("crashreport")
                    .add("m_strReport", a_report)
                    .add("m_nErrorLevel", "2")
                , txSign), new Internet.InternetListener() {
            @Override
            public <T> void onLoadSuccess(T a_data) {
                if (a_listener != null) {
                    a_listener.onSuccess();
                }
            }

            @Override
            public void onLoadFail(String a_code, String a_message) {
                if (a_listener != null) {
                    a_listener.onFail(a_code, a_message);
                }
            }
        }, BillingBase.Billing_ConsumeResult.class, false);
    }

    /**
     * Uses the last Google account signed in on the device rather than m_SignInfo. Without one it
     * reports code -101; with one it opens the achievements screen and reports success once the
     * intent is obtained.
     */
    public void showAchievements(DevbaseSimpleListener a_listener) {
        if (m_activity == null) {
            Log.e(TAG, "ERROR_NOT_INIT!");
            return;
        }

        // Check for existing signed-in account. Only show UI
        // if there is an account already signed in
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(m_activity);

        if (account != null) {
            Games.getAchievementsClient(m_activity, account)
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        m_activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                        if (a_listener != null) {
                            a_listener.onSuccess();
                        }
                    }
                });
        } else {
            if (a_listener != null) {
                a_listener.onFail("-101", Common.getString(R.string.ids_not_login));
            }
        }
    }

    /**
     * Looks up a_code in the config's achievements list and unlocks the first match by its Android
     * key. Success is reported right after the unlock request is issued, without waiting for its
     * outcome; no match reports -102, and no Google account reports -101.
     */
    public void unlockAchievements(String a_code, DevbaseSimpleListener a_listener) {
        if (m_activity == null) {
            Log.e(TAG, "ERROR_NOT_INIT!");
            return;
        }

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(m_activity);
        if (account == null) {
            if (a_listener != null) {
                a_listener.onFail("-101", Common.getString(R.string.ids_not_login));
            }

            return;
        }

        for (AchievementsCode element : m_config_data.achievements) {
            if (element.am_code.equals(a_code)) {
                Games.getAchievementsClient(m_activity, account)
                    .unlock(element.am_aos_key);
                Log.d(TAG, "achievement:" + element.am_aos_key);

                if (a_listener != null) {
                    a_listener.onSuccess();
                }

                return;
            }
        }

        if (a_listener != null) {
            a_listener.onFail("-102", Common.getString(R.string.ids_not_exist_item));
        }
    }

    /**
     * Set before each account update is sent and cleared only when a send fails; UpdateAccountData
     * uses it to drop repeated sends with empty data.
     */
    private boolean m_bSendPushKey = false;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void UpdateAccountData(String a_field, String a_data, DevbaseSimpleCallback a_callBack) {
        // Returns without calling a_callBack when signed out. Non-empty data is always sent. Empty
        // data is sent only while no earlier send is pending or succeeded: with an empty push key,
        // the first UpdatePushKey sends, later ones return here until a failure resets the flag.
        if (!isSignIn()) {
            Log.e(TAG, "UpdateAccountData::Not_Sign_In");
            return;
        }

        // 혹시모를 중복 호출 제거하기.
        if (m_bSendPushKey == true && a_data.equals("")) {
            Log.e(TAG, "UpdateAccountData::Send Already");
            return;
        }

        m_bSendPushKey = true;  // 일단 보낸걸로 처리하고 오류나면 다시~

        List<String> txSign= Arrays.asList("m_strFieldID", "m_strData", "m_strAppID", "m_nAccountSID", "m_nMemberSID");

        getInstance().getInternetInstance().getContents(
                Internet.SecurePacking(
                        Internet.Packet("updateaccountdata")
                                .add("m_strFieldID", a_field)
                                .add("m_strData", a_data)
                        , txSign), new Internet.InternetListener() {
                    @Override
                    public <T> void onLoadSuccess(T a_data) {
                        m_bSendPushKey = true;
                        Log.d(TAG, "Send Complete!");

                        try {
                            Log.d(TAG, a_data.toString());
                            // A reply of the wrong type is logged and the callback is not called,
                            // so the caller hears neither success nor failure.
                            UpdateAccountResultData l_result = (UpdateAccountResultData) a_data;

                            printFields(l_result);

                            if (a_callBack != null)
                                a_callBack.onComplete(l_result.cnt, l_result.extra);

                        } catch (ClassCastException e) {
                            Log.e(TAG, e.toString());
                        }
                    }

                    @Override
                    public void onLoadFail(String a_code, String a_message) {
                        // Clearing the flag lets the next empty-data call through again.
                        m_bSendPushKey = false;
                        Log.d(TAG, "Send Failed:" + a_message);
                        if (a_callBack != null)
                            a_callBack.onFail(a_message);
                    }
                }, UpdateAccountResultData.class, true);
    }

    /**
     * Dumps the class's own declared fields, not inherited ones, to standard output; setAccessible
     * lets private fields be read, and a field that still can't be read prints a placeholder.
     */
    public static void printFields(Object obj) {
        Field[] fields = obj.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            String name = field.getName();
            Object value;
            try {
                value = field.get(obj);
            } catch (IllegalAccessException e) {
                value = "Error accessing field";
            }
            System.out.println(name + ": " + value);
        }
    }

    /**
     * When signed in, the event carries member id, account id and the numeric sign type as
     * callback parameters; when signed out it carries only the token.
     */
    public AdjustEvent CreateAdjustEvent(String a_eventToken) {
        AdjustEvent l_event = new AdjustEvent(a_eventToken);

        if(m_SignInfo != null){
            l_event.addCallbackParameter("member_id",m_SignInfo.member_sid);
            l_event.addCallbackParameter("account_id",m_SignInfo.account_sid);
            l_event.addCallbackParameter("sign_type",Integer.toString(m_SignInfo.sign_type.getValue()));
        }

        return l_event;
    }

    /**
     * Requires a loaded config; unlike sendTracking, every value is sent as a string whatever its
     * isNumber flag.
     */
    public void SendTrackingForAdjust(String a_name, List<TrackingData> a_data) {
        if (!isInit()) {
            Log.e(TAG, "ERROR_NOT_INIT!!");
            return;
        }

        AdjustEvent l_event = CreateAdjustEvent(a_name);

        for (TrackingData element : a_data) {
            l_event.addCallbackParameter(element.name, element.data);
        }
        Adjust.trackEvent(l_event);
    }

    /**
     * Sends the launch event configured for Adjust, with sign-in parameters from
     * CreateAdjustEvent; called from onSignInComplete.
     */
    public void SetSingInfoForAdjust() {
        if(m_config_data != null &&
            m_config_data.app_info.app_adjust_launch_event != null) {
            Adjust.trackEvent(CreateAdjustEvent(m_config_data.app_info.app_adjust_launch_event));
        }
    }

    /**
     * Sends the configured in-app event with revenue in the given currency and the order id.
     */
    public void SetInappEventForAdjust(double a_price, String a_currencyCode, String a_orderID) {
        if(m_config_data != null &&
            m_config_data.app_info.app_adjust_inapp_event != null) {
            AdjustEvent l_event = CreateAdjustEvent(m_config_data.app_info.app_adjust_inapp_event);
            l_event.setRevenue(a_price, a_currencyCode);
            l_event.setOrderId(a_orderID);
            Adjust.trackEvent(l_event);
        }
    }

    /**
     * Fetches the messaging token asynchronously. The token is kept in m_strPushKey and sent to
     * the account; if that send is dropped because no one is signed in yet, onSignInComplete sends
     * it again through UpdatePushKey.
     */
    private void SetupNotification() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        String token = task.getResult();

                        Log.d(TAG, "FCM token received");
                        m_strPushKey = token;
                        UpdateAccountData("pushkey_aos", m_strPushKey, null);

                        if(m_initAdjust) {
                            Adjust.setPushToken(m_strPushKey, m_context);
                        }
                    }
                });
    }

    /**
     * The news topic follows the push setting for everyone; the tester topic is changed only when
     * the signed-in user is a tester, so a non-tester call never touches it.
     */
    private void EnableBaseNotificationChannel(boolean a_bEnable) {
        SubscribeToTopic("news_aos", a_bEnable);
        if (IsTester()) {
            SubscribeToTopic("tester_aos", a_bEnable);
        }
    }

    /**
     * Subscription changes run asynchronously; only successes are logged and failures pass
     * silently.
     */
    public void SubscribeToTopic(String a_name, boolean a_bSubscribe) {
        Log.d(TAG, "Start Subscribe :" + a_name);
        if (a_bSubscribe) {
            FirebaseMessaging.getInstance().subscribeToTopic(a_name)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Subscribe:" + a_name);
                        }
                    }
                });
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(a_name)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Unsubscribe:" + a_name);
                        }
                    }
                });
        }
    }

    /**
     * Sends whatever key is stored, which is empty if the token hasn't arrived yet.
     */
    public void UpdatePushKey() {
        Log.d(TAG, "UpdatePushKey:" + m_strPushKey);

        UpdateAccountData("pushkey_aos", m_strPushKey, null);
    }

    /**
     * Expected after a successful sign-in, once m_SignInfo is set. It pushes the token, syncs
     * topics with the saved push setting, tags crash reports with the account id, sends the Adjust
     * launch event, schedules the first heartbeat in 5 seconds, replays a reserved deep link and
     * queries unfinished external purchases.
     */
    public void onSignInComplete() {
        UpdatePushKey();
        EnableBaseNotificationChannel(getPushState());

        try {
            // A NoClassDefFoundError is caught so sign-in completes when the Crashlytics classes
            // are absent.
            FirebaseCrashlytics.getInstance().setCustomKey("account", Long.parseLong(m_SignInfo.account_sid));
        } catch (java.lang.NoClassDefFoundError e) {
            Log.e(TAG,"FirebaseCrashlytics Class not Defined!");
        }

        getInstance().SetSingInfoForAdjust();

        CheckHeartBit(5);

        // 딥링크가 로그인 이전에 예약되어있었다면...
        if (!Objects.equals(m_strReservedDeepLinkAction, "")) {
            // Reserved in onNewIntent when a signin deep link arrived while signed out.
            OpenDeepLinkSignIn(m_strReservedDeepLinkAction, m_strReservedDeepLinkValue);
        }

        // 미 결제내역 확인.
        m_billing_external.QueryInventory();

        Log.d(TAG, "onSignInComplete");

    }

    /**
     * Holds the timer for the pending heartbeat so a new schedule can cancel it.
     */
    private Timer m_heartBitTimer = null;

    // One heartbeat chain: a new schedule replaces the pending one.
    private synchronized void CheckHeartBit(int seconds) {
        // CheckHeartBit is also called from inside the running task; Timer.cancel lets the current
        // task finish, so the replacement timer takes over cleanly. It is synchronized because
        // timer threads and network callbacks both call it.
        if (m_heartBitTimer != null)
            m_heartBitTimer.cancel();
        Timer timer = new Timer();
        m_heartBitTimer = timer;
        // Delays used by this chain: 5 seconds after sign-in, 60 while paused, the server's
        // NEXT_TIMER after a successful heartbeat, and 600 when signed out or after a failed send.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 일시정지 중이면 60초 뒤에 다시 확인한다.
                if (m_bPause == true) {
                    // While paused, no heartbeat is sent; the chain keeps polling every 60 seconds
                    // until a resume clears the flag.
                    Log.d(TAG, "ignore : heartbit pause");
                    CheckHeartBit(60);
                }
                else {
                    SendHeartBit();
                }
            }
        }, seconds * 1000L);
    }

    /**
     * Written by the lifecycle callbacks on the main thread and read by the heartbeat timer
     * thread.
     */
    private boolean m_bPause = false;

    /**
     * Runs on the resume of any activity in the app; the external purchase check happens only
     * while signed in.
     */
    public void OnResume() {
        m_bPause = false;

        if(isSignIn())
        {
            Log.d(TAG, "OnResume in Devbase");

            // 미 결제내역 확인.
            m_billing_external.QueryInventory();
        }
    }

    public void OnPause() {
        m_bPause = true;
    }

    /**
     * Sends one heartbeat and schedules the next from the reply. NEXT_TIMER is in seconds, e.g.
     * "30" schedules the next beat 30 seconds later; it must parse as an int, and the next beat is
     * scheduled before the maintenance check.
     */
    private void SendHeartBit() {
        if (!isSignIn()) {
            Log.e(TAG, "SendHeartBit::Not_Sign_In");
            CheckHeartBit(600);
            return;
        }

        List<String> txSign= Arrays.asList("m_strMode", "m_strExtra", "m_strAppID", "m_nAccountSID", "m_nMemberSID");

        getInstance().getInternetInstance().getContents(
                Internet.SecurePacking(
                        Internet.Packet("heartbit")
                                .add("m_strMode", "NORMAL")
                                .add("m_strExtra", "")
                        , txSign), new Internet.InternetListener() {
                    @Override
                    public <T> void onLoadSuccess(T a_data) {
                        HeartBitResultData l_result = (HeartBitResultData) a_data;

                        CheckHeartBit(Integer.parseInt(l_result.NEXT_TIMER));

                        // A MAINTENANCE_MODE of "BLOCK" shows the maintenance message with the
                        // server's text; other values only continue the chain.
                        if (l_result.MAINTENANCE_MODE.equals("BLOCK")) {
                            Common.showMaintenanceMessage(l_result.MAINTENANCE_DATA);
                        }

                        Log.d(TAG, "HeartBit:onLoadSuccess! -" + l_result.NEXT_TIMER);
                    }

                    @Override
                    public void onLoadFail(String a_code, String a_message) {
                        Log.d(TAG, "HeartBit:Send Failed:" + a_message);
                        CheckHeartBit(600);
                    }
                }, HeartBitResultData.class, false);
    }

    /**
     * Resolves the class of the package's launcher activity. Objects.requireNonNull throws when
     * the package has no launch intent or component; null is returned when the class can't be
     * loaded.
     */
    public static Class<?> GetMainLauncherActivity(Context context) {
        final String packageName = context.getPackageName();
        final PackageManager manager = context.getPackageManager();
        final Intent launchIntent = Objects.requireNonNull(manager.getLaunchIntentForPackage(packageName));
        final ComponentName componentName = Objects.requireNonNull(launchIntent.getComponent());
        final String className = componentName.getClassName();

        try {
            Log.d(TAG, "class name:" + className);
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Static so it can run without an initialized instance. A stored "PUSH" value of "OFF"
     * suppresses it, and a missing value counts as on. The notification id doubles as the channel
     * id, and showing a second notification with the same id replaces the first.
     */
    public static void ShowPushNotification(Context a_context, int a_nID, String a_strLongDesc, String a_strTitle, String a_strMessage)
    {
        if(a_context != null) {
            SharedPreferences l_setting_pref = a_context.getSharedPreferences("PUSH_SETTINGS", Context.MODE_PRIVATE);

            boolean l_bEnable = !Objects.equals(l_setting_pref.getString("PUSH", "ON"), "OFF"); //default는 ON이다.

            if (!l_bEnable)
                return;
        }

        Log.d(TAG, "PUSH STEP 0");

        NotificationManager manager = (NotificationManager) Objects.requireNonNull(a_context).getSystemService(Context.NOTIFICATION_SERVICE);
        // The tap opens the app's launcher activity; every notification shares request code 0 for
        // this PendingIntent.
        Intent launchIntent = a_context.getPackageManager().getLaunchIntentForPackage(a_context.getPackageName());
        PendingIntent pendingIntent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(a_context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getActivity(a_context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // 아이콘 표시 하려면 아래코드 사용.
        int nSmallIconID = a_context.getResources().getIdentifier(MyResourceNames.IC_PUSH_ICON, "drawable", a_context.getPackageName());
        // Icons are looked up by drawable name at runtime; getIdentifier returns 0 when a name is
        // missing from the app's resources.
        int nLargeIconID = a_context.getResources().getIdentifier("push_icon_large", "drawable", a_context.getPackageName());

        Bitmap imgIconBitmap = BitmapFactory.decodeResource(a_context.getResources(), nLargeIconID);

        Log.d(TAG, "PUSH STEP 2");
        NotificationCompat.Builder builder;
        // The BigTextStyle lets long messages expand over several lines, while the content text
        // stays the one-line form.
        builder = new NotificationCompat.Builder(a_context, String.valueOf(a_nID))
            .setLargeIcon(imgIconBitmap)
            .setSmallIcon(nSmallIconID) // Set the small icon
            .setContentTitle(a_strTitle)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(a_strMessage)) //여러줄 지원
            .setContentText(a_strMessage)
            .setTicker(a_strTitle)
            .setAutoCancel(true);

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Log.d(TAG, "PUSH STEP 3");
        builder.setContentIntent(pendingIntent);
        Log.d(TAG, "PUSH STEP 4");

        // 오레오 버전 처리.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above a channel named by the title is created for every id except
            // 9999, which reuses the channel made by CreateNoticeChannel.
            if (a_nID != 9999)
            {
                NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(a_nID), a_strTitle, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(a_strLongDesc);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                manager.createNotificationChannel(notificationChannel);

                Log.d(TAG,"OREO!");
            }
        }

        Log.d(TAG, "PUSH STEP 5");
        manager.notify(a_nID, builder.build());
    }

    /**
     * Deep-link action and value saved by onNewIntent while signed out; both empty means nothing
     * is pending.
     */
    private String m_strReservedDeepLinkAction = "";
    private String m_strReservedDeepLinkValue = "";
    /**
     * Number of crash reports sent in this process; sendCrashReport stops after three.
     */
    private int m_nCrashCnt = 0;
    /**
     * Latest messaging token; empty until SetupNotification receives one.
     */
    public String m_strPushKey = "";

    //[BASE] 개인정보처리방침, 서비스이용약관
    public void openTermsURL(String a_strCommand)
    {
        // Opens the terms page on the customer-service host, passing the config's cp id and the
        // caller's command as the page.
        if (m_activity == null) {
            Log.e(TAG, "ERROR_NOT_INIT!");
            return;
        }

        Uri.Builder builder = Uri.parse("https://cs." + Common.getString(R.string.devbase_host_uri) + "/term.dev").buildUpon()
            .appendQueryParameter("cpid", m_config_data.app_info.app_cs_cpid)
            .appendQueryParameter("page", a_strCommand);

        String l_requestURL = builder.build().toString();
        // 주소를 연다...
        Intent l_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(l_requestURL));
        m_activity.startActivity(l_intent);
    }

    /**
     * The server is updated first; only when it accepts does the local "PUSH" preference change
     * and the topics follow. A failure is only logged, so local state stays as it was.
     */
    public void setPushState(boolean a_bEnable)
    {
        if (m_activity == null) {
            Log.e(TAG, "ERROR_NOT_INIT!");
            return;
        }

        String l_strEnable = a_bEnable ? "ON" : "OFF";

        changeSettings("PUSH_STATE", a_bEnable ? "Y" : "N", "", new DevbaseSimpleListener() {
            @Override
            public void onSuccess() {
                SharedPreferences l_setting_pref = m_activity.getSharedPreferences("PUSH_SETTINGS", Context.MODE_PRIVATE);
                SharedPreferences.Editor l_setting_editor = l_setting_pref.edit();

                l_setting_editor.putString("PUSH", l_strEnable);
                l_setting_editor.apply();

                EnableBaseNotificationChannel(a_bEnable);
            }

            @Override
            public void onFail(String error, String message) {
                Log.d(TAG, error + ":" + message);
            }
        });
    }

    /**
     * Returns false before init and true when the preference was never written, matching the
     * default in ShowPushNotification.
     */
    public boolean getPushState()
    {
        if (m_activity == null) {
            Log.e(TAG, "ERROR_NOT_INIT!");
            return false;
        }

        SharedPreferences l_setting_pref = m_activity.getSharedPreferences("PUSH_SETTINGS", Context.MODE_PRIVATE);

        return (!Objects.equals(l_setting_pref.getString("PUSH", "ON"), "OFF"));
    }

    /**
     * True only once the config is loaded and its white-ip flag is exactly "Y".
     */
    public boolean IsWhiteIP() {
        if(!isInit()) return false;
        return m_config_data.app_info.app_white_ip.equals("Y");
    }

    /**
     * False before the config loads or while signed out; otherwise true only for an mb_tester
     * value of exactly "Y".
     */
    public boolean IsTester()
    {
        if(!isInit()) return false;
        if(!isSignIn()) return false;

        Log.d(TAG, "TESTER:" + m_SignInfo.mb_tester);

        return m_SignInfo.mb_tester.equals("Y");
    }

    /**
     * Reply type for updateaccountdata; cnt and extra are passed on to
     * DevbaseSimpleCallback.onComplete.
     */
    public static class UpdateAccountResultData extends Internet.BasePacket {
        public String cnt = "";
        public String extra = "";
    }

    /**
     * Reply type for heartbit: NEXT_TIMER is the delay in seconds before the next beat, and
     * MAINTENANCE_MODE "BLOCK" shows MAINTENANCE_DATA as a maintenance message.
     */
    public static class HeartBitResultData extends Internet.BasePacket {
        public String MAINTENANCE_DATA = "";
        public String MAINTENANCE_MODE = "";
        public String NEXT_TIMER = "";
    }

    public static class UnRegisterResult extends Internet.BasePacket {
        public String ac_sid = "0";
    }

    public static class PlayerInfoResultData extends Internet.BasePacket {
        public String RESULT_EXTRA = "";
    }

    public static class ChangeSettingsResultData extends Internet.BasePacket {
        public String RESULT_MESSAGE = "";
    }

    /**
     * Completion callback for UpdateAccountData; onComplete carries the cnt and extra values from
     * the server reply.
     */
    public interface DevbaseSimpleCallback {
        void onComplete(String a_cnt, String a_extra);
        void onFail(String message);
    }

    /**
     * Maps a game-side code to platform keys; unlockAchievements matches am_code and uses only
     * am_aos_key.
     */
    public static class AchievementsCode {
        public String am_code = "";
        public String am_aos_key = "";
        public String am_ios_key = "";
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void UnRegister(DevbaseSimpleListener a_listener) {
        // Sends the unregister request without its own sign-in check. On success, a guest account
        // has its stored guest id reset to "#CREATE#", the listener is told, and signOut follows;
        // the guest check must come before signOut because signOut clears m_SignInfo.
        List<String> txSign= Arrays.asList("m_strUnregistKey", "m_strAppID", "m_nAccountSID", "m_nMemberSID");

        getInstance().getInternetInstance().getContents(
                Internet.SecurePacking(
                        Internet.Packet("unregist")
                                .add("m_strUnregistKey", "#UNREGIST")
                        , txSign), new Internet.InternetListener() {
                    @Override
                    public <T> void onLoadSuccess(T a_data) {
                        if (isSignIn() && m_SignInfo.sign_type == Sign.SignType.GUEST) {
                            Common.SavePreferenceData("GUEST_ID", "#CREATE#");
                        }

                        if (a_listener != null) {
                            a_listener.onSuccess();
                        }

                        signOut();
                    }

                    @Override
                    public void onLoadFail(String a_code, String a_message) {
                        if (a_listener != null) {
                            a_listener.onFail(a_code, a_message);
                        }
                    }
                }, DevBase.UnRegisterResult.class, true);
    }

    public void signIn(Sign.SignType a_type, Sign.SignListener a_listener) {
        // The config's available map holds a message per sign type name; a message blocks sign-in
        // and is shown, while null lets it proceed.
        String l_error = m_config_data.getAvailable(a_type.name());
        if (l_error != null) {
            Common.ShowMessageBox(l_error);
            return;
        }

        getInstance().getSign(a_type).signIn(a_listener);
    }

    public void linkIn(Sign.SignType a_type, Sign.SignListener a_listener) {
        // Links another provider to the current member, so it needs m_SignInfo to be set.
        getInstance().getSign(a_type).linkIn(m_SignInfo.getMemberSID(), a_listener);
    }

    /**
     * Holds the last player info passed to updatePlayerInfo, or defaults until then;
     * OpenDeepLinkSignIn reads its nick and server id.
     */
    private PlayerInfo m_playerInfo = new PlayerInfo();

    public static class PlayerInfo {
        public String serverid = "0";
        public String userid = "0";
        public String nick = "";
        public String level = "0";
        public String cash = "0";
        public String extra = "";
    }

    /**
     * Keeps the caller's object by reference and sends it to the server. True means the request
     * was started, not that the server accepted it; the reply is only logged. It returns false for
     * null info or when signed out.
     */
    public boolean updatePlayerInfo(PlayerInfo a_playerInfo) {
        if (a_playerInfo == null) {
            Log.d(TAG, "playerInfo is null!");
            return false;
        }

        if (m_SignInfo == null) {
            Log.d(TAG, "SignInfo is null!");
            return false;
        }

        m_playerInfo = a_playerInfo;

        List<String> txSign= Arrays.asList("m_nServerID", "m_nUserID", "m_strNick", "m_nLevel", "m_nCash", "m_strExtra", "m_strAppID", "m_nAccountSID", "m_nMemberSID", "m_nPlayerSID");
        getInstance().getInternetInstance().getContents(
                Internet.SecurePacking(
                        Internet.Packet("playerinfo")
                                .add("m_nServerID", m_playerInfo.serverid)
                                .add("m_nUserID", m_playerInfo.userid)
                                .add("m_strNick", m_playerInfo.nick)
                                .add("m_nLevel", m_playerInfo.level)
                                .add("m_nCash", m_playerInfo.cash)
                                .add("m_strExtra", "")
                        , txSign), new Internet.InternetListener() {
                    @Override
                    public <T> void onLoadSuccess(T a_data) {
                        PlayerInfoResultData l_result = (PlayerInfoResultData) a_data;

                        Log.d(TAG, "PlayerInfo:onLoadSuccess! -" + l_result.RESULT_EXTRA);
                    }

                    @Override
                    public void onLoadFail(String a_code, String a_message) {
                        Log.d(TAG, "PlayerInfo:Send Failed:" + a_code + "/" + a_message);
                    }
                }, PlayerInfoResultData.class, false);
        Log.d(TAG, "call Player info!");

        return true;
    }

    public PlayerInfo getPlyerInfo() {
        return m_playerInfo;
    }

    /**
     * Avoids repeating the maker when the model already starts with it, ignoring case: maker
     * "samsung", model "SM-X" gives "Samsung SM-X"; maker "Google", model "google x" gives "Google
     * x".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest as is; null or empty input gives an
     * empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Runs on its own thread because the advertising id lookup blocks and may not run on the main
     * thread. When ad tracking is not limited, id and device name are sent as one comma-joined
     * update covering both fields; any exception is printed and dropped.
     */
    public void loadDeviceInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_context);
                    if (!adInfo.isLimitAdTrackingEnabled()) {
                        String adId = adInfo.getId();
                        String devicename = getDeviceName();

                        Log.d(TAG, "ADV::" + adId + "," + devicename);

                        UpdateAccountData("deviceid_aos,devicename", adId + "," + devicename, null);
                    } else {
                        // If user has opted out of personalized ads, handle accordingly
                        Log.d(TAG, "ADID Failed!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Unlike the other server calls, a_listener is invoked with no null check, so callers must
     * pass one; signed-out calls fail at once with "ERROR_CANCEL".
     */
    public void changeSettings(String a_mode, String a_value, String a_extra, DevbaseSimpleListener a_listener) {
        if (m_SignInfo == null) {
            a_listener.onFail("ERROR_CANCEL", "SignInfo is null!");
            return;
        }

        List<String> txSign= Arrays.asList("m_strMode", "m_strValue", "m_strExtra", "m_strAppID", "m_nAccountSID", "m_nMemberSID", "m_nPlayerSID", "m_strGUID");
        getInstance().getInternetInstance().getContents(
                Internet.SecurePacking(
                        Internet.Packet("changesettings")
                                .add("m_strMode", a_mode)
                                .add("m_strValue", a_value)
                                .add("m_strExtra", a_extra)
                                , txSign), new Internet.InternetListener() {
                    @Override
                    public <T> void onLoadSuccess(T a_data) {
                        ChangeSettingsResultData l_result = (ChangeSettingsResultData) a_data;
                        Log.d(TAG, "changeSettings:onLoadSuccess! -" + l_result.RESULT_MESSAGE);

                        a_listener.onSuccess();
                    }

                    @Override
                    public void onLoadFail(String a_code, String a_message) {
                        a_listener.onFail(a_code, a_message);

                        Log.d(TAG, "changeSettings:Send Failed:" + a_code + "/" + a_message);
                    }
                }, DevBase.ChangeSettingsResultData.class, false);
        Log.d(TAG, "call changeSettings!");
    }

    /**
     * Copies the file into the app cache, exposes it through the FileProvider authority package
     * name plus ".fileprovider", and opens a chooser. If the copy fails, nothing is shared.
     */
    public void shareScreenshot(String a_text, String a_filePath) {
        File l_cacheFile = copyFileToCache(a_filePath);

        if (l_cacheFile == null)
            return;

        Uri fileUri = FileProvider.getUriForFile(m_activity.getApplicationContext(), m_activity.getApplicationContext().getPackageName() + ".fileprovider", l_cacheFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_TEXT, a_text);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Show the chooser with a message box.
        shareIntent.setClipData(ClipData.newRawUri(null, fileUri));
        m_activity.startActivity(Intent.createChooser(shareIntent, a_text));
    }

    /**
     * The copy keeps the source file name inside cache/screenshots, so sharing a file with the
     * same name overwrites the earlier copy.
     */
    private File copyFileToCache(String a_filePath) {
        // 공유할 파일 경로
        File l_cacheFolder = new File(m_activity.getCacheDir(), "screenshots");

        if (!l_cacheFolder.exists()) {
            l_cacheFolder.mkdirs();
        }

        String filename = new File(a_filePath).getName();
        File cacheFile = new File(l_cacheFolder, filename);
        try {
            copyFile(new File(a_filePath), cacheFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return cacheFile;
    }

    // 파일을 복사하는 메소드
    private void copyFile(File a_source, File a_dest) throws IOException {
        // Copies in 1 KB chunks until read returns no more data; the streams are closed after the
        // loop finishes.
        FileInputStream in = new FileInputStream(a_source);
        FileOutputStream out = new FileOutputStream(a_dest);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }

        in.close();
        out.close();
    }

    /**
     * Requests review info and, if that succeeds, launches the in-app review flow on the init
     * activity; a failed request does nothing.
     */
    public void requestReview() {
        ReviewManager manager = ReviewManagerFactory.create(m_activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();

        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    // The launch's completion handler is left empty because the flow's outcome
                    // says nothing about whether a review was written.
                    Task<Void> flow = manager.launchReviewFlow(m_activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.
                        }
                    });
                }
            }
        });
    }

    /**
     * Registered by init. It forwards resume and pause to this instance and to Adjust when Adjust
     * is initialized, and calls onDestroy only when the destroyed activity is the one passed to
     * init.
     */
    private static final class DevbaseLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        static final String TAG = "DEVBASE:LIFECYCLE:";

        @Override
        public void onActivityResumed(Activity activity) {
            DevBase.getInstance().OnResume();

            if (DevBase.getInstance().m_initAdjust)
                Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            DevBase.getInstance().OnPause();

            if (DevBase.getInstance().m_initAdjust)
                Adjust.onPause();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == DevBase.getInstance().m_activity)
                DevBase.getInstance().onDestroy();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

    /**
     * Returns an empty string when no value is stored under the key.
     */
    public String LoadUserData(String a_key) {
        // 0. 값 불러오기.
        return Common.GetPreferences(a_key, "");
    }

    /**
     * Stores the value under the key through Common's preference helper, where LoadUserData reads
     * it back.
     */
    public void SaveUserData(String a_key, String a_value) {
        // 1. 키,값으로 데이터 저장하기.
        Common.SavePreferenceData(a_key, a_value);
    }

    /**
     * Delegates to Common, which holds the locale handling.
     */
    public void setLocale(String a_language, String a_country) {
        Common.setLocale(a_language, a_country);
    }

    /**
     * Host callbacks: init result, billing results and the payment code list, which can arrive
     * both after config load and from the billing SKU listener.
     */
    public interface DevBaseListener {
        void onInitSuccess();

        void onInitFailure(String a_code, String a_message);

        void onBillingComplete(BillingBase.BillingData a_data);

        void onBillingFail(String a_code, String a_message);

        void onBillingPaymentCodeList(List<BillingBase.PaymentCode> a_data);
    }

    /**
     * Reply type for the config request; the default instance built at field initialization stands
     * until onLoadConfigComplete replaces it.
     */
    public static class ConfigData extends Internet.BasePacket {
        public AppInfoData app_info = new AppInfoData();
        public List<BillingBase.PaymentCode> payment_code = new ArrayList<BillingBase.PaymentCode>();
        public List<AchievementsCode> achievements = new ArrayList<>();
        private Map<String, String> available;

        /**
         * Returns the stored message for a sign type name; signIn treats null as allowed.
         */
        public String getAvailable(String a_name) {
            return available.get(a_name);
        }

    }

    /**
     * App settings from the config reply: store keys, customer-service ids, white-ip flag and
     * Adjust event tokens read by the methods above.
     */
    public static class AppInfoData {
        public String app_id = "";
        public String app_package = "";
        public String app_appleid = "";
        public String app_name = "";
        public String app_google_publickey = "";
        public String app_one_publickey = "";
        public String app_cs_cpid = "";
        public String app_cs_slid = "";
        public String app_white_ip = "";
        public String app_extra_data = "";
        public String app_adjust_inapp_event = "";
        public String app_adjust_launch_event = "";
    }

    /**
     * One analytics parameter; the number flag is kept as "Y" or "N" so sendTracking can decide
     * between putLong and putString.
     */
    public static class TrackingData {
        public String name = "";
        public String data = "0";
        public String isNumber = "N";

        public TrackingData(String a_name, String a_data, boolean a_isNumber) {
            name = a_name;
            data = a_data;
            isNumber = a_isNumber ? "Y" : "N";
        }
    }

    /**
     * Drawable name that ShowPushNotification looks up at runtime for the small icon.
     */
    public static class MyResourceNames {
        public static final String IC_PUSH_ICON = "ic_push_icon";
    }
}
