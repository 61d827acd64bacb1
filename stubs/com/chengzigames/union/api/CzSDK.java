/*
 * Stand-in for the channel SDK CzSDK (sign-in and billing), not the channel's code: a sign-in dialog,
 * billing that answers unpaid, and logs of what the other calls got.
 */
package com.chengzigames.union.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.chengzigames.union.api.entity.PayInfo;
import com.chengzigames.union.api.entity.RoleInfo;
import com.chengzigames.union.api.listener.IExitListener;
import com.chengzigames.union.api.listener.ILoginListener;
import com.chengzigames.union.api.listener.ILogoutListener;
import com.chengzigames.union.api.listener.IRechargeListener;

import java.util.UUID;

public class CzSDK {
    private static final String TAG = "CzSDK";
    /** Only tests set this: billing then answers paid. */
    public static boolean paidForTests = false;
    private static ILogoutListener sLogoutListener;

    public static void setGlobalLogoutListener(ILogoutListener listener) {
        sLogoutListener = listener;
    }

    public static void login(Activity activity, final ILoginListener listener) {
        final EditText account = new EditText(activity);
        account.setHint("account");
        new AlertDialog.Builder(activity).setTitle("CzSDK sign-in").setView(account).setCancelable(false)
                .setPositiveButton("Login", (dialog, which) -> {
                    Bundle data = new Bundle();
                    data.putString("key_user_id", account.getText().toString().trim());
                    data.putString("key_token", UUID.randomUUID().toString());
                    listener.onLoginSuccess(data);
                })
                .setNegativeButton("Cancel", (dialog, which) -> listener.onLoginFailed("cancelled")).show();
    }

    public static void logout(Activity activity) {
        log("logout");
        if (sLogoutListener != null) {
            sLogoutListener.onLogout(new Bundle());
        }
    }

    public static void recharge(Activity activity, PayInfo payInfo, IRechargeListener listener) {
        log("recharge " + payInfo);
        if (paidForTests) {
            listener.onPaySuccess(new Bundle());
        } else {
            listener.onPayFailed("unpaid");
        }
    }

    public static void onGameStart(RoleInfo roleInfo) { log("onGameStart " + roleInfo); }
    public static void onRoleChange(RoleInfo roleInfo) { log("onRoleChange " + roleInfo); }

    public static void exit(Activity activity, RoleInfo roleInfo, IExitListener listener) {
        log("exit " + roleInfo);
        listener.onSdkExit();
    }


    public static void onActivityCreate(Activity activity) { log("onActivityCreate"); }
    public static void onActivityStart(Activity activity) { log("onActivityStart"); }
    public static void onActivityResume(Activity activity) { log("onActivityResume"); }
    public static void onActivityRestart(Activity activity) { log("onActivityRestart"); }
    public static void onActivityBackPressed(Activity activity) { log("onActivityBackPressed"); }
    public static void onActivityNewIntent(Activity activity, Intent intent) { log("onActivityNewIntent " + intent); }
    public static void onActivityPause(Activity activity) { log("onActivityPause"); }
    public static void onActivityStop(Activity activity) { log("onActivityStop"); }
    public static void onActivityDestroy(Activity activity) { log("onActivityDestroy"); }
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }
}
