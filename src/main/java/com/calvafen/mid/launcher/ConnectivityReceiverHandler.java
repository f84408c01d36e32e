/*
 * Registers a connectivity broadcast receiver on the launcher. When a change arrives while a
 * network is available, it triggers the classification request and the update check. The registed
 * flag pairs registration with unregistration, so a second unregister call does nothing, and any
 * exception from unregistering is logged, not rethrown.
 */
package com.calvafen.mid.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.calvafen.launcher.common.utils.RUtilities;

/**
 * 网络状态监听处理，判断网络是开启的检测是否需要升级
 */
public class ConnectivityReceiverHandler {

    private BroadcastReceiver mconnectivityReceiver;
    private Launcher launcher;
    private boolean registed;

    public ConnectivityReceiverHandler(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * 注册网络监听
     */
    public void registerReceiver() {

        mconnectivityReceiver = new ConnectivityReceiver();
        IntentFilter ConnectivityFilter = new IntentFilter();
        ConnectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // The flag is set only after registration returns, so a failed register leaves
        // unregisterReceiver a no-op.
        launcher.registerReceiver(mconnectivityReceiver, ConnectivityFilter);
        registed = true;
    }

    /**
     * 解注册广播
     */
    public void unregisterReceiver() {
        try {
            if (registed && mconnectivityReceiver != null) {
                launcher.unregisterReceiver(mconnectivityReceiver);
                registed = false;
            }
        } catch (Exception e) {
            Log.e("YYF", "==>ConnectivityReceiver unregisterReceiver Exception");
            e.printStackTrace();
        }

    }

    /**
     * 网络监听
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        String tag = "ConnectivityReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.i(tag, "onReceiver action:" + intent.getAction());
            // Only connectivity broadcasts reach the requests, and only when the helper reports an
            // available network; a change that leaves no network does nothing.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (RUtilities.isNetworkAvailable(context)) {
                    LauncherApplication.requestClassify(context, true, null);
                    LauncherApplication.requestRUIUpdate(launcher, true);

                }
            }
        }
    }
}
