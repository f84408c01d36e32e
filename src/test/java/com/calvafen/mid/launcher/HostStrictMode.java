package com.calvafen.mid.launcher;

import android.os.StrictMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The test host keeps the default VM policy: Robolectric never destroys an earlier test's content providers, so
 * their open databases would be finalized as leaks and Launcher's "die on leak" policy would end the test JVM.
 * Registered for every test in robolectric.properties.
 */
@Implements(StrictMode.class)
public class HostStrictMode {
	@Implementation
	protected static void setVmPolicy(StrictMode.VmPolicy policy) {
	}
}
