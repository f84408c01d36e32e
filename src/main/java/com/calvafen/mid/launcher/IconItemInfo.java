package com.calvafen.mid.launcher;

import android.content.ComponentName;
import android.content.Intent;

import java.util.Locale;

public class IconItemInfo extends ItemInfo {

	/**
	 * The application component represented by this icon.
	 */
	public ComponentName componentName;

	/**
	 * Indicates whether the icon comes from an application's resource (if
	 * false) or from a custom Bitmap (if true.)
	 */
	boolean isShortcut;

	public CharSequence title;
	/**
	 * -1 means no category is set.
	 */
	public int category = -1;// 默认值-1，
	public boolean isHide = false;// 是否在一屏中隐藏。 true:是,false: 否。默认为否
	public boolean isWriteClearn = false;// 为true 时，对该数据进行清除操作

	IconItemInfo() {

	}

	/**
	 * Besides what super(info) copies, only isHide is taken over. title, componentName, category,
	 * isShortcut and mIntent keep their defaults.
	 */
	IconItemInfo(IconItemInfo info) {
		super(info);
		this.isHide = info.isHide;
	}

	/**
	 * The locale is ignored; this always returns the same title.
	 */
	public CharSequence getTitleByLocale(Locale locale) {
		return title;
	}

	public Intent getIntent() {
	    return mIntent;
	}
	
	Intent mIntent;
	
	
}
