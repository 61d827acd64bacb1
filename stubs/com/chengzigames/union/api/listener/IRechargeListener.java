/* Stand-in for a CzSDK listener: not the channel's code. */
package com.chengzigames.union.api.listener;

import android.os.Bundle;

public interface IRechargeListener {
    void onPaySuccess(Bundle data);
    void onPayFailed(String msg);
    void onPayCancel();
}
