/* Stand-in for a CzSDK listener: not the channel's code. */
package com.chengzigames.union.api.listener;

import android.os.Bundle;

public interface ILogoutListener {
    void onLogout(Bundle data);
}
