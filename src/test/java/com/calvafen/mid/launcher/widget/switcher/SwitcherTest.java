/*
 * Exercises the switcher widget and SwitcherHelper under Robolectric with native graphics. The
 * first test opens the switch panel from a launcher started by LauncherRun. It taps grid items by
 * their adapter item id and checks system state, started activities and the drawn icon colour. The
 * second test calls SwitcherHelper.toogleSwitcher and getSwitchState directly with numeric switch
 * ids to walk each switch's state cycle. The third shadows Camera.open to see that hasFlash
 * releases the camera it opened. Helpers look items up by item value rather than grid position,
 * and nextStarted drains the application's started-activity queue.
 */
package com.calvafen.mid.launcher.widget.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.TextView;

import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherRun;
import com.calvafen.mid.launcher.RuiWidget;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCache;
import com.dorletec.mid.launcher.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * NATIVE graphics mode makes Drawable.draw really paint pixels into the Bitmap, which icon relies
 * on to compare colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitcherTest {

	/** The centre colour of the state icon the grid shows for a switch. */
	private static int icon(GridView grid, String id) {
		// Matches on the adapter's item value, not on position, so the lookup holds whatever order
		// the panel lists switches in.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (id.equals(grid.getAdapter().getItem(i))) {
				// A null convertView asks the adapter for a view built from the switch's current
				// state rather than a reused one.
				TextView item = (TextView) grid.getAdapter().getView(i, null, grid);
				// Index 1 of getCompoundDrawables is the top drawable.
				Drawable top = item.getCompoundDrawables()[1];
				Bitmap b = Bitmap.createBitmap(top.getIntrinsicWidth(), top.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				top.setBounds(0, 0, b.getWidth(), b.getHeight());
				top.draw(new Canvas(b));
				// One centre pixel is enough here, because callers only compare it for inequality
				// between two states.
				return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			}
		}
		// Throwing keeps an absent switch from being read as some colour.
		throw new AssertionError("no switch " + id);
	}

	private static int position(GridView grid, String id) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (id.equals(grid.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	private static void tap(GridView grid, String id) {
		int p = position(grid, id);
		// Fires the grid's item click listener with p as both position and row id.
		grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
		// Advances the main-looper clock 10 ms so work the click posted runs before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	private static Intent nextStarted(Application app, String name) {
		Intent i;
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			// && binds before ||, so a match is an explicit component with that class name or an
			// intent whose action equals name; one helper thus serves activities and settings
			// actions.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(name) || name.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	/**
	 * The switcher opens its panel; wifi, torch (EmptyLight) and brightness (BrightActivity)
	 * switch and their icons follow; long-press opens the settings (toast when there are none); a
	 * system change refreshes the panel.
	 */
	@Test
	public void switchPanelTogglesAndShowsState() throws Exception {
		// One process has one application: the icon cache must not read switch states through the
		// application of an earlier test in this JVM.
		ReflectionHelpers.setStaticField(BitmapCache.class, "mBitmapCache", null);
		Launcher launcher = LauncherRun.start().get();
		Application app = RuntimeEnvironment.getApplication();
		// The built-in widget is added on screen 1 once the scroll has settled, and the newest
		// entry in RuiWidget.switcherWidgets is taken as that widget.
		launcher.getWorkspace().snapToScreen(1);
		LauncherRun.finishScroll(launcher.getWorkspace());
		LauncherRun.addBuiltInWidget(launcher, 1);
		SwitcherView switcher = RuiWidget.switcherWidgets.get(RuiWidget.switcherWidgets.size() - 1);
		switcher.findViewById(R.id.switcherIcon).performClick();
		assertTrue(launcher.folder.isFolderOpen());
		GridView grid = (GridView) launcher.folder.findViewById(R.id.switch_gridview_content);
		assertTrue(grid.getAdapter().getCount() >= 9);

		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The toggle is checked against the starting state, so the test holds whether wifi begins
		// on or off.
		boolean wasOn = wifi.isWifiEnabled();
		int before = icon(grid, "0");
		tap(grid, "0");
		assertEquals(!wasOn, wifi.isWifiEnabled());
		assertNotEquals("the wifi icon shows the new state", before, icon(grid, "0"));

		before = icon(grid, "9");
		tap(grid, "9");
		// The torch is carried out by EmptyLight: only after that activity is built from the
		// intent the tap started do isLightOn and state 1 hold.
		Robolectric.buildActivity(EmptyLight.class, nextStarted(app, EmptyLight.class.getName())).setup();
		assertTrue(EmptyLight.isLightOn());
		assertEquals(1, SwitcherHelper.getSwitchState(app, 9));
		assertNotEquals("the torch icon shows on", before, icon(grid, "9"));
		tap(grid, "9");
		Robolectric.buildActivity(EmptyLight.class, nextStarted(app, EmptyLight.class.getName())).setup();
		assertEquals(0, SwitcherHelper.getSwitchState(app, 9));

		// With automatic brightness set, a tap on "3" asks BrightActivity for level 20, which its
		// window gets as 20 / 255 ≈ 0.078.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		tap(grid, "3");
		Intent bright = nextStarted(app, BrightActivity.class.getName());
		assertEquals(20, bright.getIntExtra("brightness", 0));
		BrightActivity b = Robolectric.buildActivity(BrightActivity.class, bright).setup().get();
		assertEquals(20f / 255f, b.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(20, SwitcherHelper.getSwitchState(app, 3));

		int p = position(grid, "0");
		// The long-click listener is called directly with the item's view, and p as position and
		// id.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(p, null, grid), p, p);
		assertTrue(nextStarted(app, Settings.ACTION_WIFI_SETTINGS) != null);
		p = position(grid, "9");
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(p, null, grid), p, p);
		// Switch "9" has no settings screen, so its long press shows the no_detail_setting toast
		// instead.
		assertEquals(app.getString(R.string.no_detail_setting), ShadowToast.getTextOfLatestToast());

		Thread.sleep(1000); // the taps' own refreshes (a timer, 500 ms after each) have come
		// Idling after the sleep runs those timer refreshes now, so the observer registered below
		// does not count them.
		shadowOf(Looper.getMainLooper()).idle();
		final int[] changed = {0};
		// Counts each change notification the adapter sends from here on.
		grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0]++;
			}
		});
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// One ringer broadcast must give exactly one refresh.
		assertEquals("a system change refreshes the panel", 1, changed[0]);
	}

	/** Switch states: ringer and brightness cycles, rotation, screen-on with the saved timeout, bluetooth, sync, airplane, GPS. */
	@Test
	public void switchStateCycles() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starting from normal, each toggle of switch 5 steps the ringer normal → vibrate → silent
		// → normal.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		int[] ring = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
		for (int mode : ring) {
			SwitcherHelper.toogleSwitcher(app, 5);
			assertEquals(mode, SwitcherHelper.getSwitchState(app, 5));
		}

		// Manual mode at level 100, then successive toggles of switch 3 read back -1, 20, 120, 255
		// and -1 again, so the cycle wraps after 255.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
		int[] bright = {-1, 20, 120, 255, -1};
		for (int level : bright) {
			SwitcherHelper.toogleSwitcher(app, 3);
			assertEquals(level, SwitcherHelper.getSwitchState(app, 3));
		}

		int rotate = SwitcherHelper.getSwitchState(app, 2);
		SwitcherHelper.toogleSwitcher(app, 2);
		// These states are 0 or 1, so 1 - rotate is the flipped value.
		assertEquals(1 - rotate, SwitcherHelper.getSwitchState(app, 2));

		// The first toggle of switch 10 writes -1 to screen_off_timeout; the second puts back the
		// 30000 that was there, so the old value must be kept between the two calls.
		Settings.System.putInt(app.getContentResolver(), "screen_off_timeout", 30000);
		assertEquals(0, SwitcherHelper.getSwitchState(app, 10));
		SwitcherHelper.toogleSwitcher(app, 10);
		assertEquals(-1, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout"));
		SwitcherHelper.toogleSwitcher(app, 10);
		assertEquals("the saved timeout comes back", 30000,
				Settings.System.getInt(app.getContentResolver(), "screen_off_timeout"));

		int bt = SwitcherHelper.getSwitchState(app, 7);
		SwitcherHelper.toogleSwitcher(app, 7);
		assertEquals(1 - bt, SwitcherHelper.getSwitchState(app, 7));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With background data off, the sync toggle leaves the state unchanged and shows a toast;
		// it only flips once background data is back on.
		shadowOf(cm).setBackgroundDataSetting(false);
		int sync = SwitcherHelper.getSwitchState(app, 8);
		SwitcherHelper.toogleSwitcher(app, 8);
		assertEquals("no sync change without background data", sync, SwitcherHelper.getSwitchState(app, 8));
		assertTrue(ShadowToast.shownToastCount() > 0);
		shadowOf(cm).setBackgroundDataSetting(true);
		SwitcherHelper.toogleSwitcher(app, 8);
		assertEquals(1 - sync, SwitcherHelper.getSwitchState(app, 8));
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		// The airplane toggle is given an Activity, and the check is the airplane-settings intent
		// it starts.
		SwitcherHelper.toogleSwitcher(Robolectric.buildActivity(android.app.Activity.class).setup().get(), 1);
		assertTrue(nextStarted(app, Settings.ACTION_AIRPLANE_MODE_SETTINGS) != null);
		// Switch 6 likewise ends in a started location-settings intent.
		SwitcherHelper.toogleSwitcher(app, 6);
		assertTrue(nextStarted(app, Settings.ACTION_LOCATION_SOURCE_SETTINGS) != null);
		// Switch 9 has no settings action, which matches the toast on its long press.
		assertNull(SwitcherHelper.getSwitcherAction(9));
	}

	/** The camera hasFlash opens is released on a device without a flash feature too. */
	@Test
	@Config(shadows = OpenedCamera.class)
	public void hasFlashReleasesTheCamera() {
		// hasFlash returns false here, yet the camera OpenedCamera recorded must still be
		// released.
		assertFalse(SwitcherHelper.hasFlash(RuntimeEnvironment.getApplication()));
		assertTrue(shadowOf(OpenedCamera.last).isReleased());
	}

	@Implements(Camera.class)
	public static class OpenedCamera extends ShadowCamera {
		static Camera last;

		@Implementation
		protected static Camera open() {
			// Delegates to ShadowCamera.open and keeps the instance it returns.
			return last = ShadowCamera.open();
		}
	}
}
