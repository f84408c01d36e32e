/*
 * Keeps static registries of the launcher's built-in desktop widgets (weather, switcher, cleaner,
 * search) and places new ones on the workspace. init must run first: it stores the Launcher that
 * the reset observer later uses, and registers the three receivers that unregisterReceiver
 * removes. addRuiWidget builds the widget info, finds a free cell, saves it to the database,
 * inflates its layout, and files the view in the matching list or map before adding it to the
 * current screen. Weather views also start location lookups, whose results return through
 * mLocationHandler and are sent to the view with the matching widget id.
 */
package com.calvafen.mid.launcher;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.calvafen.mid.launcher.theme.ThemeXmlParse;
import com.calvafen.mid.launcher.widget.recentapps.RecentAppsShortcut;
import com.calvafen.mid.launcher.widget.recenttask.RecentTaskShortcut;
import com.calvafen.mid.launcher.widget.search.SearchWidgetView;
import com.calvafen.mid.launcher.widget.switcher.SwitcherReceiver;
import com.calvafen.mid.launcher.widget.switcher.SwitcherView;
import com.calvafen.mid.launcher.widget.taskcleaner.CleanerReceiver;
import com.calvafen.mid.launcher.widget.taskcleaner.CleanerShortcut;
import com.calvafen.mid.launcher.widget.taskcleaner.CleanerStateService;
import com.calvafen.mid.launcher.widget.weather.ConfigActivity;
import com.calvafen.mid.launcher.widget.weather.ForecastProvider;
import com.calvafen.mid.launcher.widget.weather.ForecastService;
import com.calvafen.mid.launcher.widget.weather.GetLocationTask;
import com.calvafen.mid.launcher.widget.weather.WeatherUpdateReceiver;
import com.calvafen.mid.launcher.widget.weather.WeatherView;
import com.calvafen.mid.launcher.widget.weather.WeatherWidgetInfo;
import com.calvafen.mid.launcher.widget.weather.WebServiceHelper;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RuiWidget {
	/**
	 * These three receivers stay null until init assigns them.
	 */
	private static BroadcastReceiver mWeatherReceiver;
	private static BroadcastReceiver mSwitcherReceiver;
	private static BroadcastReceiver mCleanerReceiver;
	/**
	 * Keys are CLEAN_ID followed by the widget id, for example "cleanID=7".
	 */
	public static HashMap<String, CleanerShortcut> CleanerShortcutWidgetsId = new HashMap<String, CleanerShortcut>();
	public static List<WeatherView> weatherWidgets = new ArrayList<WeatherView>();
	public static ArrayList<SwitcherView> switcherWidgets = new ArrayList<SwitcherView>();
	/**
	 * Keys are SWITCH_ID followed by the widget id. The same view is also kept in switcherWidgets
	 * for lookup by toString().
	 */
	public static HashMap<String, SwitcherView> switcherWidgetsId = new HashMap<String, SwitcherView>();
	public static ArrayList<SearchWidgetView> searchWidgets = new ArrayList<SearchWidgetView>();
	/**
	 * Created when the class loads. Its Handler binds to the Looper of the thread that loads the
	 * class, so onChange runs on that thread.
	 */
	private static ContentObserver mWidgetObserver = new AppWidgetResetObserver();
	private static Launcher mLauncher;
	public static final String CLEAN_ID = "cleanID=";
	public static final String SWITCH_ID = "switchID=";
	/**
	 * Intent extra key that carries the weather widget id to ConfigActivity.
	 */
	public static final String WEATHER_ID = "weatherID";
	private static String TAG = RuiWidget.class.getSimpleName();

	public static void init(Launcher launcher) {
		mLauncher = launcher;
		mWeatherReceiver = WeatherUpdateReceiver.registerWeatherReceive(launcher);
		mSwitcherReceiver = SwitcherReceiver.registerSwitcherReceiver(launcher);
		mCleanerReceiver = CleanerReceiver.registerCleanerReciver(launcher);
		registerContentObservers();

	}

	/**
	 * If any call throws IllegalArgumentException, the exception is printed and the method ends,
	 * so the calls after it do not run.
	 */
	public static void unregisterReceiver(Launcher launcher) {
		try {
			launcher.unregisterReceiver(mWeatherReceiver);
			launcher.unregisterReceiver(mSwitcherReceiver);
			launcher.unregisterReceiver(mCleanerReceiver);
			launcher.getContentResolver().unregisterContentObserver(
					mWidgetObserver);
		} catch (IllegalArgumentException e) { // 当注册的receiver没创建就会传递异常
			e.printStackTrace();
		}
	}

	private static class AppWidgetResetObserver extends ContentObserver {
		public AppWidgetResetObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			onAppWidgetReset();
		}
	}

	/**
	 * Restarts listening on the launcher's app widget host. It reads mLocationHandler's sibling
	 * field mLauncher, so it depends on init having run.
	 */
	private static void onAppWidgetReset() {
		mLauncher.getAppWidgetHost().startListening();
	}

	private static void registerContentObservers() {
		ContentResolver resolver = mLauncher.getContentResolver();
		// Passing true also reports changes to URIs below the reset URI.
		resolver.registerContentObserver(
				LauncherProvider.CONTENT_APPWIDGET_RESET_URI, true,
				mWidgetObserver);
	}

	/**
	 * An unknown type leaves ruiWidget null, and nothing happens. If findSlot finds no free area
	 * of spanX by spanY cells, nothing is saved or shown. Otherwise xy holds the chosen column and
	 * row, which are used for both the database row and the placement.
	 */
	static void addRuiWidget(int type, Launcher launcher) {
		CustomWidget ruiWidget = null;
		switch (type) {
		case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SEARCH: // search
			ruiWidget = CustomWidget.makeSearchWidget(launcher);
			break;
		case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_WEATHER: // clock and weather
			ruiWidget = CustomWidget.makeWeatherWidget();
			break;
		case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SWITHCER: // switcher
			ruiWidget = CustomWidget.makeSwitcherWidget();
			break;
		case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_CLEANER: // task cleaner
			ruiWidget = CustomWidget.makeCleanerWidget();
			break;
		case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_RECENTTASK: // recent tasks
			ruiWidget = CustomWidget.makeRecentTaskWidget();
			break;
		case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_RECENTAPPS: // recent apps
			ruiWidget = CustomWidget.makeRecentAppsWidget();
			break;
		default:
			break;
		}

		if (ruiWidget != null) {
			final CellLayout.CellInfo cellInfo = launcher.mAddItemCellInfo;
			final int[] xy = launcher.mCellCoordinates;
			final int spanX = ruiWidget.spanX;
			final int spanY = ruiWidget.spanY;

			if (launcher.findSlot(cellInfo, xy, spanX, spanY)) {
				launcher.mDesktopItems.add(ruiWidget);
				// The row is stored on the current screen at xy[0], xy[1]. ruiWidget.id is read
				// only after this call, for the registry keys below.
				LauncherModel.addItemToDatabase(launcher, ruiWidget,
						LauncherSettings.Favorites.CONTAINER_DESKTOP,
						launcher.mWorkspace.getCurrentScreen(), xy[0], xy[1],
						false);

				final View view = launcher.mInflater.inflate(
						ruiWidget.layoutResource, null);
				// The tag lets findWeatherById and updateAllWeather read the CustomWidget, and its
				// id, back from the view.
				view.setTag(ruiWidget);

				if (type == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_CLEANER) {
				
					CleanerShortcut cleaner = (CleanerShortcut) view
							.findViewById(R.id.desktop_cleaner_view);
					// A theme-supplied icon takes priority. Without one, the bundled drawable is
					// used.
					Drawable cDrawable = ThemeXmlParse.getInstance()
							.getWidget_cleaner_icon();
					if (cDrawable != null) {
						cleaner.setViewDrawable(cDrawable);
					} else
						cleaner.setIconResouce(R.drawable.cleaner_bg);
					
					RuiWidget.addCleaner(CLEAN_ID + ruiWidget.id, cleaner);
					launcher.mWorkspace.addInCurrentScreen(view, xy[0], xy[1],
							spanX, spanY);
				} else if (type == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_RECENTTASK) {
					RecentTaskShortcut recentTask = (RecentTaskShortcut) view
							.findViewById(R.id.desktop_recenttask_view);
					Drawable cDrawable = ThemeXmlParse.getInstance()
							.getWidget_recenttask_icon();
					if (cDrawable != null) {
						recentTask.setDrawable(cDrawable);
					} else
						recentTask.setIconResouce(R.drawable.widget_recenttask_icon);
					launcher.mWorkspace.addInCurrentScreen(view, xy[0], xy[1],
							spanX, spanY);
				} else if (type == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SWITHCER) {
					SwitcherView container = (SwitcherView) view
							.findViewById(R.id.switcherContainer);
					container.setIconResouce(R.drawable.widget_switcher_icon);
					// The switcher is registered twice: under its id key, and in the list that
					// findSwitcherViewByString scans.
					RuiWidget.addSwither(SWITCH_ID + ruiWidget.id, container);
					RuiWidget.addSwither(container);
					launcher.mWorkspace.addInCurrentScreen(view, xy[0], xy[1],
							spanX, spanY);
				} else if (type == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_WEATHER) {
					LauncherModel.addWeatherToDatabase(launcher, ruiWidget.id);
					WeatherView weatherCell = (WeatherView) view
							.findViewById(R.id.widget_weather);
					weatherCell.setLauncher(launcher);
					RuiWidget.addWeather(weatherCell, ruiWidget.id);
					launcher.mWorkspace.addInCurrentScreen(view, xy[0], xy[1],
							spanX, spanY);
					// The lookup starts only after addWeather has listed the view, because the
					// handler finds the target view by id in weatherWidgets.
					RuiWidget.startGetLocationTask(launcher, weatherCell,
							ruiWidget.id);
				} else if (type == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_RECENTAPPS) {
					RecentAppsShortcut recentApps = (RecentAppsShortcut) view
							.findViewById(R.id.desktop_recentapps_view);
					Drawable cDrawable = ThemeXmlParse.getInstance()
							.getWidget_recentapps_icon();
					if (cDrawable != null) {
						recentApps.setDrawable(cDrawable);
					} else
						recentApps.setIconResouce(R.drawable.widget_recentapps_icon);
					recentApps.setDragController(launcher.mDragController);
					launcher.mWorkspace.addInCurrentScreen(view, xy[0], xy[1],
							spanX, spanY);
				} else if (type == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SEARCH) {
					// In the search layout the root view is the widget itself, so no findViewById
					// is needed.
					SearchWidgetView search = (SearchWidgetView) view;
					addSearchWidget(search);
					launcher.mWorkspace.addInCurrentScreen(view, xy[0], xy[1],
							spanX, spanY);
				}

			}
		}
	}
	/**
	 * Each key maps to at most one view, and the latest call wins.
	 */
	public static void addCleaner(String string, CleanerShortcut cleanerShortcut) {
		CleanerShortcutWidgetsId.remove(string);
		CleanerShortcutWidgetsId.put(string, cleanerShortcut);
	}

	public static void startCleanerStateServices(Context context) {
		Intent intent = new Intent();
		intent.setClass(context,CleanerStateService.class);
		context.startService(intent);
	}

	public static void addSwither(String string, SwitcherView switcher) {
		switcherWidgetsId.remove(string);
		switcherWidgetsId.put(string, switcher);
	}

	/**
	 * Adds the view only if it is not already listed, so repeated calls do not create duplicates.
	 */
	public static void addSwither(SwitcherView switcher) {
		if (!switcherWidgets.contains(switcher))
			switcherWidgets.add(switcher);
	}

	/**
	 * Scans linearly and returns the first non-null view whose toString() equals the argument.
	 * Returns null if none matches or the list is empty.
	 */
	public static SwitcherView findSwitcherViewByString(String string) {
		Iterator<SwitcherView> iterator = switcherWidgets.iterator();
		while (iterator.hasNext()) {
			SwitcherView sw = iterator.next();
			if (sw != null && sw.toString().equals(string)) {
				return sw;
			}
		}
		return null;
	}

	/**
	 * Besides listing the view, this registers the id with ForecastService and refreshes the time
	 * on every weather view.
	 */
	static void addWeather(WeatherView weatherView, long id) {
		if (!weatherWidgets.contains(weatherView))
			weatherWidgets.add(weatherView);
		ForecastService.registerWidgetID(id);
		updateAllWeatherTime();
	}

	/**
	 * If no view has this id, findWeatherById returns null and remove(null) leaves the list
	 * unchanged.
	 */
	public static void removeWeather(long id) {
		ForecastService.removeWidgetID(id);
		WeatherView wv = findWeatherById(id);
		weatherWidgets.remove(wv);
	}

	/**
	 * Null entries are skipped. Every other entry must carry a CustomWidget tag, because the tag
	 * is cast and its id compared. The first match wins.
	 */
	public static WeatherView findWeatherById(long id) {
		WeatherView view = null;
		for (WeatherView wv : weatherWidgets) {
			if (wv == null)
				continue;

			CustomWidget rw = (CustomWidget) wv.getTag();
			if (rw.id == id) {
				view = wv;
				break;
			}
		}
		return view;
	}

	public static void updateAllWeatherTime() {
		for (WeatherView wv : weatherWidgets)
			wv.updateTime();
	}

	/**
	 * Each widget id is appended to the provider URI (id 5 gives CONTENT_URI/5). Forecasts are
	 * fetched for that URI, and the stored entity is read back and shown.
	 */
	public static void updateAllWeather(Context context) {
		for (WeatherView wv : weatherWidgets) {
			if (wv == null)
				continue;

			CustomWidget wiget = (CustomWidget) wv.getTag();
			Uri uri = ContentUris.withAppendedId(ForecastProvider.WeatherWidgets.CONTENT_URI, wiget.id);
			try {
				WebServiceHelper.updateForecasts(context, uri);
			} catch (WebServiceHelper.SourceParseException e) {
				e.printStackTrace();
			}
			WeatherWidgetInfo entity = WebServiceHelper.getWidgetEntity(
					context, uri);
			// A widget without a city has no entity; it is skipped and the others are still updated.
			if (entity == null)
				continue;
			wv.updateWeather(entity);
		}

	}

	public static void startCityConfigActivity(Launcher launcher, long id) {
		Intent it = new Intent();
		it.putExtra(WEATHER_ID, id);
		it.setClass(launcher, ConfigActivity.class);
		launcher.startActivity(it);
	}

	/**
	 * The id is queued with ForecastService before the service is started.
	 */
	static void refreshWeather(Launcher launcher, long id) {
		ForecastService.requestUpdate(id);
		Intent i = new Intent(launcher, ForecastService.class);
		launcher.startService(i);
	}

	public static void startTimeAndWeatherServices(Launcher launcher) {
		// The action string asks ForecastService to update all widgets, not a single id.
		Intent startServiceIntent = new Intent("com.calvafen.weather.UPDATE_ALL");
		startServiceIntent.setClass(launcher, ForecastService.class);
		launcher.startService(startServiceIntent);
	}

	// 定位服务
	public static LocationManager locationManager;
	/**
	 * Stays null until updateOnResume finds an enabled provider. While it is null, weather widgets
	 * show the no-location prompt.
	 */
	private static String bestProvider;
	/**
	 * msg.what is the prompt code passed to WeatherView.prompt, and msg.obj carries the widget id
	 * as a Long. Without obj the id is -1, which reaches a view only if one has that id.
	 */
	private static Handler mLocationHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			long id = -1;
			if (msg.obj != null)
				id = (Long) msg.obj;
			WeatherView view = findWeatherById(id);
			if (view != null)
				view.prompt(msg.what);
		};
	};

	/**
	 * There are three outcomes: no provider gives the no-location prompt, no last known fix gives
	 * the same prompt, and a fix starts GetLocationTask.
	 */
	public static void startGetLocationTask(Context context,
			WeatherView weatherCell, long id) {
		if (bestProvider == null)
			weatherCell.prompt(WeatherView.PROMPT_NO_LOCATION);
		else {
			Location location = locationManager.getLastKnownLocation(bestProvider);
			if (location != null) {
				// The task runs on its own thread and reports back through mLocationHandler, so
				// the view's prompt call happens on the handler's thread.
				new Thread(new GetLocationTask(context, mLocationHandler,
						location, id)).start();
			}else
				weatherCell.prompt(WeatherView.PROMPT_NO_LOCATION);

		}
	}

	/**
	 * Every callback only logs. The location used for weather is read through getLastKnownLocation
	 * in startGetLocationTask.
	 */
	static LocationListener listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			Log.i("LocationListener", "onLocationChanged:" + location.toString());

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i("LocationListener", "onStatusChanged");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.i("LocationListener", "onProviderEnabled");
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.i("LocationListener", "onProviderDisabled");

		}

	};

	/**
	 * Chooses the best enabled provider (true means enabled only) for coarse, low-power use. It
	 * then asks for updates no more often than 60000 ms (60 s) and 10000 m (10 km) of movement.
	 */
	static void updateOnResume() {
		Log.v(TAG, "==>updateOnResume");
		Criteria baseCriteria = new Criteria();
		baseCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
		baseCriteria.setAltitudeRequired(false);
		baseCriteria.setBearingRequired(false);
		baseCriteria.setCostAllowed(true);
		baseCriteria.setPowerRequirement(Criteria.POWER_LOW);
		bestProvider = locationManager
				.getBestProvider(baseCriteria, true);
		Log.v(TAG, " bestProvider=" + bestProvider);

		if (bestProvider != null)
			locationManager.requestLocationUpdates(
					bestProvider, 60000L, 10000f, listener);
	}

	static void addSearchWidget(SearchWidgetView searchWidgetView) {
		if (!searchWidgets.contains(searchWidgetView))
			searchWidgets.add(searchWidgetView);

	}

	public static void removeSearchWidget(SearchWidgetView searchWidgetView) {
		searchWidgets.remove(searchWidgetView);
	}

	/**
	 * Hides the pop-up of each registered search widget, skipping null entries.
	 */
	public static void hideSearchPopUpWindow() {
		int size = searchWidgets.size();
		for (int i = 0; i < size; i++) {

		
			SearchWidgetView view = searchWidgets.get(i);
			if (view != null)
				view.hidePopUpWindow();
		}
	}
}
