package com.calvafen.launcher.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import standin.StandInServer;

/** What the common library's tests share: singletons made anew, the stand-in server, waiting for worker threads. */
public final class CommonTestSupport {
	private CommonTestSupport() {
	}

	/** Sets a static field to null: the singletons keep the first Application, and each test has its own. */
	public static void reset(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The stand-in server, started as the proxy of every connection the program opens. */
	public static StandInServer startStandInServer() throws Exception {
		StandInServer server = StandInServer.start();
		server.useAsProxy();
		return server;
	}

	/** Runs the main looper every 25 ms until done holds, 200 times at the most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}
}
