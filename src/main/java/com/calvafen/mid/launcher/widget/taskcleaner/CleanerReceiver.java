/*
 * The receiver carries memory figures to the cleaner widgets: registerCleanerReciver registers it
 * on the launcher for ACTION_CLEANER_STATE, and each broadcast sent by CleanerUtilise.sendState
 * updates the percentage text of every cleaner widget held in RuiWidget's map.
 */
package com.calvafen.mid.launcher.widget.taskcleaner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.RuiWidget;

/**
 * Passes the memory figures of CleanerStateService to every cleaner widget on the desktop.
 */
public class CleanerReceiver extends BroadcastReceiver {

	/**
	 * Registered at runtime rather than in the manifest, and returned so the caller can unregister
	 * it.
	 */
	public static BroadcastReceiver registerCleanerReciver(Launcher launcher) {
		CleanerReceiver receiver = new CleanerReceiver();
		launcher.registerReceiver(receiver, new IntentFilter(CleanerUtilise.ACTION_CLEANER_STATE));
		return receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Missing extras read as 0; a total of 0 is ignored by updateMemory, so the text stays
		// unchanged.
		long avail = intent.getLongExtra(CleanerUtilise.EXTRA_AVAIL_MEM, 0);
		long total = intent.getLongExtra(CleanerUtilise.EXTRA_TOTAL_MEM, 0);
		for (CleanerShortcut cleaner : RuiWidget.CleanerShortcutWidgetsId.values()) {
			if (cleaner != null) {
				cleaner.updateMemory(avail, total);
			}
		}
	}
}
