/*
 * A single static slot shared by the whole process. Each set replaces the previous list, and
 * getServerPayList returns null until something sets it.
 */
package com.dcproxy.framework.recharge;

import android.app.Activity;

import java.util.List;

/** Keeps the server's pay channels for DcRechargeSelectActivity. */
public class DcPayChannelList {
    private static List<DcPayChannelInfo> sServerPayList;

    public static void setServerPayList(List<DcPayChannelInfo> list, Activity activity) {
        sServerPayList = list;
    }

    public static List<DcPayChannelInfo> getServerPayList() {
        return sServerPayList;
    }
}
