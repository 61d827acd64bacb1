/*
 * Robolectric tests of ProxyPluginSDK, driven through the channel stub CzSDK and the local
 * SdkServer. Each test records every result code the game callback gets, answers the stub's
 * sign-in dialog, and checks the codes, their JSON and the stub's log lines. HTTP answers come
 * from worker threads and are posted to the main looper, which runs them only when the test idles
 * it, so await pumps it until a condition holds. setUp resets the static state in PrileLorConfig
 * and CzSDK, because those statics outlive a test.
 */
package com.prilelor.cz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.chengzigames.union.api.CzSDK;
import com.dcproxy.framework.PrileLorConfig;
import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.framework.recharge.DcRechargeSelectActivity;
import com.dcproxy.framework.util.DcHttpUtil;
import com.dcproxy.openapi.JyslSDK;
import com.dcproxy.server.SdkServer;
import com.sun.net.httpserver.HttpServer;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProxyPluginSDKTest {
    /**
     * The singleton, so its state carries from test to test unless setUp resets it.
     */
    private final ProxyPluginSDK sdk = ProxyPluginSDK.getInstance();
    /**
     * Every code in arrival order; init alone adds 1, so after setUp it holds [1].
     */
    private final List<Integer> codes = new ArrayList<>();
    private JSONObject last;
    private Activity activity;
    private HttpServer server;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JyslSDK.getInstance().init(activity, (code, data) -> {
            codes.add(code);
            last = data;
        });
        // Clears login data and roles left by earlier tests; the role report test relies on the
        // roles starting null.
        PrileLorConfig.sUid = PrileLorConfig.sToken = "";
        PrileLorConfig.onCreateRoleInfo = PrileLorConfig.onEnterRoleInfo = PrileLorConfig.onLevelUpRoleInfo = null;
        // Billing answers unpaid unless a test sets this.
        CzSDK.paidForTests = false;
        sdk.initChannelSDK();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(Integer payType, String... channels) throws Exception {
        tearDown();
        server = SdkServer.start(Integer.parseInt(DcHttpUtil.SDK_URL.replaceAll(".*:", "")), payType, channels);
    }

    /**
     * Up to 500 rounds of idling then sleeping 10 ms, about 5 s, then asserts, so a test fails
     * rather than hangs when no answer comes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private int lastCode() {
        return codes.get(codes.size() - 1);
    }

    /**
     * The sign-in dialog is taken as the latest dialog and must still be showing.
     */
    private static AlertDialog signIn() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Types the account into the EditText that the stub set as the dialog view, clicks the given
     * button and waits for one more code, which it returns. Waiting on the count rather than a
     * value also works when the new code equals the previous one.
     */
    private int answerSignIn(String account, int button) throws Exception {
        ((EditText) shadowOf(signIn()).getView()).setText(account);
        int count = codes.size();
        signIn().getButton(button).performClick();
        await(() -> codes.size() > count);
        return lastCode();
    }

    private void logIn(String account) throws Exception {
        sdk.login();
        assertEquals(5, answerSignIn(account, AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Joins the stub's messages under the CzSDK tag, one per line, in order.
     */
    private static String channelLog() {
        StringBuilder log = new StringBuilder();
        ShadowLog.getLogsForTag("CzSDK").forEach(item -> log.append(item.msg).append('\n'));
        return log.toString();
    }

    /**
     * The price is the level plus 0.9, so level 6 gives 6.9, whose whole part 6 is what the
     * channel log must show.
     */
    private static DcPayParam role(String name, int level) {
        DcPayParam role = new DcPayParam();
        role.setRoleName(name);
        role.setRoleLevel(level);
        role.setPrice(level + 0.9f);
        return role;
    }

    @Test
    public void initSendsCode1WithTheSettingsIds() {
        // init reports 1 with the ids from the test settings and the package.
        assertEquals(1, lastCode());
        assertEquals("{\"game_id\":\"1001\",\"partner_id\":\"2001\",\"channel_id\":\"3001\","
                + "\"game_pkg\":\"com.example.game\"}", last.toString());
        assertTrue(PrileLorConfig.getInstance().isInit());
    }

    @Test
    public void verifiedLoginSendsCode5AndLogoutCode7WithItsAccount() throws Exception {
        // Orders would answer payType 1; login answers do not depend on it.
        serve(1);
        logIn("bob");
        // The uid is cz_ plus the account, as the server builds it; the token is random, so it is
        // compared with the stored one.
        assertEquals("{\"uid\":\"cz_bob\",\"account\":\"bob\",\"token\":\"" + PrileLorConfig.sToken + "\"}", last.toString());
        assertTrue(PrileLorConfig.getInstance().isLogin());
        sdk.logout();
        // Logout is reported as code 7 with uid and account only, and clears the login flag.
        assertEquals(7, lastCode());
        assertEquals("{\"uid\":\"cz_bob\",\"account\":\"bob\"}", last.toString());
        assertFalse(PrileLorConfig.getInstance().isLogin());
    }

    @Test
    public void refusedOrCancelledSignInSendsCode7AndReopensIt() throws Exception {
        serve(1);
        sdk.login();
        AlertDialog first = signIn();
        // An empty account makes the server refuse, giving 7, and a fresh sign-in dialog then
        // appears.
        assertEquals(7, answerSignIn("", AlertDialog.BUTTON_POSITIVE));
        AlertDialog second = signIn();
        assertNotSame(first, second);
        // Cancel also gives 7 and reopens sign-in; the stub never reads the typed account on this
        // path.
        assertEquals(7, answerSignIn("carol", AlertDialog.BUTTON_NEGATIVE));
        assertNotSame(second, signIn());
        assertFalse(PrileLorConfig.getInstance().isLogin());
    }

    @Test
    public void payBeforeLoginSignsInThenDirectPayPassesOrderAndWholePrice() throws Exception {
        serve(1);
        // The first pay only opens sign-in, leaving codes 1 and 5, so the second pay's 11 makes
        // three.
        sdk.pay(role("dave", 6));
        assertEquals(5, answerSignIn("dave", AlertDialog.BUTTON_POSITIVE));
        sdk.pay(role("dave", 6));
        await(() -> codes.size() == 3);
        assertEquals(11, lastCode());
        // The channel gets the whole price 6 from 6.9 and the server's 36-character UUID order id.
        assertTrue(channelLog().matches("(?s).*recharge price=6 orderId=[0-9a-f-]{36} .*"));
        // Billing now answers paid and orders come back without payType; this purchase is expected
        // to report 9.
        CzSDK.paidForTests = true;
        serve(null);
        sdk.pay(role("dave", 6));
        await(() -> codes.size() == 4);
        assertEquals(9, lastCode());
        // With the server stopped the order request fails, and the pay is expected to report 11.
        tearDown();
        sdk.pay(role("dave", 6));
        await(() -> codes.size() == 5);
        assertEquals(11, lastCode());
    }

    @Test
    public void payType2ShowsTheServerChannelsAndOpensTheChosenOne() throws Exception {
        serve(2, "alipay", "wechat");
        logIn("erin");
        sdk.pay(role("erin", 6));
        // The choice dialog appears only after the order answer runs on the main looper, so the
        // test waits for it.
        await(() -> ShadowDialog.getLatestDialog() instanceof DcRechargeSelectActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The content frame's first child is the list built in onCreate; each row holds its icon,
        // then its name.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        // Icons load on their own threads from the server's /ico.png, so the click waits for the
        // second row's drawable.
        await(() -> ((ImageView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).getDrawable() != null);
        rows.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The second row, wechat, was clicked, so its pay address carries the order id.
        assertTrue(intent.getDataString().matches(".*/pay/wechat\\?orderId=[0-9a-f-]{36}"));
        assertFalse(dialog.isShowing());

        // No channels this time: the empty pay_type_info gives the toast instead of a dialog and
        // sends no code, so the last code stays login's 5.
        serve(2);
        sdk.pay(role("erin", 6));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取支付渠道失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, lastCode());
    }

    @Test
    public void roleReportsReachTheChannelOnlyWithARole() {
        // With both role fields null these calls reach the channel not at all; only the two calls
        // after the roles are set appear in the log.
        sdk.enterGame();
        sdk.roleUpLevel();
        PrileLorConfig.onEnterRoleInfo = role("gina", 3);
        PrileLorConfig.onLevelUpRoleInfo = role("gina", 4);
        sdk.enterGame();
        sdk.roleUpLevel();
        // roleLevel arrives as text, and the unset ids and server fields as null.
        assertEquals("onGameStart roleId=null roleName=gina roleLevel=3 serverId=null serverName=null\n"
                + "onRoleChange roleId=null roleName=gina roleLevel=4 serverId=null serverName=null\n", channelLog());
    }

    @Test
    @SuppressWarnings("removal")
    public void lifecycleCallsReachTheChannelAndDestroyEndsTheProcess() {
        sdk.onCreate();
        sdk.onStart();
        sdk.onRestart();
        sdk.onResume();
        sdk.onNewIntent(new Intent("game.NEW"));
        sdk.onActivityResult(4, 5, null);
        sdk.onPause();
        sdk.onStop();
        // Allows everything except exit, which it turns into a SecurityException, so the test
        // survives onDestroy's System.exit and can read the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            sdk.onDestroy();
        } catch (SecurityException e) {
            exit = e.getMessage();
        }
        // Removed right away; the empty checkPermission is what permits this reset.
        System.setSecurityManager(null);
        assertEquals("exit 0", exit);
        // Each lifecycle call maps to one channel call, in the same order.
        assertEquals("onActivityCreate\nonActivityStart\nonActivityRestart\nonActivityResume\n"
                + "onActivityNewIntent Intent { act=game.NEW }\nonActivityResult 4 5\nonActivityPause\nonActivityStop\n"
                + "onActivityDestroy\n", channelLog());
    }

    @Test
    public void backPressExitsWithTheLatestRoleAndFinishes() {
        // Both create and enter roles are set, but exit is expected to carry the enter role, level
        // 2.
        PrileLorConfig.onCreateRoleInfo = role("hank", 1);
        PrileLorConfig.onEnterRoleInfo = role("hank", 2);
        // true means the back press was handled; after the channel's exit the activity is
        // finishing.
        assertTrue(sdk.onBackPressed());
        assertTrue(channelLog().endsWith("exit roleId=null roleName=hank roleLevel=2 serverId=null serverName=null\n"));
        assertTrue(activity.isFinishing());
    }
}
