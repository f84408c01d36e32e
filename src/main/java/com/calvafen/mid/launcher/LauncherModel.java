/*
 * Holds the all-apps list and loads the desktop for a Callbacks object kept by weak reference.
 * Database reads, package queries and classifieds writes run on one shared worker thread, while
 * every change to the all-apps list and every Callbacks call is posted to the main thread. Each
 * result is delivered only if the callbacks are still the ones captured when the work began.
 * startLoader runs a LoaderTask that binds the desktop in a fixed order, then the sorted app list
 * and the theme; package broadcasts and the classify results go through the same worker-then-main
 * path.
 */
package com.calvafen.mid.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.calvafen.launcher.common.RContentHelper;
import com.calvafen.launcher.common.RLauncherSettings;
import com.calvafen.launcher.common.services.ClassifiedInfo;
import com.calvafen.launcher.common.utils.RUtilities;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCache;
import com.calvafen.mid.launcher.downloadapps.DownLoadAppsInfo;
import com.calvafen.mid.launcher.downloadapps.SessionApps;
import com.calvafen.mid.launcher.standard.AllAppsList;
import com.calvafen.mid.launcher.theme.ThemePackageObserverable;
import com.calvafen.mid.launcher.theme.ThemeXmlParse;
import com.calvafen.mid.launcher.widget.weather.ForecastProvider;
import com.dorletec.mid.launcher.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the desktop items and the all-apps list in memory. The loader reads the database and the
 * package manager on a worker thread and hands the results to the Callbacks on the main thread;
 * package broadcasts update the all-apps list the same way.
 */
public class LauncherModel extends BroadcastReceiver {
	static final boolean DEBUG_LOADERS = false;
	static final String TAG = "Launcher.Model";

	/** Items bound per post. */
	private static final int ITEMS_CHUNK = 6;

	/**
	 * One thread serves all models, and its handler runs posted tasks one at a time, so a new
	 * LoaderTask starts only after the previous one returns.
	 */
	private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
	static {
		sWorkerThread.start();
	}
	private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

	private final LauncherApplication mApp;
	private final Object mLock = new Object();
	/**
	 * Posts run in the order made, which keeps the binding sequence of a load intact.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LoaderTask mLoaderTask;
	private final BitmapCache mBitmapCache;
	private final AllAppsList mAllAppsList = new AllAppsList();
	/**
	 * Weak, so the model does not keep a closed launcher alive; a cleared reference stops loads
	 * from starting and drops results.
	 */
	private WeakReference<Callbacks> mCallbacks;
	private SessionApps mSessionApps;

	/**
	 * Static and volatile because APP_CATEGORY_COMPARATOR reads them on whatever thread sorts.
	 */
	private static volatile boolean sSortByCategory = false;
	private static volatile Comparator<IconItemInfo> sComparatorManager;

	public interface Callbacks {
		public boolean setLoadOnResume();

		public int getCurrentWorkspaceScreen();

		public void startBinding();

		public void bindItems(ArrayList<ItemInfo> shortcuts, int start, int end);

		public void bindFolders(HashMap<Long, FolderInfo> folders);

		public void finishBindingItems();

		public void bindAppWidget(LauncherAppWidgetInfo info);

		public void bindAllApplications(ArrayList<AppInfo> apps, boolean isClassified);

		public void bindAppsAdded(ArrayList<AppInfo> apps);

		public void bindAppsUpdated(ArrayList<AppInfo> apps);

		public void bindAppsRemoved(ArrayList<AppInfo> apps, boolean permanent);

		public boolean isAllAppsVisible();

		public void bindDockItems(ArrayList<ItemInfo> dockitems);

		public void bindClassifiedsAdded(List<AppInfo> apps);

		public void bindMainHomeCapacity();

		public void bindTheme(String packageName);
	}

	LauncherModel(LauncherApplication app, BitmapCache bitmapCache) {
		mApp = app;
		mBitmapCache = bitmapCache;
		// The saved "whichSort" preference picks the secondary order: 1 gives category then title,
		// any other value title only.
		sComparatorManager = UtiliesDimension.getsPreferences(app).getInt("whichSort", 0) == 1
				? APP_SUB_GAYTEGORY_COMPARATOR : APP_NAME_COMPARATOR;
	}

	// ---------------------------------------------------------------- comparators

	/**
	 * The title, by the rules of the current locale.
	 */
	public static final Comparator<IconItemInfo> APP_NAME_COMPARATOR = new Comparator<IconItemInfo>() {
		// Created once when the class loads, so it follows the locale in force at that moment.
		private final Collator sCollator = Collator.getInstance();

		public int compare(IconItemInfo a, IconItemInfo b) {
			// A null title compares as the empty string.
			String ta = a.title == null ? "" : a.title.toString();
			String tb = b.title == null ? "" : b.title.toString();
			int result = sCollator.compare(ta, tb);
			// Equal titles fall back to the component, so two different apps do not compare as
			// equal.
			if (result == 0) {
				result = compareComponents(a, b);
			}
			return result;
		}
	};

	/**
	 * The category code, then the title.
	 */
	public static final Comparator<IconItemInfo> APP_SUB_GAYTEGORY_COMPARATOR = new Comparator<IconItemInfo>() {
		public int compare(IconItemInfo a, IconItemInfo b) {
			if (a.category != b.category) {
				// Lower category codes come first.
				return a.category < b.category ? -1 : 1;
			}
			return APP_NAME_COMPARATOR.compare(a, b);
		}
	};

	/**
	 * While the apps are shown by category: the place of the app's category among the shown
	 * categories; then the order chosen with setComparatorManager.
	 */
	public static final Comparator<IconItemInfo> APP_CATEGORY_COMPARATOR = new Comparator<IconItemInfo>() {
		public int compare(IconItemInfo a, IconItemInfo b) {
			// The category order applies only while sorting by category; otherwise only the chosen
			// secondary order decides.
			if (sSortByCategory) {
				int pa = categoryPosition(a.category);
				int pb = categoryPosition(b.category);
				if (pa != pb) {
					return pa < pb ? -1 : 1;
				}
			}
			return sComparatorManager.compare(a, b);
		}
	};

	private static int compareComponents(IconItemInfo a, IconItemInfo b) {
		if (a.componentName == null || b.componentName == null) {
			// A null component sorts before any set one, and two nulls are equal.
			return a.componentName == null ? (b.componentName == null ? 0 : -1) : 1;
		}
		return a.componentName.flattenToString().compareTo(b.componentName.flattenToString());
	}

	private static int categoryPosition(int category) {
		// Positions count through the app categories, then the user categories after them, and
		// zero entries never match: with five app entries and three user entries, a match at user
		// index 1 gives 6 and no match gives 8, so the app sorts last.
		int sub = AllAppCategoryManager.getSubCategory(category);
		int[] apps = AllAppCategoryManager.DISPLAY_APP_CATEGORYS;
		for (int i = 0; i < apps.length; i++) {
			if (apps[i] != 0 && apps[i] == sub) {
				return i;
			}
		}
		int[] users = AllAppCategoryManager.DISPLAY_USER_CATEGORYS;
		for (int i = 0; i < users.length; i++) {
			if (users[i] != 0 && users[i] == sub) {
				return apps.length + i;
			}
		}
		return apps.length + users.length;
	}

	public static void setComparatorManager(Comparator<IconItemInfo> comparator) {
		sComparatorManager = comparator;
	}

	public static void setSortByCategory(boolean byCategory) {
		sSortByCategory = byCategory;
	}

	/**
	 * Dock items by their position.
	 */
	public static Comparator<ItemInfo> getItemCellXComperator() {
		return new Comparator<ItemInfo>() {
			public int compare(ItemInfo a, ItemInfo b) {
				// Ascending cellX; equal positions compare as equal.
				return a.cellX < b.cellX ? -1 : (a.cellX == b.cellX ? 0 : 1);
			}
		};
	}

	// ---------------------------------------------------------------- database helpers

	/**
	 * Adds an item to the database at the given place, or moves it there when it is stored already.
	 */
	public static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container, int screen,
			int cellX, int cellY) {
		// An id of -1 means no row exists, so one is inserted and its id taken; any other id
		// updates the existing row.
		if (item.id == -1) {
			addItemToDatabase(context, item, container, screen, cellX, cellY, false);
		} else {
			moveItemInDatabase(context, item, container, screen, cellX, cellY);
		}
	}

	static void moveItemInDatabase(Context context, ItemInfo item, long container, int screen, int cellX,
			int cellY) {
		// Only the place is written; spans and other columns keep their stored values.
		updatePlaceInDatabase(context, item, container, screen, cellX, cellY, new ContentValues());
	}

	/**
	 * Writes the item's new place and size.
	 */
	public static void resizeItemInDatabase(Context context, ItemInfo item, long container, int screen, int cellX,
			int cellY, int spanX, int spanY) {
		// The spans change in memory before the write so the item and its row agree.
		item.spanX = spanX;
		item.spanY = spanY;
		final ContentValues values = new ContentValues();
		values.put(LauncherSettings.Favorites.SPANX, item.spanX);
		values.put(LauncherSettings.Favorites.SPANY, item.spanY);
		updatePlaceInDatabase(context, item, container, screen, cellX, cellY, values);
	}

	/**
	 * Gives the item its new place and writes the place, with the other values given, to the
	 * item's row.
	 */
	private static void updatePlaceInDatabase(Context context, ItemInfo item, long container, int screen,
			int cellX, int cellY, ContentValues values) {
		// The item is changed in memory first, and stays changed even if the update touches no
		// row.
		item.container = container;
		item.screen = screen;
		item.cellX = cellX;
		item.cellY = cellY;
		values.put(LauncherSettings.Favorites.CONTAINER, item.container);
		values.put(LauncherSettings.Favorites.CELLX, item.cellX);
		values.put(LauncherSettings.Favorites.CELLY, item.cellY);
		values.put(LauncherSettings.Favorites.SCREEN, item.screen);
		context.getContentResolver().update(LauncherSettings.Favorites.getContentUri(item.id, false), values, null,
				null);
	}

	/**
	 * Adds the item to the database at the given place; the item takes the id of its new row.
	 */
	public static void addItemToDatabase(Context context, ItemInfo item, long container, int screen, int cellX,
			int cellY, boolean notify) {
		item.container = container;
		item.screen = screen;
		item.cellX = cellX;
		item.cellY = cellY;
		final ContentValues values = new ContentValues();
		// A subclass adds its own columns here, such as a widget's appWidgetId.
		item.onAddToDatabase(values);
		Uri result = context.getContentResolver().insert(
				notify ? LauncherSettings.Favorites.CONTENT_URI : LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
				values);
		if (result != null) {
			// The new id is the second path segment of the returned URI, so one ending in a table
			// segment then 42 gives 42; a null result leaves the item's id as it was.
			item.id = Long.parseLong(result.getPathSegments().get(1));
		}
	}

	/**
	 * Writes all the item's values to its row.
	 */
	public static void updateItemInDatabase(Context context, ItemInfo item) {
		final ContentValues values = new ContentValues();
		// Every column onAddToDatabase writes is sent, not just the place.
		item.onAddToDatabase(values);
		context.getContentResolver().update(LauncherSettings.Favorites.getContentUri(item.id, false), values, null,
				null);
	}

	/**
	 * Removes the item's row; a folder takes its contents with it.
	 */
	public static void deleteItemFromDatabase(Context context, ItemInfo item) {
		final ContentResolver cr = context.getContentResolver();
		cr.delete(LauncherSettings.Favorites.getContentUri(item.id, false), null, null);
		// A folder's contents are the rows whose container is its id; they are removed too,
		// without notification.
		if (item instanceof UserFolderInfo) {
			cr.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, LauncherSettings.Favorites.CONTAINER
					+ "=?", new String[] { String.valueOf(item.id) });
		}
	}

	/**
	 * Moves the desktop items of screen oldScreen to screen newScreen.
	 */
	public static void updateWorkspace(Context context, int oldScreen, int newScreen) {
		final ContentValues values = new ContentValues();
		values.put(LauncherSettings.Favorites.SCREEN, newScreen);
		// Only desktop rows move; dock items and folder contents keep their screen value.
		context.getContentResolver().update(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values,
				LauncherSettings.Favorites.SCREEN + "=? AND " + LauncherSettings.Favorites.CONTAINER + "=?",
				new String[] { String.valueOf(oldScreen), String.valueOf(LauncherSettings.Favorites.CONTAINER_DESKTOP) });
	}

	/**
	 * Removes the desktop items of the screen, with the contents of its folders.
	 */
	public static void deleteWorkspace(Context context, int screen) {
		final ContentResolver cr = context.getContentResolver();
		final String where = LauncherSettings.Favorites.SCREEN + "=? AND " + LauncherSettings.Favorites.CONTAINER
				+ "=?";
		final String[] args = new String[] { String.valueOf(screen),
				String.valueOf(LauncherSettings.Favorites.CONTAINER_DESKTOP) };
		// Folder ids on the screen are read first, since the last step deletes the folder rows and
		// their contents could no longer be found.
		Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
				new String[] { LauncherSettings.BaseLauncherColumns._ID }, where + " AND "
						+ LauncherSettings.BaseLauncherColumns.ITEM_TYPE + "=?", new String[] { args[0], args[1],
						String.valueOf(LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER) }, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					cr.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
							LauncherSettings.Favorites.CONTAINER + "=?", new String[] { String.valueOf(c.getLong(0)) });
				}
			} finally {
				c.close();
			}
		}
		// Then the screen's own desktop rows go, folders among them.
		cr.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, where, args);
	}

	/**
	 * Adds the row of a new weather widget, not configured yet.
	 */
	public static void addWeatherToDatabase(Context context, long widgetId) {
		ContentValues values = new ContentValues();
		values.put(ForecastProvider.WeatherWidgets._ID, widgetId);
		// 0 marks the widget row as not configured yet.
		values.put(ForecastProvider.WeatherWidgets.IS_CONFIGURED, 0);
		context.getContentResolver().insert(ForecastProvider.WeatherWidgets.CONTENT_URI, values);
	}

	// ---------------------------------------------------------------- model

	public void initialize(Callbacks callbacks) {
		synchronized (mLock) {
			mCallbacks = new WeakReference<Callbacks>(callbacks);
		}
	}

	public AllAppsList getAllAppsList() {
		return mAllAppsList;
	}

	public void setSessionApps(SessionApps sessionApps) {
		mSessionApps = sessionApps;
	}

	public SessionApps getSessionApps() {
		return mSessionApps;
	}

	/**
	 * Starts a new load of the desktop and the apps; a load still running is stopped.
	 */
	public void startLoader(Context context, boolean isLaunching, boolean localeChanged) {
		synchronized (mLock) {
			// No load starts until initialize has supplied callbacks that are still alive.
			if (mCallbacks != null && mCallbacks.get() != null) {
				if (mLoaderTask != null) {
					// Stopping only sets a flag the old task reads between stages; it may still
					// finish the stage it is in.
					mLoaderTask.stopLocked();
				}
				// The application context is kept, so the task holds no activity.
				mLoaderTask = new LoaderTask(context.getApplicationContext(), isLaunching, localeChanged);
				sWorker.post(mLoaderTask);
			}
		}
	}

	public void stopLoader() {
		synchronized (mLock) {
			if (mLoaderTask != null) {
				mLoaderTask.stopLocked();
			}
		}
	}

	/**
	 * Runs on the main thread when the callbacks are still the ones the load started with.
	 */
	private void postToCallbacks(final Callbacks oldCallbacks, final CallbackRunnable r) {
		mHandler.post(new Runnable() {
			public void run() {
				Callbacks callbacks = mCallbacks != null ? mCallbacks.get() : null;
				// The check runs when the post is handled, not when it was made, so a launcher
				// replaced in between receives nothing.
				if (callbacks != null && callbacks == oldCallbacks) {
					r.run(callbacks);
				}
			}
		});
	}

	private interface CallbackRunnable {
		void run(Callbacks callbacks);
	}

	private class LoaderTask implements Runnable {
		private final Context mContext;
		private final boolean mIsLaunching;
		private final boolean mLocaleChanged;
		private volatile boolean mStopped;

		LoaderTask(Context context, boolean isLaunching, boolean localeChanged) {
			mContext = context;
			mIsLaunching = isLaunching;
			mLocaleChanged = localeChanged;
		}

		void stopLocked() {
			mStopped = true;
		}

		public void run() {
			// Captured once; every post of this load is addressed to these callbacks.
			final Callbacks callbacks = mCallbacks != null ? mCallbacks.get() : null;
			if (callbacks == null) {
				return;
			}
			if (DEBUG_LOADERS) {
				Log.d(TAG, "load, launching=" + mIsLaunching + " localeChanged=" + mLocaleChanged);
			}
			int oldPriority = Process.getThreadPriority(Process.myTid());
			// A load while launching runs at default priority and any other in the background;
			// finally restores the old priority.
			Process.setThreadPriority(mIsLaunching ? Process.THREAD_PRIORITY_DEFAULT
					: Process.THREAD_PRIORITY_BACKGROUND);
			try {
				loadAndBindWorkspace(callbacks);
				// A stop between stages ends the load, and the theme is bound only when both
				// stages ran.
				if (mStopped) {
					return;
				}
				loadAndBindAllApps(callbacks);
				if (mStopped) {
					return;
				}
				final String theme = ThemeXmlParse.getUsedThemePackage(mContext);
				postToCallbacks(callbacks, new CallbackRunnable() {
					public void run(Callbacks c) {
						c.bindTheme(theme);
					}
				});
			} finally {
				Process.setThreadPriority(oldPriority);
				synchronized (mLock) {
					// Cleared only if no newer task has replaced this one.
					if (mLoaderTask == this) {
						mLoaderTask = null;
					}
				}
			}
		}

		private void loadAndBindWorkspace(final Callbacks callbacks) {
			final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
			final ArrayList<ItemInfo> dockItems = new ArrayList<ItemInfo>();
			final ArrayList<LauncherAppWidgetInfo> appWidgets = new ArrayList<LauncherAppWidgetInfo>();
			final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
			loadWorkspace(mContext, items, dockItems, appWidgets, folders);
			// After this check every post is made, so a started bind always reaches
			// finishBindingItems unless the callbacks change.
			if (mStopped) {
				return;
			}
			postToCallbacks(callbacks, new CallbackRunnable() {
				public void run(Callbacks c) {
					c.startBinding();
				}
			});
			final int n = items.size();
			// Items go in slices of ITEMS_CHUNK so the main thread can handle other messages
			// between them: 14 items are bound as 0–6, 6–12 and 12–14.
			for (int i = 0; i < n; i += ITEMS_CHUNK) {
				final int start = i;
				final int end = Math.min(i + ITEMS_CHUNK, n);
				postToCallbacks(callbacks, new CallbackRunnable() {
					public void run(Callbacks c) {
						c.bindItems(items, start, end);
					}
				});
			}
			// Folders come after all desktop items and before the widgets and dock, in the order
			// the posts were queued.
			postToCallbacks(callbacks, new CallbackRunnable() {
				public void run(Callbacks c) {
					c.bindFolders(folders);
				}
			});
			for (final LauncherAppWidgetInfo widget : appWidgets) {
				postToCallbacks(callbacks, new CallbackRunnable() {
					public void run(Callbacks c) {
						c.bindAppWidget(widget);
					}
				});
			}
			postToCallbacks(callbacks, new CallbackRunnable() {
				public void run(Callbacks c) {
					c.bindDockItems(dockItems);
					// finishBindingItems and bindMainHomeCapacity run in the same post, right
					// after the dock items.
					c.finishBindingItems();
					c.bindMainHomeCapacity();
				}
			});
		}

		private void loadAndBindAllApps(final Callbacks callbacks) {
			final ArrayList<AppInfo> apps = loadAllApps(mContext);
			final boolean classified = RContentHelper.isClassified(mContext);
			postToCallbacks(callbacks, new CallbackRunnable() {
				public void run(Callbacks c) {
					// The list is rebuilt on the main thread inside the post, so it is not changed
					// while the launcher reads it, and stays as it was if the callbacks changed.
					mAllAppsList.setClassified(classified);
					mAllAppsList.clear();
					for (AppInfo info : apps) {
						mAllAppsList.add(info);
					}
					// Sorted before binding; the launcher receives the model's own list, not a
					// copy.
					Collections.sort(mAllAppsList.data, APP_CATEGORY_COMPARATOR);
					c.bindAllApplications(mAllAppsList.data, classified);
				}
			});
		}
	}

	/**
	 * Reads the desktop: desktop items (apps, shortcuts, folders, built-in widgets, download
	 * entries), the app widgets, the dock and the contents of the folders.
	 */
	void loadWorkspace(Context context, ArrayList<ItemInfo> items, ArrayList<ItemInfo> dockItems,
			ArrayList<LauncherAppWidgetInfo> appWidgets, HashMap<Long, FolderInfo> folders) {
		final ContentResolver cr = context.getContentResolver();
		final PackageManager pm = context.getPackageManager();
		final ArrayList<ShortcutInfo> inFolders = new ArrayList<ShortcutInfo>();
		Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, null, null, null, null);
		// A failed query leaves every output empty.
		if (c == null) {
			return;
		}
		try {
			final int idIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns._ID);
			final int intentIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.INTENT);
			final int titleIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.TITLE);
			final int containerIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER);
			final int itemTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.ITEM_TYPE);
			final int appWidgetIdIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_ID);
			final int screenIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN);
			final int cellXIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX);
			final int cellYIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY);
			final int spanXIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX);
			final int spanYIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY);
			final int iconResourceIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.ICON_RESOURCE);
			final int downloadUrlIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.DOWNLOADURL);
			final int savePathIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SAVEPATH);

			while (c.moveToNext()) {
				ItemInfo item;
				int itemType = c.getInt(itemTypeIndex);
				long container = c.getLong(containerIndex);
				switch (itemType) {
				case LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION:
				case LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT:
					Intent intent;
					try {
						// A row whose intent string is missing or malformed is skipped.
						intent = Intent.parseUri(c.getString(intentIndex), 0);
					} catch (URISyntaxException e) {
						continue;
					} catch (NullPointerException e) {
						continue;
					}
					ShortcutInfo info;
					if (itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION) {
						info = getShortcutInfo(pm, intent, context);
						if (info == null) {
							// the app is not installed (or not available now)
							continue;
						}
						// The stored intent replaces the copy getShortcutInfo made, so the item
						// launches as saved.
						info.intent = intent;
					} else {
						info = new ShortcutInfo();
						info.intent = intent;
						info.componentName = intent.getComponent();
						// A shortcut keeps its stored title, while an application takes the
						// installed label.
						info.title = c.getString(titleIndex);
						info.itemType = itemType;
					}
					item = info;
					break;
				case LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER:
					// Folders are kept by row id so their contents, which may come before or after
					// them in the cursor, can be attached after the loop.
					UserFolderInfo folder = findOrMakeFolder(folders, c.getLong(idIndex));
					folder.title = c.getString(titleIndex);
					item = folder;
					break;
				case LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET:
					LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(c.getInt(appWidgetIdIndex));
					item = widget;
					break;
				case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SEARCH:
				case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_WEATHER:
				case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SWITHCER:
				case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_CLEANER:
				case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_RECENTTASK:
				case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_RECENTAPPS:
					item = makeCustomWidget(context, itemType);
					break;
				case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_DOWNLOADAPPS:
					DownLoadAppsInfo download = new DownLoadAppsInfo();
					try {
						String uri = c.getString(intentIndex);
						if (uri != null) {
							// A null intent leaves the component unset, while a malformed one
							// drops the row.
							download.setComponent(Intent.parseUri(uri, 0).getComponent());
						}
					} catch (URISyntaxException e) {
						continue;
					}
					download.title = c.getString(titleIndex);
					download.downloadUrl = c.getString(downloadUrlIndex);
					download.path = c.getString(savePathIndex);
					String iconName = c.getString(iconResourceIndex);
					if (iconName != null) {
						// The icon is looked up by resource name; an unknown name gives 0.
						download.imgres = context.getResources().getIdentifier(iconName, null, null);
					}
					item = download;
					break;
				default:
					continue;
				}
				item.id = c.getLong(idIndex);
				item.itemType = itemType;
				item.container = container;
				item.screen = c.getInt(screenIndex);
				item.cellX = c.getInt(cellXIndex);
				item.cellY = c.getInt(cellYIndex);
				// Built-in widgets other than weather keep the spans their factory gave them; the
				// weather widget and all other items take the stored spans.
				if (!(item instanceof CustomWidget) || itemType == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_WEATHER) {
					item.spanX = c.getInt(spanXIndex);
					item.spanY = c.getInt(spanYIndex);
				}
				// Non-negative containers are folder ids and only shortcuts are collected for
				// them; other items there, and rows in any container but desktop or dock, are not
				// returned.
				if (container >= 0 && item instanceof ShortcutInfo) {
					inFolders.add((ShortcutInfo) item);
				} else if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
					// Desktop app widgets are returned apart from other items; in the dock a
					// widget joins the dock items like anything else.
					if (item instanceof LauncherAppWidgetInfo) {
						appWidgets.add((LauncherAppWidgetInfo) item);
					} else {
						items.add(item);
					}
				} else if (container == LauncherSettings.Favorites.CONTAINER_DOCK) {
					dockItems.add(item);
				}
			}
		} finally {
			c.close();
		}
		// A shortcut whose folder row was not read is dropped.
		for (ShortcutInfo info : inFolders) {
			FolderInfo folder = folders.get(info.container);
			if (folder instanceof UserFolderInfo) {
				((UserFolderInfo) folder).add(info);
			}
		}
	}

	private static CustomWidget makeCustomWidget(Context context, int itemType) {
		switch (itemType) {
		case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_WEATHER:
			return CustomWidget.makeWeatherWidget();
		case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SWITHCER:
			return CustomWidget.makeSwitcherWidget();
		case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_CLEANER:
			return CustomWidget.makeCleanerWidget();
		case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_RECENTTASK:
			return CustomWidget.makeRecentTaskWidget();
		case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_RECENTAPPS:
			return CustomWidget.makeRecentAppsWidget();
		// Any other type, the search widget included, gets a search widget.
		default:
			return CustomWidget.makeSearchWidget(context);
		}
	}

	private static UserFolderInfo findOrMakeFolder(HashMap<Long, FolderInfo> folders, long id) {
		FolderInfo folder = folders.get(id);
		// A missing entry, or one that is not a user folder, is replaced by a new empty folder.
		if (!(folder instanceof UserFolderInfo)) {
			folder = new UserFolderInfo();
			folders.put(id, folder);
		}
		return (UserFolderInfo) folder;
	}

	/**
	 * The folder of the id: the one in the list, else the one the database holds; null if none.
	 */
	public FolderInfo getFolderById(Context context, HashMap<Long, FolderInfo> folderList, long id) {
		FolderInfo folder = folderList.get(id);
		if (folder != null) {
			return folder;
		}
		final ContentResolver cr = context.getContentResolver();
		// Only folder rows match, so an id of any other item type gives null; the result is not
		// added to the list.
		Cursor c = cr.query(LauncherSettings.Favorites.getContentUri(id, false), null,
				LauncherSettings.BaseLauncherColumns.ITEM_TYPE + "=?",
				new String[] { String.valueOf(LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER) }, null);
		if (c == null) {
			return null;
		}
		try {
			if (c.moveToFirst()) {
				// The object has no contents; only the row's title and place are filled.
				UserFolderInfo info = new UserFolderInfo();
				info.id = id;
				info.title = c.getString(c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.TITLE));
				info.container = c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER));
				info.screen = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN));
				info.cellX = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX));
				info.cellY = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY));
				return info;
			}
		} finally {
			c.close();
		}
		return null;
	}

	/**
	 * A shortcut for the activity the intent names, with its label; null when the activity is not
	 * installed.
	 */
	public ShortcutInfo getShortcutInfo(PackageManager manager, Intent intent, Context context) {
		final ComponentName componentName = intent.getComponent();
		// Only intents naming a component are resolved; without one the result is null.
		if (componentName == null) {
			return null;
		}
		final ResolveInfo resolveInfo = manager.resolveActivity(intent, 0);
		if (resolveInfo == null || resolveInfo.activityInfo == null) {
			return null;
		}
		final ShortcutInfo info = new ShortcutInfo();
		info.intent = new Intent(intent);
		info.componentName = componentName;
		info.title = resolveInfo.activityInfo.loadLabel(manager);
		if (info.title == null) {
			// A null label falls back to the activity's class name.
			info.title = componentName.getClassName();
		}
		info.itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
		return info;
	}

	/**
	 * A shortcut made from the result of a shortcut picker, stored on the desktop at the cell.
	 */
	public ShortcutInfo addShortcut(Context context, Intent data, CellLayout.CellInfo cellInfo, boolean notify) {
		final ShortcutInfo info = new ShortcutInfo();
		// The intent and name come from the picker's extras; a missing intent leaves the component
		// null.
		info.intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		info.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		info.componentName = info.intent != null ? info.intent.getComponent() : null;
		info.itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT;
		// Stored on the desktop at the cell's screen and position, and the item takes its id from
		// the insert.
		addItemToDatabase(context, info, LauncherSettings.Favorites.CONTAINER_DESKTOP, cellInfo.screen,
				cellInfo.cellX, cellInfo.cellY, notify);
		return info;
	}

	// ---------------------------------------------------------------- all apps and categories

	/**
	 * The launchable activities, each with its category and hidden flag from the classifieds
	 * table; apps the table lacks are added to it.
	 */
	ArrayList<AppInfo> loadAllApps(Context context) {
		return loadApps(context, null);
	}

	/**
	 * The launchable activities of the package (all packages when null).
	 */
	private ArrayList<AppInfo> loadApps(Context context, String packageName) {
		final PackageManager pm = context.getPackageManager();
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		// Matches home-screen launchable activities; setPackage narrows the query to one package.
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		if (packageName != null) {
			mainIntent.setPackage(packageName);
		}
		List<ResolveInfo> infos = pm.queryIntentActivities(mainIntent, 0);
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		if (infos == null || infos.isEmpty()) {
			return apps;
		}
		// Classifieds are read once per call and looked up by flattened component.
		HashMap<String, int[]> classifieds = readClassifieds(context);
		// Local categories are read at most once per call, and only when some app lacks a row.
		HashMap<String, Integer> local = null;
		for (ResolveInfo ri : infos) {
			AppInfo info = new AppInfo(ri, mBitmapCache);
			String component = info.componentName.flattenToString();
			int[] row = classifieds.get(component);
			if (row == null) {
				if (local == null) {
					local = readLocalCategories(context);
				}
				Integer code = local.get(info.componentName.getPackageName());
				// With no local entry the app is filed as CATEGORY_OTHER and a row is written for
				// it.
				info.category = code != null ? code : RLauncherSettings.Classifieds.CATEGORY_OTHER;
				insertClassified(context, info);
			} else {
				info.category = row[0];
				// A stored hide flag of 0 means hidden; insertClassified writes the same mapping
				// back.
				info.isHide = row[1] == 0;
			}
			apps.add(info);
		}
		return apps;
	}

	/**
	 * component -> { categoryCode, hideFlag }
	 */
	private static HashMap<String, int[]> readClassifieds(Context context) {
		HashMap<String, int[]> result = new HashMap<String, int[]>();
		Cursor c = context.getContentResolver().query(RLauncherSettings.Classifieds.CONTENT_URI_NO_NOTIFICATION,
				new String[] { RLauncherSettings.Classifieds.COMPONENT, RLauncherSettings.Classifieds.CATEGORY_CODE,
						RLauncherSettings.Classifieds.HIDE_FLAG }, null, null, null);
		if (c == null) {
			return result;
		}
		try {
			while (c.moveToNext()) {
				// A later row for the same component replaces an earlier one.
				result.put(c.getString(0), new int[] { c.getInt(1), c.getInt(2) });
			}
		} finally {
			c.close();
		}
		return result;
	}

	private static void insertClassified(Context context, AppInfo info) {
		ContentValues values = new ContentValues();
		values.put(RLauncherSettings.Classifieds.TITLE, info.title != null ? info.title.toString() : null);
		values.put(RLauncherSettings.Classifieds.COMPONENT, info.componentName.flattenToString());
		values.put(RLauncherSettings.Classifieds.CATEGORY_CODE, info.category);
		values.put(RLauncherSettings.Classifieds.FLAGS, info.getFlag());
		values.put(RLauncherSettings.Classifieds.HIDE_FLAG, info.isHide ? 0 : 1);
		context.getContentResolver().insert(RLauncherSettings.Classifieds.CONTENT_URI_NO_NOTIFICATION, values);
	}

	/**
	 * The categories of well-known packages (res/raw/local_category: "package,code" a line).
	 */
	static HashMap<String, Integer> readLocalCategories(Context context) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(
					R.raw.local_category), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Blank lines and lines starting with "#" are skipped.
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				// Lines that do not split into exactly two fields are skipped and a bad number is
				// logged; "com.x.app, 3" maps com.x.app to 3.
				String[] parts = line.split(",");
				if (parts.length == 2) {
					try {
						map.put(parts[0].trim(), Integer.valueOf(parts[1].trim()));
					} catch (NumberFormatException e) {
						Log.w(TAG, "bad local category line: " + line);
					}
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "local categories not read", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return map;
	}

	/**
	 * Fills the classifieds table with every launchable app it lacks, each with its local category
	 * or "other".
	 */
	public void initTableClassifieds(final Context context) {
		sWorker.post(new Runnable() {
			public void run() {
				// The list is thrown away; the call is made for the rows loadApps inserts.
				loadAllApps(context);
			}
		});
	}

	/**
	 * The apps that have a category.
	 */
	public ArrayList<AppInfo> getClassiedAppInfos(Context context) {
		ArrayList<AppInfo> result = new ArrayList<AppInfo>();
		for (AppInfo info : mAllAppsList.data) {
			// Apps still filed as CATEGORY_OTHER are left out.
			if (info.category != RLauncherSettings.Classifieds.CATEGORY_OTHER) {
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * After the first classification: the categories are read again and the apps bound by category.
	 */
	public void bindAllAppsAfterClassify() {
		// Captured now; the result is bound only if these are still current when the main-thread
		// post runs.
		final Callbacks callbacks = mCallbacks != null ? mCallbacks.get() : null;
		sWorker.post(new Runnable() {
			public void run() {
				final HashMap<String, int[]> classifieds = readClassifieds(mApp);
				mHandler.post(new Runnable() {
					public void run() {
						mAllAppsList.setClassified(true);
						for (AppInfo info : mAllAppsList.data) {
							int[] row = classifieds.get(info.componentName.flattenToString());
							if (row != null) {
								// Apps without a row keep their category and hide flag.
								info.category = row[0];
								info.isHide = row[1] == 0;
							}
						}
						// Whether the category order applies depends on setSortByCategory, not on
						// the classified flag set above.
						Collections.sort(mAllAppsList.data, APP_CATEGORY_COMPARATOR);
						Callbacks current = mCallbacks != null ? mCallbacks.get() : null;
						if (current != null && current == callbacks) {
							current.bindAllApplications(mAllAppsList.data, true);
						}
					}
				});
			}
		});
	}

	/**
	 * New categories from the classify server: stored, and the apps whose category changed are
	 * filed again (as new objects, so the list shown still knows their old category).
	 */
	public void addClassifieds(final Context context, final List<ClassifiedInfo> infos) {
		if (infos == null || infos.isEmpty()) {
			return;
		}
		final Callbacks callbacks = mCallbacks != null ? mCallbacks.get() : null;
		sWorker.post(new Runnable() {
			public void run() {
				ContentResolver cr = context.getContentResolver();
				for (ClassifiedInfo info : infos) {
					ContentValues values = new ContentValues();
					values.put(RLauncherSettings.Classifieds.CATEGORY_CODE, info.category);
					String component = info.component.flattenToString();
					// An existing row gets only its new category; a component with no row gets a
					// new one with hide flag 1, so it is shown.
					int rows = cr.update(RLauncherSettings.Classifieds.CONTENT_URI_NO_NOTIFICATION, values,
							RLauncherSettings.Classifieds.COMPONENT + "=?", new String[] { component });
					if (rows == 0) {
						values.put(RLauncherSettings.Classifieds.COMPONENT, component);
						values.put(RLauncherSettings.Classifieds.HIDE_FLAG, 1);
						cr.insert(RLauncherSettings.Classifieds.CONTENT_URI_NO_NOTIFICATION, values);
					}
				}
				mHandler.post(new Runnable() {
					public void run() {
						ArrayList<AppInfo> changed = new ArrayList<AppInfo>();
						for (ClassifiedInfo info : infos) {
							// Apps missing from the list are skipped, and so are those already in
							// the new category.
							int index = mAllAppsList.indexOf(info.component);
							if (index == -1) {
								continue;
							}
							AppInfo old = mAllAppsList.data.get(index);
							if (old.category == info.category) {
								continue;
							}
							// A copy replaces the old object in the list, leaving the old one with
							// its old category for the launcher to find it by.
							AppInfo app = new AppInfo(old);
							app.category = info.category;
							mAllAppsList.data.set(index, app);
							changed.add(app);
						}
						Callbacks current = mCallbacks != null ? mCallbacks.get() : null;
						if (!changed.isEmpty() && current != null && current == callbacks) {
							current.bindClassifiedsAdded(changed);
						}
					}
				});
			}
		});
	}

	// ---------------------------------------------------------------- package changes

	private static final int OP_ADD = 1;
	/**
	 * Kinds of change that enqueuePackageUpdated applies to the list.
	 */
	private static final int OP_UPDATE = 2;
	private static final int OP_REMOVE = 3;
	private static final int OP_UNAVAILABLE = 4;

	/**
	 * Package installed, changed or removed, or apps on external storage coming or going.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)
				|| Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// The package name is the data URI's scheme-specific part; a missing or empty name is
			// ignored.
			final String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
			final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			if (packageName == null || packageName.length() == 0) {
				return;
			}
			int op;
			if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
				op = OP_UPDATE;
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				// A removal that is part of a replacement is ignored; the ADDED broadcast with
				// EXTRA_REPLACING that follows is handled as an update.
				if (replacing) {
					return;
				}
				op = OP_REMOVE;
				ThemePackageObserverable.getInstance().notifyThemePackageRemove(context, packageName);
			} else {
				// Theme observers hear only of real installs and removals, not of updates.
				op = replacing ? OP_UPDATE : OP_ADD;
				if (!replacing) {
					ThemePackageObserverable.getInstance().notifyThemePackageAdd(context, packageName);
				}
			}
			enqueuePackageUpdated(context, op, new String[] { packageName });
		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
			// Apps on external storage coming back are treated as adds; going away is unavailable,
			// which takes them out of the list without deleting their classifieds.
			String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			if (packages != null) {
				enqueuePackageUpdated(context, OP_ADD, packages);
			}
		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
			String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			if (packages != null) {
				enqueuePackageUpdated(context, OP_UNAVAILABLE, packages);
			}
		}
	}

	private void enqueuePackageUpdated(Context context, final int op, final String[] packages) {
		final Context appContext = context.getApplicationContext();
		final Callbacks callbacks = mCallbacks != null ? mCallbacks.get() : null;
		sWorker.post(new Runnable() {
			public void run() {
				final HashMap<String, ArrayList<AppInfo>> current = new HashMap<String, ArrayList<AppInfo>>();
				// Add and update reload the package's activities on the worker, removal deletes
				// its classifieds rows, and unavailable does no worker work.
				if (op == OP_ADD || op == OP_UPDATE) {
					for (String p : packages) {
						current.put(p, loadApps(appContext, p));
					}
				} else if (op == OP_REMOVE) {
					for (String p : packages) {
						deleteClassifieds(appContext, p);
					}
				}
				mHandler.post(new Runnable() {
					public void run() {
						ArrayList<AppInfo> added = new ArrayList<AppInfo>();
						ArrayList<AppInfo> removed = new ArrayList<AppInfo>();
						ArrayList<AppInfo> modified = new ArrayList<AppInfo>();
						for (String p : packages) {
							if (op == OP_ADD || op == OP_UPDATE) {
								// updatePackage files the package's apps into the added, removed
								// and modified lists.
								mAllAppsList.updatePackage(p, current.get(p), added, removed, modified);
							} else {
								// Removal and unavailability both take the package out of the
								// list.
								removed.addAll(mAllAppsList.removePackage(p));
							}
						}
						if (op == OP_ADD) {
							// Only adds, which include external apps coming back, are passed to
							// addNewInstalledApp, by short component string.
							for (AppInfo info : added) {
								RUtilities.addNewInstalledApp(appContext, info.componentName.flattenToShortString());
							}
						}
						Collections.sort(mAllAppsList.data, APP_CATEGORY_COMPARATOR);
						Callbacks c = mCallbacks != null ? mCallbacks.get() : null;
						// The list is updated and sorted even when the callbacks changed; only the
						// binding is skipped.
						if (c == null || c != callbacks) {
							return;
						}
						if (!added.isEmpty()) {
							c.bindAppsAdded(added);
						}
						if (!modified.isEmpty()) {
							c.bindAppsUpdated(modified);
						}
						if (!removed.isEmpty()) {
							// permanent is false only for apps made unavailable, so the launcher
							// can tell they may return.
							c.bindAppsRemoved(removed, op != OP_UNAVAILABLE);
						}
					}
				});
			}
		});
	}

	private static void deleteClassifieds(Context context, String packageName) {
		// Deletes every component of the package by range: for "com.a" the range is "com.a/" up to
		// "com.a0", since "0" follows "/" in character order, so "com.a/.Main" goes while
		// "com.ab/.X" and "com.a.b/.Y" stay.
		context.getContentResolver().delete(RLauncherSettings.Classifieds.CONTENT_URI_NO_NOTIFICATION,
				RLauncherSettings.Classifieds.COMPONENT + ">=? AND " + RLauncherSettings.Classifieds.COMPONENT + "<?",
				new String[] { packageName + "/", packageName + "0" });
	}

	public void dumpState() {
		Log.d(TAG, "mCallbacks=" + mCallbacks);
		Log.d(TAG, "mAllAppsList.data.size=" + mAllAppsList.data.size());
		Log.d(TAG, "mAllAppsList.isClassified=" + mAllAppsList.isClassified());
		synchronized (mLock) {
			Log.d(TAG, "mLoaderTask=" + mLoaderTask);
		}
	}
}
