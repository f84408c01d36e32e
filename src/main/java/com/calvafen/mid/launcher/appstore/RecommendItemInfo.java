package com.calvafen.mid.launcher.appstore;

import android.content.ComponentName;

import org.json.JSONObject;

/**
 * One recommended app of the app store list.
 */
public class RecommendItemInfo {
	public int id;
	public String title;
	/** Key of the icon in the RuiRecommend tables and in the bitmap cache. */
	public String iconName;
	public String iconUrl;
	public String downloadUrl;
	public String packageName;
	public String className;
	public int versionCode;
	/** The RuiRecommend table the item belongs to, e.g. hotgame. */
	public String tableName;
	/** 0: the icon is loaded from the network, 1: it is read from the database. */
	public int iconLoadState = 0;

	public static RecommendItemInfo fromJson(JSONObject json, String tableName) {
		RecommendItemInfo info = new RecommendItemInfo();
		info.id = json.optInt("id");
		info.title = json.optString("title");
		info.iconName = json.optString("iconName");
		info.iconUrl = json.optString("iconUrl");
		info.downloadUrl = json.optString("downloadUrl");
		info.packageName = json.optString("packageName");
		info.className = json.optString("className");
		info.versionCode = json.optInt("versionCode");
		info.tableName = tableName;
		return info;
	}

	public ComponentName getComponent() {
		return new ComponentName(packageName, className);
	}
}
