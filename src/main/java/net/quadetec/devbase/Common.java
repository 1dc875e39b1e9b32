/*
 * Static helpers shared across the library. Setup stores the activity, its application context, a
 * main-thread Handler and a project ID, and most other methods read those fields, so Setup must
 * run first. Strings come from a Resources object that setLocale can swap for a locale-specific
 * one, and lookups are cached by resource ID until the next locale change. Dialogs and toasts are
 * raised on the main thread, and preferences live in a per-project file. showMaintenanceMessage
 * turns a JSON description into a dialog whose buttons open links, start an update or quit.
 */
package net.quadetec.devbase;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Common {

    /**
     * Set by Setup. Methods that check it for null log or return a default instead of acting
     * before setup.
     */
    public static Activity m_activity = null;
    public static Context m_context;
    public static Handler m_handler;
    public static String m_projectID = "";
    /**
     * Cache of resolved strings keyed by resource ID. getString fills it, and setLocale clears it
     * so text is read again in the new locale.
     */
    private static final Map<Integer, String> idToStringMap = new HashMap<>();
    private static String m_laguage = "auto";
    private static String m_country = "";
    /**
     * Null until setLocale or the first getString assigns it. Once set, GetLanguage and getString
     * read from it instead of the activity's own resources.
     */
    private static Resources m_resource = null;

    public static String TAG = "DevbaseLib:Common";
    public enum MESSAGEBOX_TYPE
    {
        OK,
        OK_CANCEL,
    }

    /**
     * Used as the title of the ShowMessageBox dialog.
     */
    public static String m_baseAppName = "";

    /**
     * Must run before the other helpers. The Handler is bound to the main looper so ShowMessageBox
     * can be called from any thread, and the project ID names the preferences file.
     */
    public static void Setup(Activity _activity, String p_projectID) {
        m_activity = _activity;
        m_context = m_activity.getApplicationContext();
        m_handler = new Handler(m_context.getMainLooper());
        m_projectID = p_projectID;
    }

    /**
     * Returns 0 before Setup or if the package lookup fails. From Android P the full long version
     * code is read; older releases use the int field.
     */
    static public long GetVersionCode() {
        if (m_context == null)
        {
            return 0;
        }

        PackageManager pm = m_context.getPackageManager();
        PackageInfo pi = null;
        long version = 0;

        try {
            pi = pm.getPackageInfo(m_context.getPackageName(), 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = pi.getLongVersionCode();
            } else {
                version = pi.versionCode;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns a BCP 47 tag such as "ko-KR", taken from the first locale of the configuration. The
     * configuration from setLocale wins over the activity's, so the result follows a forced
     * locale. Returns an empty string before Setup.
     */
    public static String GetLanguage(){
        if (m_activity == null)
            return "";
        Configuration config = m_activity.getResources().getConfiguration();

        if (m_resource != null) {
            config = m_resource.getConfiguration();
        }

        Locale loc;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            loc = config.getLocales().get(0);
        }
        else {
            loc =config.locale;
        }
        Log.d(TAG, "Lang:"+loc.toLanguageTag());
        return loc.toLanguageTag();

    }

    public static void ShowMessageBox(String message) {
        ShowMessageBox(message, null, MESSAGEBOX_TYPE.OK);
    }

    public interface MessageBoxListener {
        void onOK();
        void onCancel();
    }

    public static AlertDialog m_maintenance_dialog = null;

    public static android.app.AlertDialog m_nomal_dialog = null;
    /**
     * Posting with zero delay to the main-thread Handler lets callers on network threads raise a
     * dialog; before Setup the message is only logged. The OK action sits on the neutral button,
     * and OK_CANCEL adds a cancel action on the positive button. With a null listener, both
     * buttons just close the dialog.
     */
    public static void ShowMessageBox(String message, MessageBoxListener listener, MESSAGEBOX_TYPE messageBoxType) {
        if (m_activity == null) {
            Log.d("COMMON", message);
            return;
        }

        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(m_activity,android.R.style.Theme_DeviceDefault_Light_Dialog);
                builder.setMessage(message)
                        .setTitle(m_baseAppName)

                        .setNeutralButton(getString(R.string.ids_dialog_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (listener != null)
                                    listener.onOK();
                            }
                        });

                if (messageBoxType == MESSAGEBOX_TYPE.OK_CANCEL)
                    builder.setPositiveButton(getString(R.string.ids_dialog_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (listener != null)
                                listener.onCancel();
                        }
                    });

                m_nomal_dialog = builder.create();
                builder.show();
            }
        }, 0);
    }


    /**
     * "auto", in any letter case, falls back to the application's own resources. Any other code
     * builds a configuration context for that language and country, e.g. ("ja", "JP"), and
     * getString reads from it. Clearing the cache at the end stops strings cached under the old
     * locale from being returned.
     */
    public static void setLocale(String p_laguage, String p_country) {

        if (m_activity == null) {
            return;
        }
        if (p_laguage.equalsIgnoreCase("auto")) {
            m_resource = m_activity.getApplicationContext().getResources();
        } else {
            // Locale 객체 생성
            Locale locale;
            locale = new Locale(p_laguage, p_country);


            //설정 정보 생성
            Configuration config = new Configuration(m_activity.getApplicationContext().getResources().getConfiguration());
            config.setLocale(locale);

            // Update the context configuration
            Context afterContext = m_activity.getApplicationContext().createConfigurationContext(config);
            if (afterContext != null)
                m_resource = afterContext.getResources();
        }
        m_laguage = p_laguage;
        m_country = p_country;

        Log.d(TAG, "Resource:"+m_resource);
        idToStringMap.clear();

    }
    /**
     * Resolves through m_resource and loads the application's resources on first use, which needs
     * Setup to have run. Found strings are cached. A missing ID is logged and returns a
     * placeholder text that is not cached, so later calls look it up again.
     */
    public static String getString(int resId) {
        // XML에 정의된 문자열을 반환
        if (m_resource == null) {
            m_resource = m_activity.getApplicationContext().getResources();
            if (m_resource == null)
            {
                return "DEVBASE NOT INIT! #message" + resId;
            }
        }

        // 캐시에 존재하는지 확인
        if (idToStringMap.containsKey(resId)) {
            return idToStringMap.get(resId);
        }

        try {
            // 캐시에 없으면 새로 가져와서 저장
            String ret = m_resource.getString(resId);
            Log.d(TAG, "Text:"+m_resource);

            idToStringMap.put(resId, ret);
            return ret;

        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "String resource not found for ID: " + resId);
            // ID가 존재하지 않는 경우 대체 문자열을 반환
            return "String resource not found for ID: " + resId;
        }
    }


    /**
     * Writes into the private preferences file named by the project ID plus "_SETTING". apply()
     * queues the disk write asynchronously, while GetPreferences sees the new value right away.
     */
    public static void SavePreferenceData(String key, String value) {
        if(m_activity == null)
        {
            Log.e("DEVBASE:COMMON", "Devbase is not init");
            return;
        }
        final SharedPreferences sharedPreferences = m_activity.getSharedPreferences(m_projectID+"_SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Before Setup this returns an empty string rather than defaultValue.
     */
    public static String GetPreferences(String key, String defaultValue)
    {
        if(m_activity == null)
        {
            Log.e("DEVBASE:COMMON", "Devbase is not init");
            return "";
        }
        return m_activity.getSharedPreferences(m_projectID+"_SETTING", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void ShowToast(String msg)
    {
        if (m_activity == null) {
            Log.e("DEVBASE::COMM", msg);
            return;
        }
        Log.e("DEVBASE::COMM", "TEST2");
        Toast toast = Toast.makeText(m_activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        Log.e("DEVBASE::COMM", "TEST3");
        toast.show();
    }
    /**
     * Resolves the resource through getString, so the toast follows any locale set by setLocale.
     */
    public static void ShowToast(int msg)
    {
        Log.e("DEVBASE::COMM", "TEST1");
        ShowToast(getString(msg));
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex digits, or an empty string if MD5 is unavailable.
     * The text is encoded with the platform default charset.
     */
    public static String md5(String msg)
    {
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(msg.getBytes());
            byte[] mdar = md.digest();
            StringBuilder hex = new StringBuilder();
            for( int i : mdar )
            {
                // Bytes widen to int with sign extension, so masking with 0xFF keeps the low eight
                // bits: byte -1 becomes 255 and prints "ff". A value like 10 prints "a" and gets a
                // leading zero to stay two digits.
                String hx = Integer.toHexString( i & 0xFF );
                if(hx.length() == 1) hex.append('0');
                hex.append(hx);
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Finishes the activities in the task of m_activity, then ends the process.
     */
    static public void QuitApplication() {
        ActivityCompat.finishAffinity(m_activity);
        System.exit(0);
    }
    /**
     * Runs on the UI thread through DevBase. A description that fails to parse, or parses to null
     * as empty input does, falls back to a plain message box with a fixed text.
     */
    public static void showMaintenanceMessage(String errorDesc) {

        DevBase.getInstance().runOnUiThread(new Runnable() {
            final String TAG = "DEVBASE::COMM";
            @Override
            public void run() {
                Gson gson = new GsonBuilder().create();
                Sign.MaintenanceData items;
                try {
                    items = gson.fromJson(errorDesc, Sign.MaintenanceData.class);
                    if (items == null) // an empty description
                        throw new JsonSyntaxException("empty maintenance data");
                    Log.d(TAG, items.message);
                }
                catch (JsonSyntaxException e)
                {
                    ShowMessageBox("잠시 서버 점검중입니다.");
                    return;
                }

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Common.m_activity, android.R.style.Theme_DeviceDefault_Dialog_Alert);
                builder.setTitle(items.title)
                        .setMessage(items.message);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Maps the dialog's button constants to the index used when the buttons
                        // were added: BUTTON_POSITIVE (-1) gives 0, BUTTON_NEGATIVE (-2) gives 1
                        // and BUTTON_NEUTRAL (-3) gives 2. The clamps keep the index within 0..2.
                        id = id * (-1) -1;

                        if (id < 0)
                            id = 0;
                        if (id > 2)
                            id = 2;
                        Log.d(TAG, id +"BUTTON" );
                        Sign.ButtonData button = items.buttons[id];
                        try {
                            // "url" opens value, "update" opens the store link that matches the
                            // store type (one for the ONE store, google otherwise), and "exit"
                            // quits. The first two also quit right after starting the viewer, and
                            // an unknown type leaves the app running. If no activity can handle
                            // the link, the app quits anyway.
                            switch (button.type) {
                                case "url":
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(button.value));
                                    Common.m_activity.startActivity(intent);
                                    QuitApplication();
                                    break;
                                case "update":
                                    if (DevBase.getInstance().getStoreType() == Billing.StoreType.ONE)
                                        Common.m_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(button.one)));
                                    else
                                        Common.m_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(button.google)));
                                    QuitApplication();
                                    break;
                                case "exit":
                                    QuitApplication();
                                    break;
                            }
                        } catch (ActivityNotFoundException e) {
                            QuitApplication();
                        }
                    }
                };
                // Buttons are placed by position: the first becomes positive, the second negative
                // and the third neutral. The switch has no case for later entries, so a fourth or
                // later button is not shown.
                int i = 0;
                for (Sign.ButtonData button : items.buttons) {
                    switch (i) {
                        case 0:
                            builder.setPositiveButton(button.msg, listener);
                            break;
                        case 1:
                            builder.setNegativeButton(button.msg, listener);
                            break;
                        case 2:
                            builder.setNeutralButton(button.msg, listener);
                            break;
                    }
                    i++;
                }
                android.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }
}
