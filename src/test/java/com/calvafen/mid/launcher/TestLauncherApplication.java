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

	/**
	 * Robolectric ends each test with this. The loader thread is static and outlives the test: the work queued on it (the
	 * classifieds load above) runs here, before the next test's application exists, not on into that test.
	 */
	@Override
	public void onTerminate() {
		LauncherStart.idleLoader();
		super.onTerminate();
	}
}
