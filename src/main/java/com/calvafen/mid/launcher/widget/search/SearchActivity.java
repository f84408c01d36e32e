/*
 * The search screen takes a query from its edit field, either from the search button or from the
 * keyboard's search, done or enter action, and loads the result page in its WebView. The engine
 * comes from the "search_type" extra and is read again when a new intent arrives, so the next
 * search uses the latest type. A progress bar is shown while a page loads, and Back steps back
 * through the WebView's history before leaving the screen.
 */
package com.calvafen.mid.launcher.widget.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorletec.mid.launcher.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Searches the web with the engine named by the "search_type" extra ("baidu" or "yisou") and
 * shows the result page.
 */
public class SearchActivity extends Activity {
	/**
	 * URL prefix for the baidu type; the encoded query is appended directly.
	 */
	public static final String BAIDU = "http://search-baidu.example/s?wd=";

	private String type;
	private EditText searchEdit;
	private WebView webView;
	private ProgressBar loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_activity);
		// May be null when the extra is absent; getSearchUrl then uses the ESSOU prefix.
		type = getIntent().getStringExtra("search_type");
		searchEdit = (EditText) findViewById(R.id.search_edit);
		loading = (ProgressBar) findViewById(R.id.url_loading);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Toggling the bar on start and finish of each page covers links followed inside the
			// result page too.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event comes from the input method's action; a non-null one with
				// KEYCODE_ENTER comes from a hardware enter key.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent; the page already shown stays until
		// the next search.
		setIntent(intent);
		type = intent.getStringExtra("search_type");
	}

	/** The result page of query on the engine type: baidu, or yisou for any other value. */
	public static String getSearchUrl(String type, String query) {
		String key;
		try {
			// UTF-8 form encoding, so "red car" becomes "red+car"; if encoding fails the raw query
			// is used.
			key = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			key = query;
		}
		// Only the exact string of SearchType.baidu picks BAIDU; null or any other value falls
		// through to ESSOU.
		if (SearchPopUpView.SearchType.baidu.toString().equals(type))
			return BAIDU + key;
		return SearchWidgetView.ESSOU + key;
	}

	void search() {
		String query = searchEdit.getText().toString().trim();
		// A query of only spaces trims to empty and does nothing.
		if (query.length() == 0)
			return;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first so the result page is not covered.
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		webView.loadUrl(getSearchUrl(type, query));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while there is history; on the first page it closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
