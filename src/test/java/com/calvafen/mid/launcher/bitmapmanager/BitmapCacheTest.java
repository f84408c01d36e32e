package com.calvafen.mid.launcher.bitmapmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.calvafen.mid.launcher.appstore.RecommendItemInfo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.RecommendHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {
	private StandInServer server;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		server.useAsProxy();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static RecommendItemInfo item(String iconName) {
		RecommendItemInfo info = new RecommendItemInfo();
		info.iconName = iconName;
		info.iconUrl = RecommendHandler.HOST + "/recommend/icon/" + iconName + ".png";
		info.tableName = "hottool";
		return info;
	}

	/** Waits in a worker for the load of key, while the main looper runs; true when it returned. */
	private static boolean waitInWorker(BitmapCache cache, String key, ArrayList<?> until) throws Exception {
		Thread worker = new Thread(() -> cache.waitForLoadEnd(key));
		worker.start();
		for (int i = 0; i < 200 && (until.isEmpty() || worker.isAlive()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		worker.join(2000);
		return !worker.isAlive();
	}

	/**
	 * An icon is loaded off the main thread and handed to every caller on the main thread; a
	 * waiting worker is released when the load ends, also when it fails.
	 */
	@Test
	public void loadsOffMainAndCallsBackOnMain() throws Exception {
		BitmapCache cache = BitmapCache.getInstance(RuntimeEnvironment.getApplication());
		RecommendItemInfo info = item("icon502");
		String key = cache.createBitmapKey(info, BitmapCache.RECOMMEND_ICON_TYPE);
		final ArrayList<Bitmap> got = new ArrayList<Bitmap>();
		final ArrayList<Thread> threads = new ArrayList<Thread>();
		BitmapCallback callback = (k, bitmap) -> {
			got.add(bitmap);
			threads.add(Thread.currentThread());
		};
		assertNull(cache.getRecommendIcon(info, callback));
		assertNull(cache.getRecommendIcon(info, (k, bitmap) -> got.add(bitmap)));
		assertTrue(waitInWorker(cache, key, got));
		assertEquals(2, got.size());
		assertNotNull(got.get(0));
		assertSame(Looper.getMainLooper().getThread(), threads.get(0));
		// now cached: returned at once
		assertSame(got.get(0), cache.getRecommendIcon(info, callback));

		// an icon the server does not have: no callback, the waiter still returns, a later call tries again
		RecommendItemInfo missing = item("icon999");
		final ArrayList<Bitmap> none = new ArrayList<Bitmap>();
		assertNull(cache.getRecommendIcon(missing, (k, bitmap) -> none.add(bitmap)));
		assertTrue(waitInWorker(cache, cache.createBitmapKey(missing, BitmapCache.RECOMMEND_ICON_TYPE), new ArrayList<Object>(java.util.List.of(1))));
		assertTrue(none.isEmpty());
		assertEquals(0, missing.iconLoadState);
	}
}
