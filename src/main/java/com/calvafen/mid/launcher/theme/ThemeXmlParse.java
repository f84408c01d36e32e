package com.calvafen.mid.launcher.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.calvafen.mid.launcher.LauncherApplication;
import com.calvafen.mid.launcher.LauncherSettings;
import com.dorletec.mid.launcher.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

/**
 * Reads a theme description: the xml resource "default_theme" of a theme package. Each element
 * names a resource of that package, e.g. &lt;dockbar_bg&gt;bg_dockbar&lt;/dockbar_bg&gt;. The
 * launcher's own default_theme is the default theme. A package whose resources hold no
 * default_theme (or cannot be read) is read as the launcher's own theme.
 */
public class ThemeXmlParse {
	private static final String THEME_XML = "default_theme";
	private static ThemeXmlParse instance;

	private Resources resources;
	private HashMap<String, Integer> drawableIds = new HashMap<String, Integer>();
	private int wallpaperId = -1;

	private ThemeXmlParse() {
	}

	public static synchronized ThemeXmlParse getInstance() {
		if (instance == null) {
			instance = new ThemeXmlParse();
		}
		return instance;
	}

	public synchronized void parseXml(Context context) {
		drawableIds.clear();
		wallpaperId = -1;
		resources = findResources(context);
		String pkg = findPackage(resources, context);
		HashMap<String, String> items = readItems(resources, pkg);
		for (String key : items.keySet()) {
			String name = items.get(key);
			if ("wallpaper".equals(key)) {
				int id = resources.getIdentifier(name, "raw", pkg);
				if (id == 0) {
					id = resources.getIdentifier(name, "drawable", pkg);
				}
				wallpaperId = id == 0 ? -1 : id;
			} else if (!"theme_name".equals(key)) {
				int id = resources.getIdentifier(name, "drawable", pkg);
				if (id != 0) {
					drawableIds.put(key, id);
				}
			}
		}
	}

	private synchronized Drawable getDrawable(String key) {
		Integer id = drawableIds.get(key);
		if (id == null || resources == null) {
			return null;
		}
		try {
			return resources.getDrawable(id);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	public Drawable getWidget_cleaner_icon() {
		return getDrawable("widget_cleaner_icon");
	}

	public Drawable getWidget_recenttask_icon() {
		return getDrawable("widget_recenttask_icon");
	}

	public Drawable getWidget_recentapps_icon() {
		return getDrawable("widget_recentapps_icon");
	}

	public Drawable getTheme_workspace() {
		return getDrawable("theme_workspace");
	}

	public Drawable getDockbar_bg() {
		return getDrawable("dockbar_bg");
	}

	public Drawable getNav_background() {
		return getDrawable("nav_background");
	}

	public Drawable getApp_to_home() {
		return getDrawable("app_to_home");
	}

	public Drawable getHome_to_app() {
		return getDrawable("home_to_app");
	}

	public Drawable getMenu_more() {
		return getDrawable("menu_more");
	}

	public Drawable getRecommend() {
		return getDrawable("recommend");
	}

	public synchronized int getwallpaperId() {
		return wallpaperId;
	}

	/**
	 * The theme's name: its theme_name item read as a string resource, or as plain text.
	 */
	public static String getThemeName(Context context) {
		Resources res = findResources(context);
		String pkg = findPackage(res, context);
		String name = readItems(res, pkg).get("theme_name");
		if (name == null) {
			return context.getPackageName();
		}
		int id = res.getIdentifier(name, "string", pkg);
		return id == 0 ? name : res.getString(id);
	}

	public static Drawable getThemeIcon(Context context) {
		Resources res = findResources(context);
		String pkg = findPackage(res, context);
		String name = readItems(res, pkg).get("theme_icon");
		int id = name == null ? 0 : res.getIdentifier(name, "drawable", pkg);
		return id == 0 ? null : res.getDrawable(id);
	}

	/**
	 * The package of the theme in use: the theme row with flag 1, or the launcher itself. The
	 * loader hands it to Launcher.bindTheme.
	 */
	public static String getUsedThemePackage(Context context) {
		String pkg = context.getPackageName();
		Cursor c = context.getContentResolver().query(
				LauncherSettings.RuiTheme.CONTENT_URI_NO_NOTIFICATION,
				new String[]{LauncherSettings.RuiTheme.THEMEPACKAGENAME},
				LauncherSettings.RuiTheme.THEMEFLAG + "=?", new String[]{"1"}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				pkg = c.getString(0);
			}
			c.close();
		}
		return pkg;
	}

	private static Resources findResources(Context context) {
		Resources res = context.getResources();
		if (res.getIdentifier(THEME_XML, "xml", context.getPackageName()) != 0
				|| LauncherApplication.resources == null) {
			return res;
		}
		return LauncherApplication.resources;
	}

	private static String findPackage(Resources res, Context context) {
		if (res == LauncherApplication.resources) {
			return res.getResourcePackageName(R.xml.default_theme);
		}
		return context.getPackageName();
	}

	/**
	 * Element name to element text for every element under the root.
	 */
	private static HashMap<String, String> readItems(Resources res, String pkg) {
		HashMap<String, String> items = new HashMap<String, String>();
		int id = res.getIdentifier(THEME_XML, "xml", pkg);
		if (id == 0) {
			return items;
		}
		XmlResourceParser parser = res.getXml(id);
		try {
			int depth = 0;
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					depth++;
					if (depth == 2) {
						String key = parser.getName();
						items.put(key, parser.nextText().trim());
						depth--;
					}
				} else if (type == XmlPullParser.END_TAG) {
					depth--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return items;
	}
}
