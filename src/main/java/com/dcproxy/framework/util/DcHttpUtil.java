/*
 * Sends form posts to the SDK server, each on a new thread, and hands the parsed data or a failure
 * message back on the main thread through SuccessCallback. authLogin is built on post: after a
 * successful /login it stores uid, account and token in PrileLorConfig, reports them to the game's
 * result callback as code 5, then passes the data on. Every failure ends in onFaile with a reason
 * and a log line, whether it is a network error, a non-JSON answer or a nonzero code.
 */
package com.dcproxy.framework.util;

import android.os.Handler;
import android.os.Looper;

import com.dcproxy.framework.PrileLorConfig;
import com.dcproxy.openapi.JyslSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;

import org.json.JSONException;
import org.json.JSONObject;

/** Talks to the SDK server. Requests run off the main thread; callbacks come back on it. */
public class DcHttpUtil {
    /**
     * Exactly one of the two methods is called for each request, always on the main thread.
     */
    public interface SuccessCallback {
        void onSuccess(JSONObject data);

        void onFaile(String msg);
    }

    /**
     * Base address from the settings. With no setting it is empty, the URLs become just /login or
     * /order, and the request fails into onFaile.
     */
    public static final String SDK_URL = PlatformConfig.getInstance().getData("JYSL_SDK_URL", "");
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever worker built the
     * answer.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** Has the SDK server verify the channel's token; a verified login is stored and sent as code 5. */
    public static void authLogin(SortedMap<String, String> param, final SuccessCallback callback) {
        post(SDK_URL + "/login", param, new SuccessCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // optString gives an empty string for a missing key, so the stored values are
                // never null.
                PrileLorConfig.sUid = data.optString("uid");
                PrileLorConfig.sAccount = data.optString("account");
                PrileLorConfig.sToken = data.optString("token");
                try {
                    // The game hears code 5 before the caller's own onSuccess runs.
                    JyslSDK.getInstance().getResultCallback().onResult(5, new JSONObject().put("uid", PrileLorConfig.sUid)
                            .put("account", PrileLorConfig.sAccount).put("token", PrileLorConfig.sToken));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(data);
            }

            @Override
            public void onFaile(String msg) {
                callback.onFaile(msg);
            }
        });
    }

    /** Posts a form; the answer is {"code":0,"data":{...}} or a refusal {"code":n,"msg":"..."}. */
    public static void post(final String url, final Map<String, String> param, final SuccessCallback callback) {
        new Thread(() -> {
            JSONObject data = null;
            String msg;
            try {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> e : param.entrySet()) {
                    // Entries with null values are dropped, not sent. For example, TreeMap
                    // {extension=null, price=6.9, uid=u1} becomes price=6.9&uid=u1.
                    if (e.getValue() != null) {
                        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                // Output mode plus writing the body makes HttpURLConnection send a POST.
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                // A status outside 2xx makes getInputStream throw, which lands in the catch and
                // becomes the reason.
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        answer.write(buf, 0, n);
                    }
                }
                JSONObject json = new JSONObject(answer.toString("UTF-8"));
                // Read before the code check so a refusal carries the server's msg; an answer
                // without msg gives the reason "refused".
                msg = json.optString("msg", "refused");
                // A missing code counts as -1 and so as a refusal. Code 0 without a data object
                // throws, and the JSON error becomes the reason.
                data = json.optInt("code", -1) == 0 ? json.getJSONObject("data") : null;
            } catch (Exception e) {
                msg = e.toString();
            }
            // Copied to final locals so the main-thread lambda can capture them.
            final JSONObject result = data;
            final String reason = msg;
            sMainHandler.post(() -> {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    DcLogUtil.e("DcHttpUtil", url + " failed: " + reason);
                    callback.onFaile(reason);
                }
            });
        }).start();
    }
}
