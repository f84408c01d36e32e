/*
 * Drives the search widget under Robolectric. One test picks an engine in the popup and follows
 * the search into SearchActivity and its WebView. The other checks two things: which engine a
 * freshly inflated widget reads from the "search_type" preferences, and how a browser-type engine
 * starts a view intent instead. Both read started intents from the activity's shadow queue through
 * nextSearch. The popup is found by scanning the window views that WindowManagerGlobal holds.
 */
package com.calvafen.mid.launcher.widget.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;

import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherRun;
import com.calvafen.mid.launcher.RuiWidget;
import com.dorletec.mid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Scans every window view and keeps the last SearchPopUpView it meets, so null means no popup
	 * window is attached any more.
	 */
	private static SearchPopUpView popup() {
		SearchPopUpView found = null;
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v instanceof SearchPopUpView) {
				found = (SearchPopUpView) v;
			}
		}
		return found;
	}

	private static Intent nextSearch(Activity launcher) {
		Intent i;
		// Drains the started-activity queue: each polled intent is consumed, so non-matching
		// intents are dropped and a later call only sees newer starts.
		while ((i = shadowOf(launcher).getNextStartedActivity()) != null) {
			// && binds before ||, so a match is either an explicit SearchActivity component or any
			// ACTION_VIEW intent.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(SearchActivity.class.getName())
					|| Intent.ACTION_VIEW.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	/** The chooser saves baidu; a search opens SearchActivity for baidu, which loads the result page. */
	@Test
	public void pickEngineAndSearch() throws Exception {
		Launcher launcher = LauncherRun.start().get();
		SearchWidgetView widget = RuiWidget.searchWidgets.get(RuiWidget.searchWidgets.size() - 1);
		widget.findViewById(R.id.search_choose).performClick();
		SearchPopUpView popup = popup();
		assertNotNull("the engine popup is shown", popup);
		popup.findViewById(R.id.search_popup_baidu).performClick();
		// Runs the pending main-looper work so the popup's removal and the preference write are
		// done before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the popup closes", popup() == null);
		assertEquals("baidu", launcher.getSharedPreferences("search_type", Context.MODE_PRIVATE).getString("type", null));

		widget.findViewById(R.id.search_edit).performClick();
		Intent open = nextSearch(launcher);
		assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("baidu", open.getStringExtra("search_type"));
		// The activity is built from the very intent the widget started, so it sees the same
		// "search_type" extra.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		((EditText) search.findViewById(R.id.search_edit)).setText("a b");
		search.findViewById(R.id.search_button).performClick();
		WebView web = (WebView) search.findViewById(R.id.webView);
		// The space in "a b" is encoded as '+', giving the BAIDU prefix followed by "a+b".
		assertEquals(SearchActivity.BAIDU + "a+b", shadowOf(web).getLastLoadedUrl());
	}

	/** The stored engine is read by a new widget; with none stored the default is yisou; google opens the browser. */
	@Test
	public void engineChoiceRules() throws Exception {
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		// commit clears any engine saved by an earlier test, so the widget inflated next falls
		// back to its default "yisou".
		launcher.getSharedPreferences("search_type", Context.MODE_PRIVATE).edit().clear().commit();
		SearchWidgetView widget = (SearchWidgetView) launcher.getLayoutInflater().inflate(R.layout.widget_search, null);
		widget.findViewById(R.id.search_button).performClick();
		assertEquals("yisou", nextSearch(launcher).getStringExtra("search_type"));
		assertEquals(SearchWidgetView.ESSOU + "a+b", SearchActivity.getSearchUrl("yisou", "a b"));

		// The choice is stored through the first widget; the second inflation must read it back
		// from preferences.
		widget.onTypeChoose(SearchPopUpView.SearchType.google);
		SearchWidgetView again = (SearchWidgetView) launcher.getLayoutInflater().inflate(R.layout.widget_search, null);
		again.findViewById(R.id.search_edit).performClick();
		Intent browse = nextSearch(launcher);
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.google.com", browse.getDataString());
		// A view intent carries the page as its data, and no engine extra.
		assertFalse(browse.hasExtra("search_type"));
	}
}
