/*
 * Sends form-encoded POST requests with OkHttp and turns the replies into listener calls. Callers
 * start a body with Packet and can sign it with SecurePacking. getContents then adds app, member,
 * version, locale and store fields and posts the body to the instance URL. Each instance remembers
 * its last retryable request and a retry counter, so network failures retry every 200 ms up to
 * five times before the user is asked to retry. Replies are either handed over raw as a String or
 * parsed by Gson into a BasePacket subclass whose ERROR_CODE decides between success and failure.
 */
package net.quadetec.devbase;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Internet {

    static final String TAG = "DEVBASE:Internet:";

    /**
     * The last request sent with bRetryAble set. Each retryable call on this instance overwrites
     * it, and retryInternetData and the retry alert resend it.
     */
    private String m_lastURL = "";
    private RequestBody m_lastBody = null;
    private Callback m_lastCallback = null;
    public interface InternetListener {
        <T> void onLoadSuccess(T response);

        void onLoadFail(String errorCode, String errorDesc);
    }

    /**
     * Counts consecutive failed attempts. It is reset by each new getContents and by any response.
     */
    private int m_retry_count = 0;

    private String m_url = "";

    Internet() {
        setURL(DevBase.SERVER_URL);
    }

    private static Internet Instance;

    /**
     * Creates a fresh instance on each call, so callers that use it do not share retry state.
     */
    public static Internet getMainInstance(){
        return new Internet();
    }
    public Internet setURL(String p_url) {
        m_url = p_url;
        return this;
    }

    /**
     * Always sends a POST, and a null body is replaced by an empty form. The call is queued on
     * OkHttp's own threads, so the callback runs off the main thread. Only retryable requests are
     * recorded for resending.
     */
    public void getInternetData(String url, RequestBody body, Callback callback, boolean bRetryAble) {
        if (bRetryAble) {
            m_lastURL = url;
            m_lastBody = body;
            m_lastCallback = callback;
        }

        OkHttpClient okHttpClient = new OkHttpClient();

        if (body == null)
            body = new FormBody.Builder().build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        //send the post to the server
        okHttpClient.newCall(request).enqueue(callback);
    }

    private void retryInternetData() {
        getInternetData(m_lastURL, m_lastBody, m_lastCallback, true);
    }

    /**
     * Base type for parsed replies. The response handler casts each parsed object to it, so a
     * dataClass other than String must extend it. An empty ERROR_CODE means success.
     */
    public static class BasePacket {
        public String ERROR_CODE = "";
        public String ERROR_DESC = "";
    }

    /**
     * Returns the value of the first field named key, or an empty string when none matches.
     */
    public static String getValueFromBody(FormBody body, String key) {
        for (int i = 0; i < body.size(); i++) {
            if (body.name(i).equals(key))
                return body.value(i);
        }
        return "";
    }

    /**
     * Member and account IDs are added only when signed in; the remaining fields are always
     * appended. The built form is posted to m_url.
     */
    public <T> void getContents(FormBody.Builder body, InternetListener internetListener, Class<T> dataClass, boolean bRetryAble) {

        body = body.add("m_strAppID", Common.getString(R.string.devbase_app_id));
        body = body.add("m_strAccesskey", Common.getString(R.string.devbase_accesskey));
        if (DevBase.getInstance().isSignIn()) {
            body.add("m_nMemberSID", DevBase.getInstance().m_SignInfo.member_sid);
            body.add("m_nAccountSID", DevBase.getInstance().m_SignInfo.account_sid);
        }
        body.add("m_strvr_", String.valueOf(Common.GetVersionCode()));
        body.add("m_stros_", "a");
        body.add("m_svid_", DevBase.getInstance().getPlyerInfo().serverid);
        body.add("m_strlc_", Common.GetLanguage());
        body.add("m_strstore_", Common.getString(R.string.devbase_store_type));

        FormBody pack = body.build();
        Log.d(TAG, "GetContents:"+this.m_url);
        getContents(this.m_url, pack, internetListener, dataClass, bRetryAble);
    }

    public static FormBody.Builder Packet(String type)
    {
        FormBody.Builder body = new FormBody.Builder()
                .add("type", type)
                ;
        return body;
    }

    /**
     * Adds identity fields, with version, language and OS only when signed in, then builds a copy
     * to read values from. The hash input joins, in fieldList order, the values of the fields
     * whose names match each key, between a fixed prefix and suffix. For example, fieldList
     * ["type"] with Packet("login") hashes the prefix, "login" and the suffix. m_strHash is added
     * after building, so it is never part of its own input.
     */
    public static FormBody.Builder SecurePacking(FormBody.Builder body, List<String> fieldList)
    {
        StringBuilder sb = new StringBuilder();
        Log.d(TAG, "SecurePacking");
        body = body.add("m_strAppID", Common.getString(R.string.devbase_app_id));
        body = body.add("m_strAccesskey", Common.getString(R.string.devbase_accesskey));
        if (DevBase.getInstance().isSignIn())
        {
            body = body.add("m_nMemberSID", DevBase.getInstance().m_SignInfo.member_sid);
            body = body.add("m_nAccountSID", DevBase.getInstance().m_SignInfo.account_sid);

            body = body.add("m_strvr_",  String.valueOf(Common.GetVersionCode()));
            body = body.add("m_strlc_", Common.GetLanguage());
            body = body.add("m_stros_", "a");
        }

        FormBody p = body.build();
        int size = p.size();

        for (String key:fieldList) {
            for (int i = 0; i < size; i++) {
                if (p.name(i).equals(key))
                {
                    sb.append(p.value(i));
                }
            }
        }
        body.add("m_strHash", Common.md5("DEVBASE!!" + sb + "@@ESABVED"));
        return body;
    }

    /**
     * Resets the retry count and sends the request. When the call is retryable, the callback below
     * is stored as the last callback, so resends reuse it and keep counting.
     */
    public <T> void  getContents(String url, RequestBody body, InternetListener internetListener, Class<T> dataClass, boolean bRetryAble) {
        m_retry_count = 0;

        getInternetData(url, body,new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "getInternetDataFailed::" + e.getMessage());
                if (!bRetryAble) {
                    internetListener.onLoadFail("FAIL", "FAIL");
                    return;
                }
                // Each retry waits 200 ms (1000/5). After the sixth consecutive failure the count
                // resets and the user is asked to retry instead.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        m_retry_count++;
                        if (m_retry_count > 5) {
                            m_retry_count= 0;
                            if (internetListener != null)
                                showRetryAlert();
                        } else {
                            retryInternetData();
                        }
                    }
                }, 1000/5);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                m_retry_count = 0;
                if (response.body() == null) {
                    Log.e(TAG, "DEVBASE RESPONSE IS NULL!");
                    internetListener.onLoadFail("FAIL", "FAIL");
                    return;
                }
                String response_str = response.body().string();

                //자유양식 String형이면 그냥 보낸다.
                Log.d(TAG, "internetdata::" + response_str);

                // A String target skips parsing and passes the raw body through.
                if (dataClass == String.class)
                {
                    if (internetListener != null) {
                        internetListener.onLoadSuccess(response_str);
                    }
                    return;
                }

                final Gson gson = new GsonBuilder().create();
                T items;
                try {


                    // Gson returns null for an empty body, which is handled like malformed JSON.
                    // For retryable calls, a parse failure asks the user to retry and sends the
                    // raw body as a crash report.
                    items = gson.fromJson(response_str, dataClass);
                    if (items == null) // an empty body
                        throw new JsonSyntaxException("empty response");
                } catch (JsonSyntaxException e) {
                    if (!bRetryAble) {
                        internetListener.onLoadFail("FAIL", "FAIL");
                        return;
                    }

                    showRetryAlert();
                    DevBase.getInstance().sendCrashReport(response_str, null);
                    Log.e(TAG, "########################\nJsonSyntaxException : " + response_str + "\n\n");
                    return;
                }

                // A non-empty ERROR_CODE from the server goes to onLoadFail with its description;
                // otherwise the parsed object goes to onLoadSuccess.
                BasePacket base = (BasePacket) items;
                if (base.ERROR_CODE != null && !base.ERROR_CODE.equals("")) {
                    if (internetListener != null) {
                        internetListener.onLoadFail(base.ERROR_CODE, base.ERROR_DESC);
                    }
                    Log.d(TAG, "########################\nInvalid Response =" + response_str);
                } else {
                    if (internetListener != null) {
                        internetListener.onLoadSuccess(items);
                    }
                }
            }
        }, bRetryAble);
    }

    /**
     * The OK button resends the last retryable request through the same callback; dismissing the
     * dialog does nothing else.
     */
    private void showRetryAlert() {
        Log.e(TAG, "retry:" + m_lastURL);
        Common.ShowMessageBox(Common.getString(R.string.ids_connection_disconnected), new Common.MessageBoxListener() {
            @Override
            public void onOK() {
                retryInternetData();
            }

            @Override
            public void onCancel() {
            }
        }, Common.MESSAGEBOX_TYPE.OK);
    }
}
