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
 * Reads a theme description: the xml resource "default_theme" of a theme package, one &lt;theme&gt;
 * element whose attributes name the package's own resources, e.g.
 * dockbar_bg="@drawable/bg_dockbar". The launcher's own default_theme is the default theme. A
 * package whose resources hold no default_theme (or cannot be read) is read as the launcher's own
 * theme.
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
		resources = findResources(context);
		drawableIds = readIds(resources, findPackage(resources, context));
		Integer wallpaper = drawableIds.remove("wallpaper");
		wallpaperId = wallpaper == null ? -1 : wallpaper;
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
	 * The theme's name attribute: a string resource or plain text; the package name when absent.
	 */
	public static String getThemeName(Context context) {
		Resources res = findResources(context);
		XmlResourceParser parser = openTheme(res, findPackage(res, context));
		if (parser == null) {
			return context.getPackageName();
		}
		try {
			int id = parser.getAttributeResourceValue(null, "name", 0);
			String name = id != 0 ? res.getString(id) : parser.getAttributeValue(null, "name");
			return name != null ? name : context.getPackageName();
		} finally {
			parser.close();
		}
	}

	public static Drawable getThemeIcon(Context context) {
		Resources res = findResources(context);
		Integer id = readIds(res, findPackage(res, context)).get("icon");
		return id == null ? null : res.getDrawable(id);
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
	 * The parser standing on the &lt;theme&gt; element, or null.
	 */
	private static XmlResourceParser openTheme(Resources res, String pkg) {
		int id = res.getIdentifier(THEME_XML, "xml", pkg);
		if (id == 0) {
			return null;
		}
		XmlResourceParser parser = res.getXml(id);
		try {
			int type;
			while ((type = parser.next()) != XmlPullParser.START_TAG
					&& type != XmlPullParser.END_DOCUMENT) {
			}
			if (type == XmlPullParser.START_TAG) {
				return parser;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		parser.close();
		return null;
	}

	/**
	 * Attribute name to resource id for every attribute of the &lt;theme&gt; element that names a
	 * resource.
	 */
	private static HashMap<String, Integer> readIds(Resources res, String pkg) {
		HashMap<String, Integer> ids = new HashMap<String, Integer>();
		XmlResourceParser parser = openTheme(res, pkg);
		if (parser == null) {
			return ids;
		}
		try {
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				int id = parser.getAttributeResourceValue(i, 0);
				if (id != 0) {
					ids.put(parser.getAttributeName(i), id);
				}
			}
		} finally {
			parser.close();
		}
		return ids;
	}
}
