/*
 * Connects scroll gestures on the all-apps workspace and the home workspace to launcher actions:
 * showing the menu, editing screens, switching screens and pulling down the system notification
 * panel. hook must run after the launcher's workspace and drag layer exist, since it looks both up
 * and installs one listener on each. openStatusBar reaches the platform status bar service through
 * reflection and does nothing visible when that fails.
 */
package com.calvafen.mid.launcher;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.calvafen.mid.launcher.iphone.icon.ScrollListener;
import com.calvafen.mid.launcher.standard.AppsWorkspace;
import com.dorletec.mid.launcher.R;

import java.lang.reflect.Method;

public class GestureFunctionSupporter {

	private Launcher launcher;

	public GestureFunctionSupporter(Launcher launcher) {
		this.launcher = launcher;
	}

	public void hook() {
		Workspace mWorkspace = launcher.getWorkspace();
		// The cast assumes the view with this id in the drag layer is an AppsWorkspace.
		AppsWorkspace allAppsWorkspace = (AppsWorkspace) launcher.getDragLayer()
				.findViewById(R.id.all_app_workspace);

		allAppsWorkspace.setScrollListener(new ScrollListener() {

			@Override
			public void scrollToScreen(int screen) {
			}

			@Override
			public void scrollToTop() {
				// Here the menu is shown with showOutside false, while the home workspace passes
				// true.
				launcher.getMenuManager().showOutside(false);
				launcher.getMenuManager().displayMenu();
			}

			@Override
			public void scrollToMiddle() {
			}

			@Override
			public void scrollToButtom() {
				openStatusBar();
			}

			@Override
			public void doubleClick() {
			}

		});
 
		mWorkspace.setScrollListener(new ScrollListener() {

			@Override
			public void scrollToScreen(int screen) {
				// Keeps the launcher's current screen and the page indicator in step with the
				// scroll.
				launcher.setCurrentWorkspace(screen);
				launcher.indicateSreen(screen);
			}

			@Override
			public void scrollToTop() {
				launcher.getMenuManager().showOutside(true);
				launcher.getMenuManager().displayMenu();
			}

			@Override
			public void scrollToMiddle() {
				// Enters screen editing and hides the menu.
				launcher.getMenuManager().showScreenEdit();
				launcher.getMenuManager().setMenuDisplay(false);
			}

			@Override
			public void scrollToButtom() {
				openStatusBar();
			}

			@Override
			public void doubleClick() {
			}

		});
		

	}

	// 通过反射展开系统通知栏
	private void openStatusBar() {

		try {
			Object service = launcher.getSystemService("statusbar");

			Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
			Method expand = null;
			// Takes the first declared method whose signature ends in either no-argument name, so
			// the platform class works with whichever variant it has.
			for (Method m : statusbarManager.getDeclaredMethods()) {
				if(m.toGenericString().endsWith("expandNotificationsPanel()")){
					expand = statusbarManager.getDeclaredMethod("expandNotificationsPanel");
					break;
				}
				
				if(m.toGenericString().endsWith("expand()")){
					expand = statusbarManager.getDeclaredMethod("expand");
					break;
				}
			}

			
			// If neither method exists, nothing happens; any reflection failure is swallowed by
			// the catch below.
			if(expand != null){
				expand.setAccessible(true);
				expand.invoke(service);
			}
		} catch (Exception e) {
		}
	}
	
	public void startRuiHelper() {
		Log.v("YYF", "==>startRuiHelper");
		Intent intent = new Intent();
		intent.setClass(launcher, RuiHelperActivity.class);
		// A missing activity only logs a stack trace.
		try {
			launcher.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
