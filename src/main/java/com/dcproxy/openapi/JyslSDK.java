/*
 * Process-wide singleton holding the game's activity and result callback. init must run before
 * anything reports a code, since DcHttpUtil.authLogin calls getResultCallback().onResult directly.
 * A second init replaces both values.
 */
package com.dcproxy.openapi;

import android.app.Activity;

import org.json.JSONObject;

/** The game hands in its activity and the callback for the result codes. */
public class JyslSDK {
    public interface ResultCallback {
        void onResult(int code, JSONObject data);
    }

    private static final JyslSDK instance = new JyslSDK();
    private Activity mActivity;
    private ResultCallback mResultCallback;

    public static JyslSDK getInstance() {
        return instance;
    }

    public void init(Activity activity, ResultCallback callback) {
        mActivity = activity;
        mResultCallback = callback;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public ResultCallback getResultCallback() {
        return mResultCallback;
    }
}
