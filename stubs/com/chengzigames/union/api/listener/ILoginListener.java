/* Stand-in for a CzSDK listener: not the channel's code. */
package com.chengzigames.union.api.listener;

import android.os.Bundle;

public interface ILoginListener {
    void onLoginSuccess(Bundle data);
    void onLoginFailed(String msg);
}
