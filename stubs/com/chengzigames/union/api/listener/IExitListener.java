/* Stand-in for a CzSDK listener: not the channel's code. */
package com.chengzigames.union.api.listener;

public interface IExitListener {
    void onSdkExit();
}
