/*
 * Holds the process-wide SDK state on one shared instance. It keeps the three ids, read once from
 * the platform settings when the class loads, and the uid, account and token that
 * DcHttpUtil.authLogin stores after a verified login. It also keeps the role reports the game
 * fills in, and the init and login flags.
 */
package com.dcproxy.framework;

import com.dcproxy.framework.bean.DcRoleParam;
import com.dcproxy.framework.util.PlatformConfig;

public class PrileLorConfig {
    /**
     * Read from PlatformConfig while the class initialises; a missing key leaves an empty string,
     * never null.
     */
    public static final String JYSL_GAMEID = PlatformConfig.getInstance().getData("JYSL_GAMEID", "");
    public static final String JYSL_PARTNERID = PlatformConfig.getInstance().getData("JYSL_PARTNERID", "");
    public static final String JYSL_CHANNEL_ID = PlatformConfig.getInstance().getData("JYSL_CHANNEL_ID", "");

    /** Set by DcHttpUtil.authLogin. */
    public static String sUid = "";
    public static String sAccount = "";
    public static String sToken = "";

    /** Filled by the game. */
    public static DcRoleParam onCreateRoleInfo;
    public static DcRoleParam onEnterRoleInfo;
    public static DcRoleParam onLevelUpRoleInfo;

    /**
     * Created eagerly, so every getInstance call returns this same object and the flags are shared
     * process-wide.
     */
    private static final PrileLorConfig instance = new PrileLorConfig();
    private boolean mIsInit;
    private boolean mIsLogin;

    public static PrileLorConfig getInstance() {
        return instance;
    }

    public boolean isInit() {
        return mIsInit;
    }

    public void setIsInit(boolean isInit) {
        mIsInit = isInit;
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    public void setIsLogin(boolean isLogin) {
        mIsLogin = isLogin;
    }
}
