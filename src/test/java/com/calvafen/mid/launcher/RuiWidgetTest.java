/*
 * Adds three built-in widgets through the launcher's add dialog. It checks that each view is in
 * its RuiWidget static list and that the weather widget has a ForecastProvider row. It then
 * destroys the launcher, starts another over the same data and checks that all three are bound
 * again. The second test fills RuiWidget.weatherWidgets by hand, configures only the second view's
 * row, and checks that updateAllWeather still reaches it. The lists are static and outlive a
 * launcher, so that test clears the weather list first.
 */
package com.calvafen.mid.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.calvafen.mid.launcher.widget.search.SearchWidgetView;
import com.calvafen.mid.launcher.widget.switcher.SwitcherView;
import com.calvafen.mid.launcher.widget.weather.ForecastProvider;
import com.calvafen.mid.launcher.widget.weather.WeatherView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RuiWidgetTest {

	/** The newest view of a built-in widget type on the current screen. */
	private static View widget(Launcher launcher, int type) {
		// Searches only the current screen; among several views of the given type the one with the
		// highest id wins, and null is returned when there is none.
		ViewGroup screen = (ViewGroup) launcher.getWorkspace().getChildAt(launcher.getWorkspace().getCurrentScreen());
		View found = null;
		for (int i = 0; i < screen.getChildCount(); i++) {
			View v = screen.getChildAt(i);
			if (v.getTag() instanceof CustomWidget && ((CustomWidget) v.getTag()).itemType == type
					&& (found == null || ((CustomWidget) v.getTag()).id > ((CustomWidget) found.getTag()).id)) {
				found = v;
			}
		}
		return found;
	}

	/** The add dialog's built-in widget list puts weather, switcher and search on the screen; they come back. */
	@Test
	public void addBuiltInWidgetsFromTheAddDialog() throws Exception {
		ActivityController<Launcher> c = LauncherRun.start();
		Launcher launcher = c.get();
		// Screen 1 is made current and its scroll run to the end, since each widget is expected on
		// the current screen, where widget() looks.
		launcher.getWorkspace().snapToScreen(1);
		LauncherRun.finishScroll(launcher.getWorkspace());
		// Each pair is a row of the built-in widget list and the item type widget() then looks
		// for; the checks below expect 1011 to be the WeatherView and 1001 the SearchWidgetView.
		int[][] rows = {{0, 1011}, {1, 1012}, {5, 1001}};
		for (int[] row : rows) {
			LauncherRun.addBuiltInWidget(launcher, row[0]);
			LauncherRun.settle();
			assertNotNull("widget " + row[1] + " on the current screen", widget(launcher, row[1]));
		}
		View weather = widget(launcher, 1011);
		assertTrue(weather instanceof WeatherView);
		assertTrue(RuiWidget.weatherWidgets.contains(weather));
		// For the switcher, the list holds the inner switcherContainer view, not the widget's own
		// view.
		assertTrue(RuiWidget.switcherWidgets.contains(widget(launcher, 1012).findViewById(com.dorletec.mid.launcher.R.id.switcherContainer)));
		assertTrue(RuiWidget.searchWidgets.contains((SearchWidgetView) widget(launcher, 1001)));
		long id = ((CustomWidget) weather.getTag()).id;
		Cursor row = launcher.getContentResolver().query(
				ContentUris.withAppendedId(ForecastProvider.WeatherWidgets.CONTENT_URI, id), null, null, null, null);
		assertEquals("the weather row is written", 1, row.getCount());
		row.close();

		// The first launcher is destroyed before the second is built. Its views are still read
		// below to collect the three ids that the second launcher must bind again.
		c.pause().stop().destroy();
		Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
		LauncherStart.settle();
		// After the restart the weather list holds a single view, the one bound again with the
		// same id.
		assertEquals(1, RuiWidget.weatherWidgets.size());
		assertEquals(id, RuiWidget.weatherWidgets.get(0).getWidgetId());
		java.util.Set<Long> ids = new java.util.HashSet<Long>();
		for (int[] r : rows) {
			ids.add(((CustomWidget) widget(launcher, r[1]).getTag()).id);
		}
		int found = 0;
		for (int s = 0; s < again.getWorkspace().getChildCount(); s++) {
			ViewGroup screen = (ViewGroup) again.getWorkspace().getChildAt(s);
			for (int i = 0; i < screen.getChildCount(); i++) {
				Object tag = screen.getChildAt(i).getTag();
				if (tag instanceof CustomWidget && ids.contains(((CustomWidget) tag).id)) {
					found++;
				}
			}
		}
		assertEquals("all three are bound again after a restart", 3, found);
	}

	/** A weather widget without a city does not stop the updates of the widgets after it. */
	@Test
	public void updateAllWeatherSkipsAnUnconfiguredWidget() throws Exception {
		// Shares LauncherRun's proxy server and starts it only if no earlier test did.
		if (LauncherRun.server == null) {
			LauncherRun.server = standin.StandInServer.start();
		}
		LauncherRun.server.useAsProxy();
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		RuiWidget.weatherWidgets.clear();
		// Views with ids 21 and 22 go in that order, so index 0 is the unconfigured widget and
		// index 1 the configured one.
		for (long id = 21; id <= 22; id++) {
			WeatherView v = (WeatherView) android.view.LayoutInflater.from(app).inflate(com.dorletec.mid.launcher.R.layout.widget_weather, null);
			CustomWidget w = new CustomWidget();
			w.id = id;
			v.setTag(w);
			RuiWidget.weatherWidgets.add(v);
		}
		// Row 21 is added with no city; row 22 is then updated with a place code, a city and
		// isConfigured 1.
		LauncherModel.addWeatherToDatabase(app, 21);
		android.content.ContentValues paris = new android.content.ContentValues();
		paris.put("palceCode", "go1001023");
		paris.put("city", "Paris");
		paris.put("isConfigured", 1);
		app.getContentResolver().update(ContentUris.withAppendedId(ForecastProvider.WeatherWidgets.CONTENT_URI, 22), paris, null, null);
		// The second view showing Paris shows that the unconfigured first widget did not stop the
		// pass; the first shows the city-not-set text instead.
		RuiWidget.updateAllWeather(app);
		android.widget.TextView second = (android.widget.TextView) RuiWidget.weatherWidgets.get(1).findViewById(com.dorletec.mid.launcher.R.id.city);
		assertEquals("Paris", second.getText().toString());
		android.widget.TextView first = (android.widget.TextView) RuiWidget.weatherWidgets.get(0).findViewById(com.dorletec.mid.launcher.R.id.city);
		assertEquals(app.getString(com.dorletec.mid.launcher.R.string.clockweather_city_not_set), first.getText().toString());
	}
}
