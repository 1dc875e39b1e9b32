// Stand-in for the MyCard payment client (ExternalBilling_MyCard): opens the MyCard payment screen
// for an auth code and turns the screen's answer into the MyCard result JSON.
// start() starts the intent "tw.com.mycard.PAYMENT" (extras "AuthCode", "SandBoxMode") for a result
// with request code 7001. A test answers it through the activity's onActivityResult: RESULT_CANCELED
// is unpaid (onCancel); RESULT_OK with the started intent as data pays (onLoadSuccess); RESULT_OK
// with no auth code in the data fails (onLoadFail "-1").
package net.quadetec.billing.mycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class ExternalBilling_MyCard {
    private static final String TAG = "ExternalBilling_MyCard";
    private static final String ACTION_PAYMENT = "tw.com.mycard.PAYMENT";
    private static final int REQUEST_CODE = 7001;

    private final Random random = new Random();
    private ExternalBilling_MyCardListener listener;

    public interface ExternalBilling_MyCardListener {
        void onLoadSuccess(JSONObject obj);

        void onLoadFail(String code, String msg);

        void onCancel();
    }

    public ExternalBilling_MyCard() {
    }

    public void start(Activity activity, String authCode, boolean testMode, ExternalBilling_MyCardListener listener) {
        this.listener = listener;
        Intent intent = new Intent(ACTION_PAYMENT)
                .putExtra("AuthCode", authCode)
                .putExtra("SandBoxMode", testMode);
        Log.i(TAG, "start " + authCode + (testMode ? " sandbox" : ""));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) return;
        ExternalBilling_MyCardListener answer = listener;
        listener = null;
        Handler handler = new Handler(Looper.getMainLooper());
        if (resultCode != Activity.RESULT_OK) {
            Log.i(TAG, "cancelled");
            handler.post(answer::onCancel);
            return;
        }
        String authCode = data == null ? null : data.getStringExtra("AuthCode");
        if (authCode == null || authCode.isEmpty()) {
            Log.i(TAG, "no auth code");
            handler.post(() -> answer.onLoadFail("-1", "No MyCard auth code"));
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("AuthCode", authCode);
            result.put("facTradeSeq", "FAC" + System.currentTimeMillis() + random.nextInt(1000));
            result.put("PayResult", "3");
            result.put("MyCardTradeNo", "MC" + System.currentTimeMillis() + random.nextInt(1000));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Log.i(TAG, "paid " + result.optString("MyCardTradeNo"));
        handler.post(() -> answer.onLoadSuccess(result));
    }
}
