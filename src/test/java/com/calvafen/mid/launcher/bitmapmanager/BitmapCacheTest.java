package com.calvafen.mid.launcher.bitmapmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.calvafen.mid.launcher.appstore.RecommendItemInfo;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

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

	/**
	 * Waits in a worker for the load of key while the main looper runs; the number of callbacks
	 * delivered when the wait returned, or -1 when it did not return.
	 */
	private static int waitInWorker(BitmapCache cache, String key, ArrayList<?> callbacks) throws Exception {
		AtomicInteger seen = new AtomicInteger(-1);
		Thread worker = new Thread(() -> {
			cache.waitForLoadEnd(key);
			seen.set(callbacks.size());
		});
		worker.start();
		for (int i = 0; i < 800 && seen.get() == -1; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return seen.get();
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
		assertEquals(2, waitInWorker(cache, key, got));
		assertNotNull(got.get(0));
		assertSame(Looper.getMainLooper().getThread(), threads.get(0));
		// now cached: returned at once
		assertSame(got.get(0), cache.getRecommendIcon(info, callback));

		// an icon the server does not have: no callback, the waiter still returns
		RecommendItemInfo missing = item("icon999");
		final ArrayList<Bitmap> none = new ArrayList<Bitmap>();
		assertNull(cache.getRecommendIcon(missing, (k, bitmap) -> none.add(bitmap)));
		assertEquals(0, waitInWorker(cache, cache.createBitmapKey(missing, BitmapCache.RECOMMEND_ICON_TYPE), none));
		assertEquals(0, missing.iconLoadState);
	}

	/** A weather image is read from the drawables by its name. */
	@Test
	public void loadsWeatherImageByName() throws Exception {
		BitmapCache cache = BitmapCache.getInstance(RuntimeEnvironment.getApplication());
		final ArrayList<Bitmap> got = new ArrayList<Bitmap>();
		assertNull(cache.getBitmapFromResName("weather_sunny", (k, bitmap) -> got.add(bitmap)));
		assertEquals(1, waitInWorker(cache, cache.createBitmapKey("weather_sunny", BitmapCache.WEATHER_TYPE), got));
		assertNotNull(got.get(0));
	}

	/** A worker asking for a key while its callbacks run on the main thread waits until they end. */
	@Test
	public void asksWhileCallbacksRun() throws Exception {
		BitmapCache cache = BitmapCache.getInstance(RuntimeEnvironment.getApplication());
		String key = cache.createBitmapKey("weather_none", BitmapCache.WEATHER_TYPE);
		final ArrayList<Bitmap> got = new ArrayList<Bitmap>();
		Thread worker = new Thread(() -> cache.getBitmapFromResName("weather_none", (k, bitmap) -> got.add(bitmap)));
		assertNull(cache.getBitmapFromResName("weather_none", (k, bitmap) -> {
			got.add(bitmap);
			worker.start();
			try {
				worker.join(1000);
			} catch (InterruptedException e) {
			}
		}));
		waitInWorker(cache, key, got);
		worker.join(5000);
		assertEquals(2, waitInWorker(cache, key, got));
	}
}
