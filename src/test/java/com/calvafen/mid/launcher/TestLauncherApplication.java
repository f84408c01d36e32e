package com.calvafen.mid.launcher;

/**
 * The host's part before the launcher's process starts: Robolectric creates this (its "Test" + application class) in
 * place of LauncherApplication for every test, so the device's apps are in the package manager before
 * LauncherApplication.onCreate starts its background work, as on a device.
 */
public class TestLauncherApplication extends LauncherApplication {
	@Override
	public void onCreate() {
		LauncherStart.installApps(this);
		super.onCreate();
	}
}
