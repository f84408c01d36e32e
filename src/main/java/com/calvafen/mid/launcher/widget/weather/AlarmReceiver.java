/*
 * Accepts broadcasts, but its onReceive body is empty, so any intent it receives has no effect.
 */
package com.calvafen.mid.launcher.widget.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
