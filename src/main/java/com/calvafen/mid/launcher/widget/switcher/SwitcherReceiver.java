/*
 * Listens for system changes that affect the quick switches and, on any of them, asks every
 * SwitcherView in RuiWidget.switcherWidgets to refresh its grid. The changes are Wi-Fi, ringer and
 * vibrate mode, Bluetooth, airplane mode, connectivity and background data, plus two custom action
 * strings. registerSwitcherReceiver builds the filter and registers a new instance on the given
 * context. The returned receiver is the handle needed for unregisterReceiver.
 */
package com.calvafen.mid.launcher.widget.switcher;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.calvafen.mid.launcher.RuiWidget;

public class SwitcherReceiver extends BroadcastReceiver {

  private String TAG = SwitcherReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    Log.v(TAG, "action=" + action);
    // The action is only logged; every broadcast triggers the same full refresh, and null entries
    // in the shared list are skipped.
    for (SwitcherView switcherView : RuiWidget.switcherWidgets) {
      if (switcherView != null) {
        switcherView.updateStatusViews();
      }
    }
  }

  public static SwitcherReceiver registerSwitcherReceiver(Context context) {
    SwitcherReceiver mSwitcherReceiver = new SwitcherReceiver();
    IntentFilter switcherFilter = new IntentFilter();
    switcherFilter.addAction("android.app.action.SWITCHER");
    switcherFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    switcherFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
    switcherFilter.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
    switcherFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    switcherFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
    switcherFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    switcherFilter.addAction(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);
    switcherFilter.addAction("location");
    // A category on the filter does not exclude broadcasts that carry no categories, so the system
    // broadcasts above still match.
    switcherFilter.addCategory(Intent.CATEGORY_ALTERNATIVE);
    context.registerReceiver(mSwitcherReceiver, switcherFilter);
    return mSwitcherReceiver;
  }

}
