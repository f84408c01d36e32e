/*
 * Callbacks from ThemePackageObserverable after a theme package's row is added or deleted.
 */
package com.calvafen.mid.launcher.theme;

public interface ThemePackageObserver {

	public void onThemePackageAdd(String packageName);

	public void onThemePackageRemover(String packageName);
}
