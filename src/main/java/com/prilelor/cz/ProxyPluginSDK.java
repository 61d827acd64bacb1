/*
 * Connects the host game framework (JyslSDK and PrileLorConfig) to the CzSDK channel SDK through a
 * lazily created singleton. It handles channel start-up, login followed by server-side token
 * verification, server order creation and payment, role reporting, exit, and forwarding of
 * activity lifecycle events. Outcomes go back to the host through JyslSDK's result callback as
 * numeric codes with JSON payloads. initChannelSDK must run first because it caches the activity
 * that login, logout, CZPay and exitGame need; while that activity is null, those calls do
 * nothing. pay only starts an order once PrileLorConfig holds a uid and a token, and otherwise
 * starts login instead.
 */
package com.prilelor.cz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.chengzigames.union.api.CzSDK;
import com.chengzigames.union.api.entity.PayInfo;
import com.chengzigames.union.api.entity.RoleInfo;
import com.chengzigames.union.api.listener.IExitListener;
import com.chengzigames.union.api.listener.ILoginListener;
import com.chengzigames.union.api.listener.ILogoutListener;
import com.chengzigames.union.api.listener.IRechargeListener;
import com.dcproxy.framework.PrileLorConfig;
import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.framework.bean.DcRoleParam;
import com.dcproxy.framework.recharge.DcPayChannelInfo;
import com.dcproxy.framework.recharge.DcPayChannelList;
import com.dcproxy.framework.recharge.DcRechargeSelectActivity;
import com.dcproxy.framework.util.DcHttpUtil;
import com.dcproxy.framework.util.DcLogUtil;
import com.dcproxy.framework.util.PlatformConfig;
import com.dcproxy.framework.util.StringUtil;
import com.dcproxy.framework.util.ToastUtil;
import com.dcproxy.openapi.JyslSDK;
import com.prilelor.cz.plugin.ProxyPayPlugin;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyPluginSDK {
    /**
     * Log tag for most lines; loginVerifyToken logs under its own tag.
     */
    private final String TAG = "CZSDK";

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully constructed
     * instance.
     */
    private static volatile ProxyPluginSDK instance = null;

    private ProxyPluginSDK() {
    }

    /**
     * The first null test avoids locking once the instance exists, and the second, inside the
     * lock, stops two threads that both passed the first test from each creating an instance.
     */
    public static ProxyPluginSDK getInstance() {
        if (instance == null) {
            synchronized (ProxyPluginSDK.class) {
                if (instance == null) {
                    instance = new ProxyPluginSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Left empty, so calling this or applicationOnCreate has no effect.
     */
    public void attachBaseContext(Context context) {

    }

    public void applicationOnCreate(Context context) {

    }

    /**
     * Starts empty, so a logout payload sent before any verified login carries empty strings; only
     * loginVerifyToken's success path replaces it.
     */
    private String mUid = "";
    private String mAccount = "";
    /**
     * Set only in initChannelSDK; the lifecycle methods below read JyslSDK's activity on each call
     * instead of this field.
     */
    private Activity mActivity;

    /**
     * Registers the global logout listener before setting the init flag and sending code 1, so any
     * later logout raised by the channel reaches the host.
     */
    public void initChannelSDK() {
        DcLogUtil.d(TAG, "init start");
        // If the host activity is still null here, login, logout, CZPay and exitGame stay no-ops
        // until this method runs again.
        mActivity = JyslSDK.getInstance().getActivity();
        CzSDK.setGlobalLogoutListener(new ILogoutListener() {
            @Override
            public void onLogout(Bundle data) {
                DcLogUtil.d(TAG, "注销回调---" + "注销成功！！！");
                // The login flag is cleared before the host is notified, so the host reads the
                // logged-out state inside its callback.
                PrileLorConfig.getInstance().setIsLogin(false);

                JSONObject logoutSuccessJS = new JSONObject();

                try {
                    logoutSuccessJS.put("uid", mUid);
                    logoutSuccessJS.put("account", mAccount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Code 7 carries the last verified uid and account.
                JyslSDK.getInstance().getResultCallback().onResult(7, logoutSuccessJS);
            }
        });
        PrileLorConfig.getInstance().setIsInit(true);

        JSONObject initSuccessInfo = new JSONObject();
        try {
            initSuccessInfo.put("game_id", PrileLorConfig.JYSL_GAMEID);
            initSuccessInfo.put("partner_id", PrileLorConfig.JYSL_PARTNERID);
            initSuccessInfo.put("channel_id", PrileLorConfig.JYSL_CHANNEL_ID);
            // The package name comes from platform config and falls back to an empty string.
            initSuccessInfo.put("game_pkg", PlatformConfig.getInstance().getData("JYSL_GAME_PKG", ""));
            // Inside the try, so code 1 is sent only if every put above succeeded.
            JyslSDK.getInstance().getResultCallback().onResult(1, initSuccessInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When mActivity is null, nothing happens and no callback is sent.
     */
    public void login() {
        DcLogUtil.d(TAG, "CZ开始登录");
        if (mActivity != null) {
            CzSDK.login(mActivity, new ILoginListener() {
                @Override
                public void onLoginSuccess(Bundle data) {
                    DcLogUtil.d(TAG, "登录回调---" + "登录成功！！！");
                    // TreeMap supplies the sorted order that loginVerifyToken's parameter type
                    // requires; Bundle.getString puts null here if the channel left a key out.
                    SortedMap<String, String> m = new TreeMap<>();
                    m.put("sdk_userid", data.getString("key_user_id"));
                    m.put("sdk_token", data.getString("key_token"));
                    // A channel login is not reported to the host directly; it first goes through
                    // server verification.
                    loginVerifyToken(m);
                }

                @Override
                public void onLoginFailed(String msg) {
                    // A failed login is reported to the host as code 7, the same code used for
                    // logout.
                    DcLogUtil.e(TAG, "登录回调---" + "登录失败！！！msg is：" + msg);
                    PrileLorConfig.getInstance().setIsLogin(false);
                    JSONObject logoutSuccessJS = new JSONObject();

                    try {
                        logoutSuccessJS.put("uid", mUid);
                        logoutSuccessJS.put("account", mAccount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JyslSDK.getInstance().getResultCallback().onResult(7, logoutSuccessJS);

                    // h5 games retry the login right away
                    if (PlatformConfig.getInstance().getData("Game_Type", "h5").equals("h5")) {
                        login();
                    }
                }
            });
        }
    }

    /**
     * Sends the channel user id and token to the server through DcHttpUtil.authLogin. Success only
     * updates fields and the login flag and sends no result here; failure clears the flag, sends
     * code 7 and may retry as onLoginFailed does.
     */
    public void loginVerifyToken(SortedMap<String, String> params) {
        DcHttpUtil.authLogin(params, new DcHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(JSONObject data) {
                DcLogUtil.d("loginVerifyToken", "onSuccess data: " + data);
                // uid and account come from PrileLorConfig, not from the response data.
                mUid = PrileLorConfig.sUid;
                mAccount = PrileLorConfig.sAccount;
                // Set after the uid and account are copied, so a logout that follows sends the
                // fresh values.
                PrileLorConfig.getInstance().setIsLogin(true);
            }

            @Override
            public void onFaile(String msg) {
                DcLogUtil.e("loginVerifyToken", "onFaile msg: " + msg);
                PrileLorConfig.getInstance().setIsLogin(false);
                JSONObject logoutSuccessJS = new JSONObject();

                try {
                    logoutSuccessJS.put("uid", mUid);
                    logoutSuccessJS.put("account", mAccount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JyslSDK.getInstance().getResultCallback().onResult(7, logoutSuccessJS);

                // The same Game_Type rule as in onLoginFailed decides whether to retry.
                if (PlatformConfig.getInstance().getData("Game_Type", "h5").equals("h5")) {
                    login();
                }
            }
        });
    }

    /**
     * Only asks the channel to log out; the host hears of it through the global listener
     * registered in initChannelSDK.
     */
    public void logout() {
        DcLogUtil.d(TAG, "logout start");
        if (mActivity != null) {
            CzSDK.logout(mActivity);
        }
    }

    public void pay(final DcPayParam param) {
        // If either value is empty, login starts in place of the payment and no pay result is
        // sent, so the caller has to request the payment again after login.
        if (TextUtils.isEmpty(PrileLorConfig.sUid) || TextUtils.isEmpty(PrileLorConfig.sToken)) {
            login();
        } else {
            DcLogUtil.d(TAG, "start get orderId");
            // The server creates the order first; the channel payment may start only once its
            // response gives an order id and a pay type.
            ProxyPayPlugin.payOrderId(mActivity, PrileLorConfig.sUid, param, new DcHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    DcLogUtil.d(TAG, "CZ get orderId success");
                    try {
                        // Defaults to empty, so CZPay receives an empty order id when the response
                        // has no orderId.
                        String orderId = "";
                        if (data.has("orderId")) {
                            orderId = data.getString("orderId");
                        }
                        param.setOrderID(orderId);
                        // Defaults to 1; for example, {"orderId":"A1"} with no payType reaches
                        // case 1 and pays through the channel with order A1.
                        int payType = 1;
                        if (data.has("payType")) {
                            payType = data.getInt("payType");
                        }
                        DcLogUtil.d(TAG, "CZ payType = " + payType);
                        switch (payType) {
                            // Pay type 3 starts no payment and sends no result callback.
                            case 3:
                                break;
                            case 1:
                                CZPay(param);
                                break;
                            // 显示服务端下发的支付方式选择界面
                            case 2: {
                                DcLogUtil.d(data.toString());
                                ArrayList<DcPayChannelInfo> list = new ArrayList<>();
                                JSONArray payChannels = new JSONArray();
                                try {
                                    // A missing pay_type_info leaves the empty array, so the toast
                                    // below is shown.
                                    if (data.has("pay_type_info"))
                                        payChannels = data.getJSONArray("pay_type_info");
                                    if (payChannels.length() == 0) {
                                        ToastUtil.showToast(mActivity, "获取支付渠道失败！");
                                        // This break leaves the switch, so no dialog is shown and
                                        // no pay result is sent.
                                        break;
                                    }
                                    for (int i = 0; i < payChannels.length(); i++) {
                                        JSONObject jsonObject = payChannels.getJSONObject(i);
                                        DcPayChannelInfo channel = new DcPayChannelInfo();
                                        // getString throws if name, ico or pay is missing; the
                                        // catch below then drops the whole list, and no dialog
                                        // appears.
                                        channel.name = jsonObject.getString("name");
                                        channel.ico = jsonObject.getString("ico");
                                        channel.pay = jsonObject.getString("pay");
                                        // Adding at index i appends in order, because i always
                                        // equals the list's current size.
                                        list.add(i, channel);
                                    }
                                    // The channel list and the pay parameters are stored before
                                    // show(), so the dialog can read both when it opens.
                                    DcPayChannelList.setServerPayList(list, mActivity);
                                    DcRechargeSelectActivity rechargeDlg = new DcRechargeSelectActivity(mActivity);
                                    DcRechargeSelectActivity.setDcPayParam(param);
                                    rechargeDlg.show();
                                } catch (JSONException e) {
                                    DcLogUtil.e(TAG, "payChannels is null");
                                    e.printStackTrace();
                                }
                                break;
                            }
                            // Any other value, such as 4, also pays through the channel.
                            default:
                                CZPay(param);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFaile(String msg) {
                    DcLogUtil.e(TAG, "CZ get orderId failed - Exception: " + msg);
                    // A failed order request is reported to the host with the same code and
                    // message as a failed channel payment.
                    JyslSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付失败'}"));
                }
            });
        }
    }

    /**
     * Copies the DcPayParam into the channel's PayInfo, so pay must already have set the order id.
     * Does nothing when mActivity is null.
     */
    public void CZPay(final DcPayParam param) {
        DcLogUtil.d(TAG, "start pay");
        if (mActivity != null) {
            PayInfo payInfo = new PayInfo();
            // The cast drops any fraction, so a price of 6.99 is sent as 6.
            payInfo.setPrice((int) param.getPrice());
            payInfo.setOrderId(param.getOrderID());
            payInfo.setServerId(param.getServerId());
            payInfo.setServerName(param.getServerName());
            payInfo.setRoleId(param.getRoleId());
            payInfo.setRoleName(param.getRoleName());
            // The channel's setters take the role level as a string.
            payInfo.setRoleLevel(String.valueOf(param.getRoleLevel()));
            payInfo.setExt1(param.getExtension());

            CzSDK.recharge(mActivity, payInfo, new IRechargeListener() {
                @Override
                public void onPaySuccess(Bundle data) {
                    DcLogUtil.d(TAG, "支付成功！！！");
                    // Success uses code 9; failure and cancel below share code 11 and differ only
                    // in their msg text.
                    JyslSDK.getInstance().getResultCallback().onResult(9, StringUtil.toJSON("{msg:'支付成功'}"));
                }

                @Override
                public void onPayFailed(String msg) {
                    DcLogUtil.e(TAG, "支付失败！！！msg is：" + msg);
                    JyslSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付失败'}"));
                }

                @Override
                public void onPayCancel() {
                    DcLogUtil.e(TAG, "支付取消！！！");
                    JyslSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付取消'}"));
                }
            });
        }
    }

    /**
     * Reports the game start only if the host has stored the entered role; otherwise it only logs.
     */
    public void enterGame() {
        DcLogUtil.d(TAG, "进入游戏日志上报");
        if (PrileLorConfig.onEnterRoleInfo != null) {
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(PrileLorConfig.onEnterRoleInfo.getRoleId());
            roleInfo.setRoleName(PrileLorConfig.onEnterRoleInfo.getRoleName());
            roleInfo.setRoleLevel(String.valueOf(PrileLorConfig.onEnterRoleInfo.getRoleLevel()));
            roleInfo.setServerId(PrileLorConfig.onEnterRoleInfo.getServerId());
            roleInfo.setServerName(PrileLorConfig.onEnterRoleInfo.getServerName());

            CzSDK.onGameStart(roleInfo);
        }
    }

    /**
     * Same pattern as enterGame, but with the level-up role info and onRoleChange.
     */
    public void roleUpLevel() {
        DcLogUtil.d(TAG, "角色升级日志上报");
        if (PrileLorConfig.onLevelUpRoleInfo != null) {
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(PrileLorConfig.onLevelUpRoleInfo.getRoleId());
            roleInfo.setRoleName(PrileLorConfig.onLevelUpRoleInfo.getRoleName());
            roleInfo.setRoleLevel(String.valueOf(PrileLorConfig.onLevelUpRoleInfo.getRoleLevel()));
            roleInfo.setServerId(PrileLorConfig.onLevelUpRoleInfo.getServerId());
            roleInfo.setServerName(PrileLorConfig.onLevelUpRoleInfo.getServerName());

            CzSDK.onRoleChange(roleInfo);
        }
    }

    /**
     * Every lifecycle forwarder checks JyslSDK's current activity rather than mActivity, so it
     * works even before initChannelSDK.
     */
    public void onCreate() {
        DcLogUtil.d(TAG, "onCreate");
        if (JyslSDK.getInstance().getActivity() != null) {
            CzSDK.onActivityCreate(JyslSDK.getInstance().getActivity());
        }
    }

    public void onStart() {
        DcLogUtil.d(TAG, "onStart");
        if (JyslSDK.getInstance().getActivity() != null) {
            CzSDK.onActivityStart(JyslSDK.getInstance().getActivity());
        }
    }

    public void onResume() {
        DcLogUtil.d(TAG, "onResume");
        if (JyslSDK.getInstance().getActivity() != null) {
            CzSDK.onActivityResume(JyslSDK.getInstance().getActivity());
        }
    }

    public void onRestart() {
        DcLogUtil.d(TAG, "onRestart");
        if (JyslSDK.getInstance().getActivity() != null) {
            CzSDK.onActivityRestart(JyslSDK.getInstance().getActivity());
        }
    }

    /**
     * Returns true in all cases so that the host treats the back press as handled; the activity
     * closes only when the channel's exit callback runs.
     */
    public boolean onBackPressed() {
        DcLogUtil.d(TAG, "onBackPressed");
        if (JyslSDK.getInstance().getActivity() != null) {
            CzSDK.onActivityBackPressed(JyslSDK.getInstance().getActivity());
        }

        // Starts the channel's exit flow on every back press.
        exitGame();

        return true;
    }

    public void onNewIntent(Intent intent) {
        DcLogUtil.d(TAG, "onNewIntent");
        if (JyslSDK.getInstance().getActivity() != null) {
            CzSDK.onActivityNewIntent(JyslSDK.getInstance().getActivity(), intent);
        }
    }

    public void onPause() {
        DcLogUtil.d(TAG, "onPause");
        if (JyslSDK.getInstance().getActivity() != null) {
            CzSDK.onActivityPause(JyslSDK.getInstance().getActivity());
        }
    }

    public void onStop() {
        DcLogUtil.d(TAG, "onStop");
        if (JyslSDK.getInstance().getActivity() != null) {
            CzSDK.onActivityStop(JyslSDK.getInstance().getActivity());
        }
    }

    /**
     * After the destroy event is forwarded, the process is ended.
     */
    public void onDestroy() {
        DcLogUtil.d(TAG, "onDestroy");
        if (JyslSDK.getInstance().getActivity() != null) {
            CzSDK.onActivityDestroy(JyslSDK.getInstance().getActivity());
        }
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DcLogUtil.d(TAG, "onActivityResult");
        if (JyslSDK.getInstance().getActivity() != null) {
            CzSDK.onActivityResult(JyslSDK.getInstance().getActivity(), requestCode, resultCode, data);
        }
    }

    /**
     * Collects role details for the channel's exit call, preferring the most recent stage.
     */
    private void exitGame() {
        // 获取DcRoleParam，在创建角色、进入游戏、升级角色中获取一个不为null的值
        if (mActivity != null) {
            // Later assignments override earlier ones, so level-up info beats enter info, and
            // enter info beats create info; e.g. with only the create and enter values set, the
            // enter value is used.
            DcRoleParam roleParam = PrileLorConfig.onCreateRoleInfo;
            if (PrileLorConfig.onEnterRoleInfo != null) {
                roleParam = PrileLorConfig.onEnterRoleInfo;
            }
            if (PrileLorConfig.onLevelUpRoleInfo != null) {
                roleParam = PrileLorConfig.onLevelUpRoleInfo;
            }
            // A RoleInfo is passed even when all three sources are null, with no fields set.
            RoleInfo roleInfo = new RoleInfo();
            if (roleParam != null) {
                roleInfo.setRoleId(roleParam.getRoleId());
                roleInfo.setRoleName(roleParam.getRoleName());
                roleInfo.setRoleLevel(String.valueOf(roleParam.getRoleLevel()));
                roleInfo.setServerId(roleParam.getServerId());
                roleInfo.setServerName(roleParam.getServerName());
            }
            // The activity is finished only when the channel calls onSdkExit.
            CzSDK.exit(mActivity, roleInfo, new IExitListener() {
                @Override
                public void onSdkExit() {
                    DcLogUtil.d(TAG, "退出游戏！！！");
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                }
            });
        }
    }
}
