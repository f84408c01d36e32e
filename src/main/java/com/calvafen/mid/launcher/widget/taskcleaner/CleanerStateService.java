package com.calvafen.mid.launcher.widget.taskcleaner;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Reads the memory use once per start and broadcasts it to the cleaner widgets.
 */
public class CleanerStateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CleanerUtilise.sendState(this);
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
