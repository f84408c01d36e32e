/*
 * Drives the weather widget's city chooser, forecast storage and auto-location under Robolectric.
 * Network work in ConfigActivity, ForecastService and GetLocationTask goes to the server
 * StandInServer starts, which useStandIn sets as proxy. Results come back on the main looper, and
 * await idles that looper until a condition holds. Widget state lives in ForecastProvider rows
 * keyed by widget id. row reads one back so tests can check what a choice or forecast update
 * saved. runStartedServices plays the queued ForecastService starts.
 */
package com.calvafen.mid.launcher.widget.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherRun;
import com.calvafen.mid.launcher.RuiWidget;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	/**
	 * Condition polled by await; the tests pass lambdas for it.
	 */
	interface Check {
		boolean ok();
	}

	/** Runs the main looper until the check holds (other threads post to it), at most ~10 s. */
	static void await(String what, Check check) throws InterruptedException {
		// 200 rounds with 50 ms sleeps bound the wait at about 10 s plus idle time.
		for (int i = 0; i < 200; i++) {
			// Idling first runs whatever other threads have posted before the check is made.
			shadowOf(Looper.getMainLooper()).idle();
			if (check.ok()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out: " + what);
	}

	/** Runs the ForecastService starts the program asked for, as the system would. */
	static void runStartedServices(Application app) {
		Intent i;
		// Drains every queued service start; starts of other services are consumed and skipped.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(ForecastService.class.getName())) {
				// Create, then one start command with flags 0 and start id 1, as the system would
				// deliver it.
				Robolectric.buildService(ForecastService.class, i).create().startCommand(0, 1);
			}
		}
	}

	static Uri widgetUri(long id) {
		return ContentUris.withAppendedId(ForecastProvider.WeatherWidgets.CONTENT_URI, id);
	}

	static ContentValues row(Uri uri) {
		// Reads only the first row of the result; null when the query returns no rows.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		ContentValues v = null;
		if (c.moveToFirst()) {
			v = new ContentValues();
			android.database.DatabaseUtils.cursorRowToContentValues(c, v);
		}
		c.close();
		return v;
	}

	static void useStandIn() throws Exception {
		// One server is kept in LauncherRun's static field and reused by every test that calls
		// this.
		if (LauncherRun.server == null) {
			LauncherRun.server = StandInServer.start();
		}
		// Runs on every call, not only when the server is first started.
		LauncherRun.server.useAsProxy();
	}

	/**
	 * The widget's city opens the chooser; an online search picks Rome, the forecast from the
	 * stand-in reaches the widget; auto-location picks the city of the device; the clock follows the time.
	 */
	@Test
	public void chooseCityShowsItsForecastAutoLocateAndClock() throws Exception {
		org.robolectric.android.controller.ActivityController<Launcher> c = LauncherRun.start();
		Launcher launcher = c.get();
		Application app = RuntimeEnvironment.getApplication();
		launcher.getWorkspace().snapToScreen(1);
		LauncherRun.finishScroll(launcher.getWorkspace());
		// Adds built-in widget 0 on screen 1; the newest entry in RuiWidget.weatherWidgets is
		// taken as that widget.
		LauncherRun.addBuiltInWidget(launcher, 0);
		final WeatherView view = RuiWidget.weatherWidgets.get(RuiWidget.weatherWidgets.size() - 1);
		final long id = view.getWidgetId();

		view.findViewById(R.id.city).performClick();
		Intent open = shadowOf(launcher).getNextStartedActivity();
		// Skips other started activities until the one for ConfigActivity.
		while (!open.getComponent().getClassName().equals(ConfigActivity.class.getName())) {
			open = shadowOf(launcher).getNextStartedActivity();
		}
		// A default of -2 makes a missing extra fail the check rather than match an id.
		assertEquals(id, open.getLongExtra(RuiWidget.WEATHER_ID, -2));
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, open).setup().get();
		((EditText) config.findViewById(R.id.queryCityText)).setText("ro");
		// Typing "ro" is enough for the online-search control to show.
		assertEquals(View.VISIBLE, config.findViewById(R.id.search_online).getVisibility());
		config.findViewById(R.id.search_online).performClick();
		final ListView list = (ListView) config.findViewById(R.id.cityList);
		// The online results arrive from another thread, so await idles until the list is visible
		// and filled.
		await("online search", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
		View rome = list.getAdapter().getView(0, null, list);
		assertEquals("Rome-Lazio-Italy", ((TextView) rome.findViewById(R.id.hotCityName)).getText().toString());
		list.performItemClick(rome, 0, 0);
		// Choosing a city finishes the chooser and writes the widget row with the place code in
		// "palceCode" and isConfigured 1.
		assertTrue(config.isFinishing());
		ContentValues saved = row(widgetUri(id));
		assertEquals("go1002276", saved.getAsString("palceCode"));
		assertEquals(1, (int) saved.getAsInteger("isConfigured"));

		// The choice queued a ForecastService start; running it fetches the forecast the widget
		// then shows.
		runStartedServices(app);
		final TextView city = (TextView) view.findViewById(R.id.city);
		final TextView temp = (TextView) view.findViewById(R.id.today_temperature);
		// Ready when the city reads Rome and today's temperature ends with the degree sign; the
		// fourth extra day then shows a range with '~'.
		await("forecast shown", () -> "Rome".contentEquals(city.getText()) && temp.getText().toString().endsWith("°"));
		assertTrue(((TextView) view.findViewById(R.id.more_temp4)).getText().toString().contains("~"));

		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(48.9);
		here.setLongitude(2.3);
		// Auto-location reads an enabled network provider whose last known location is 48.9, 2.3.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		c.pause().resume();
		ConfigActivity again = Robolectric.buildActivity(ConfigActivity.class, open).setup().get();
		again.findViewById(R.id.auto_location_txt).performClick();
		// Each round also runs newly queued ForecastService starts, since the located city only
		// shows after its forecast service has run.
		await("located", () -> {
			runStartedServices(app);
			return "Paris".contentEquals(city.getText());
		});

		TextView time = (TextView) view.findViewById(R.id.weather_time);
		// Blanking the time first shows that the broadcast, not an earlier update, wrote the HH:MM
		// text.
		time.setText("");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
	}

	/** Local search (Chinese locale): hot cities, name/pinyin match, no match offers online search, clear, tap saves. */
	@Test
	public void localCitySearchInChinese() throws Exception {
		Locale before = Locale.getDefault();
		// The default locale becomes CHINA for local search and is restored in finally so later
		// tests keep theirs.
		Locale.setDefault(Locale.CHINA);
		try {
			Intent open = new Intent(RuntimeEnvironment.getApplication(), ConfigActivity.class).putExtra(RuiWidget.WEATHER_ID, 77L);
			ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, open).setup().get();
			GridView hot = (GridView) config.findViewById(R.id.hotCityGrid);
			// Twelve hot cities show before any text is typed.
			assertEquals(12, hot.getAdapter().getCount());
			EditText query = (EditText) config.findViewById(R.id.queryCityText);
			ListView list = (ListView) config.findViewById(R.id.cityList);
			query.setText("bei");
			assertEquals(View.VISIBLE, list.getVisibility());
			// The pinyin prefix "bei" matches one city.
			assertEquals(1, list.getAdapter().getCount());
			View beijing = list.getAdapter().getView(0, null, list);
			assertEquals("北京", ((TextView) beijing.findViewById(R.id.radioText1)).getText().toString());
			query.setText("广东");
			// A province name matches its cities by prefix, two here.
			assertEquals("province prefix", 2, list.getAdapter().getCount());
			query.setText("o'x");
			// With no local match the list is hidden and online search is offered.
			assertEquals(View.GONE, list.getVisibility());
			assertEquals(View.VISIBLE, config.findViewById(R.id.search_online).getVisibility());
			// Clear empties the text and brings back the hot-city grid.
			config.findViewById(R.id.queryCityClear).performClick();
			assertEquals("", query.getText().toString());
			assertEquals(View.VISIBLE, config.findViewById(R.id.hot_city_container).getVisibility());
			View first = hot.getAdapter().getView(0, null, hot);
			hot.performItemClick(first, 0, 0);
			ContentValues saved = row(widgetUri(77));
			// The tapped hot city's PlaceInfo tag gives the code expected in widget 77's row.
			assertEquals(((PlaceInfo) first.getTag()).code, saved.getAsString("palceCode"));
			assertEquals("北京", saved.getAsString("city"));
		} finally {
			Locale.setDefault(before);
		}
	}

	/** Online search with no match shows the tip; the server's answer is parsed into place rows; clear brings back the world cities. */
	@Test
	public void onlineSearchWithoutMatchShowsTheTip() throws Exception {
		useStandIn();
		// Built with no intent, so no widget id is passed.
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		ListView list = (ListView) config.findViewById(R.id.cityList);
		// 27 world cities are listed before any search.
		assertEquals(27, list.getAdapter().getCount());
		((EditText) config.findViewById(R.id.queryCityText)).setText("zzq");
		config.findViewById(R.id.search_online).performClick();
		final View tip = config.findViewById(R.id.noCityText);
		// The tip shows after the online request returns, so await idles until it does.
		await("no-city tip", () -> tip.getVisibility() == View.VISIBLE);
		config.findViewById(R.id.queryCityClear).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(27, list.getAdapter().getCount());
		// After clear the world-city list returns, not the hot-city grid, and the tip is hidden.
		assertEquals(View.GONE, config.findViewById(R.id.hot_city_container).getVisibility());
		assertEquals(View.GONE, tip.getVisibility());
	}

	/** Forecast: four days stored and read back; an unknown code fails and keeps the row; unconfigured rows are left alone. */
	@Test
	public void forecastParseAndFailures() throws Exception {
		useStandIn();
		Application app = RuntimeEnvironment.getApplication();
		ContentValues v = new ContentValues();
		// Row 5 gets a place code, a city and isConfigured 1 before updateForecasts is asked to
		// fill it.
		v.put("palceCode", "go1001023");
		v.put("city", "Paris");
		v.put("isConfigured", 1);
		app.getContentResolver().update(widgetUri(5), v, null, null);
		WebServiceHelper.updateForecasts(app, widgetUri(5));
		WeatherWidgetInfo info = WebServiceHelper.getWidgetEntity(app, widgetUri(5));
		// Four days, each with low at most high and a condition that maps to a known icon.
		assertEquals(4, info.days.length);
		assertNotNull(info.condition);
		assertTrue(info.lastUpdateTime > 0);
		for (int i = 0; i < 4; i++) {
			assertTrue(info.days[i].low <= info.days[i].high);
			assertTrue(ForecastUtil.getConditionIcon(info.days[i].condition) != R.drawable.weather_unknown);
		}
		// The days run on from one another: the fourth date is the first plus three days.
		assertEquals(java.time.LocalDate.parse(info.days[0].date).plusDays(3).toString(), info.days[3].date);

		// v is reused for row 6 with an unknown code and lastUpdateTime -1; the update must throw
		// SourceParseException and leave -1 in place.
		v.put("palceCode", "go0000000");
		v.put("lastUpdateTime", -1);
		app.getContentResolver().update(widgetUri(6), v, null, null);
		try {
			WebServiceHelper.updateForecasts(app, widgetUri(6));
			fail("an unknown city code is a parse failure");
		} catch (WebServiceHelper.SourceParseException expected) {
		}
		assertEquals(-1L, (long) row(widgetUri(6)).getAsLong("lastUpdateTime"));

		ContentValues unset = new ContentValues();
		unset.put("_id", 7);
		unset.put("isConfigured", 0);
		// Row 7 is inserted with isConfigured 0; updateForecasts leaves it alone and
		// getWidgetEntity then returns null.
		app.getContentResolver().insert(ForecastProvider.WeatherWidgets.CONTENT_URI, unset);
		WebServiceHelper.updateForecasts(app, widgetUri(7));
		assertNull(WebServiceHelper.getWidgetEntity(app, widgetUri(7)));
	}

	/** Auto-location: the nearest city becomes the widget's city and the handler hears "refreshing". */
	@Test
	public void locationTaskSetsTheNearestCity() throws Exception {
		useStandIn();
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copies each message with Message.obtain, since the looper recycles the original
				// after handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		Location here = new Location("network");
		here.setLatitude(48.9);
		here.setLongitude(2.3);
		// run is called on this thread, so the task's work is done before the idle delivers its
		// messages.
		new GetLocationTask(RuntimeEnvironment.getApplication(), handler, here, 9).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Paris", row(widgetUri(9)).getAsString("city"));
		assertEquals(WeatherView.PROMPT_REFRESHING, got.get(0).what);
		// The first message is PROMPT_REFRESHING carrying widget id 9 as a Long object.
		assertEquals(9L, got.get(0).obj);
	}
}
