/*
 * Top level of a theme-list answer; the online fragment treats a null message or null themes as a
 * load error.
 */
package com.calvafen.mid.launcher.theme;

import java.util.List;

public class ThemeNetWorkJsonData {
	private ThemeNetWorkJsonMessageData message;
	private List<ThemeNetWorkJsonThemesData> themes;

	public ThemeNetWorkJsonMessageData getMessage() {
		return message;
	}

	public void setMessage(ThemeNetWorkJsonMessageData message) {
		this.message = message;
	}

	public List<ThemeNetWorkJsonThemesData> getThemes() {
		return themes;
	}

	public void setThemes(List<ThemeNetWorkJsonThemesData> themes) {
		this.themes = themes;
	}
}
