/*
 * Runs a whole game session in Robolectric against the proxy. It calls init with a callback that
 * prints each code, then the activity lifecycle calls, a sign-in through the channel's dialog,
 * entering the game with a role, a purchase at the given price and a back press. After each
 * asynchronous step waitForCode pumps the main looper until a code arrives. Nothing is asserted;
 * the printed codes and logs are the result.
 */
package com.prilelor.cz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.dcproxy.framework.PrileLorConfig;
import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.openapi.JyslSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The README's example game: a game's part, run by name with -Daccount=NAME -Dprice=PRICE. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Last code from the callback; 0 means none yet, which waitForCode relies on.
     */
    private int mCode;

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JyslSDK.getInstance().init(activity, (code, data) -> {
            System.out.println("GAME got code " + code + " " + data);
            mCode = code;
        });
        ProxyPluginSDK sdk = ProxyPluginSDK.getInstance();
        sdk.initChannelSDK();
        sdk.onCreate();
        sdk.onStart();
        sdk.onResume();

        sdk.login();
        AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(signIn).getView()).setText(System.getProperty("account"));
        // The sign-in answer is checked by the server at SDK_URL, such as SdkServer started on
        // that port.
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForCode();

        DcPayParam param = new DcPayParam();
        param.setRoleId("1");
        param.setRoleName("hero");
        PrileLorConfig.onEnterRoleInfo = param;
        sdk.enterGame();
        // Float.parseFloat throws on a missing property, so -Dprice must be given.
        param.setPrice(Float.parseFloat(System.getProperty("price")));
        sdk.pay(param);
        waitForCode();

        sdk.onBackPressed();
        System.out.println("GAME activity finished: " + activity.isFinishing());
    }

    private void waitForCode() throws InterruptedException {
        mCode = 0;
        // Idles the main looper so posted HTTP callbacks run, at most 1000 rounds of 10 ms, about
        // 10 s. It stops silently on timeout.
        for (int i = 0; i < 1000 && mCode == 0; i++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
