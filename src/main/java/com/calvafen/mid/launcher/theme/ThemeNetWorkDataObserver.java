/*
 * Callback that receives a list of theme entries together with a status and a count.
 */
package com.calvafen.mid.launcher.theme;

import java.util.List;

public interface ThemeNetWorkDataObserver {
	
	public void onThemeNetWorkDataGet(List<ThemeNetWorkJsonThemesData> themesdata,int status,int currentcount);
	
}
