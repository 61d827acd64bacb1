/*
 * Builds the /order form from the caller's uid and the DcPayParam and posts it through
 * DcHttpUtil.post, so the callback runs on the main thread. Null fields such as an unset server id
 * are left out of the form, and the price is sent as float text, e.g. 6.9.
 */
package com.prilelor.cz.plugin;

import android.app.Activity;

import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.framework.util.DcHttpUtil;

import java.util.SortedMap;
import java.util.TreeMap;

/** Asks the SDK server for an order; the callback gets orderId, payType and pay_type_info. */
public class ProxyPayPlugin {
    public static void payOrderId(Activity activity, String uid, DcPayParam param, DcHttpUtil.SuccessCallback callback) {
        SortedMap<String, String> m = new TreeMap<>();
        m.put("uid", uid);
        m.put("price", String.valueOf(param.getPrice()));
        m.put("server_id", param.getServerId());
        m.put("role_id", param.getRoleId());
        m.put("role_name", param.getRoleName());
        m.put("extension", param.getExtension());
        DcHttpUtil.post(DcHttpUtil.SDK_URL + "/order", m, callback);
    }
}
