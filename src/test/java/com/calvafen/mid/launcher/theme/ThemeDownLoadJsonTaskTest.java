/*
 * Checks ThemeDownLoadJsonTask by calling run() directly on the test thread. Each callback is
 * recorded in events in the order it arrives, and each form the server receives is recorded in
 * forms. serve() either answers with a fixed body or re-sends the parsed form to a ThemeHandler.
 * reset() puts back the default handler and the "ok" mode after each test, because both are shared
 * with the other tests through the static server.
 */
package com.calvafen.mid.launcher.theme;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.dorletec.mid.launcher.R;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;
import standin.ThemeHandler;

/** The theme list request: the form it sends, the JSON parse, paging, the error, empty and cancel answers. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownLoadJsonTaskTest {
	/**
	 * Callback names in arrival order, so a test can assert both which callbacks fired and their
	 * order.
	 */
	private final List<String> events = new ArrayList<String>();
	private final List<Map<String, String>> forms = new ArrayList<Map<String, String>>();
	/**
	 * The last data handed to callback; it stays null until then and may be null when the answer
	 * is empty.
	 */
	private ThemeNetWorkJsonData data;

	private final ThemeDownLoadJsonTask.ThemeJsonDataCallback callback = new ThemeDownLoadJsonTask.ThemeJsonDataCallback() {
		public void onLoadCancel() {
			events.add("cancel");
		}

		public void onLoadError() {
			events.add("error");
		}

		public void callback(ThemeNetWorkJsonData d) {
			events.add("data");
			data = d;
		}
	};

	/** The stand-in's theme handler, with each form it gets recorded. */
	private void serve(final String body) throws Exception {
		ThemeChooserTest.server();
		final ThemeHandler themes = new ThemeHandler(StandInServer.DATA);
		standIn().register("/theme/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				if (body != null) {
					forms.add(StandInServer.params(ex));
					StandInServer.send(ex, 200, "application/json", body);
					return;
				}
				// Reading the form consumes the request body, so the form is encoded again and set
				// as the new input for ThemeHandler. A null output stream in setStreams keeps the
				// exchange's existing response stream.
				final Map<String, String> form = StandInServer.params(ex);
				forms.add(form);
				// the form is read; the theme handler gets a body with the same fields
				StringBuilder sb = new StringBuilder();
				// Fields are joined with '&' and only values are URL-encoded, which is enough for
				// ThemeHandler to read the same fields.
				for (Map.Entry<String, String> e : form.entrySet())
					sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
							.append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
				ex.setStreams(new java.io.ByteArrayInputStream(sb.toString().getBytes("UTF-8")), null);
				themes.handle(ex);
			}
		});
	}

	private static StandInServer standIn() {
		return com.calvafen.mid.launcher.LauncherRun.server;
	}

	private void run(String startId) {
		// Each call uses the direction "next" and a new task, run on the current thread, so its
		// callbacks have fired when run returns.
		new ThemeDownLoadJsonTask(callback, startId, "next", RuntimeEnvironment.getApplication()).run();
	}

	@After
	public void reset() throws Exception {
		// Undoes any error or empty mode a test set, so the next test gets normal pages.
		ThemeHandler.mode = "ok";
		standIn().register("/theme/", new ThemeHandler(StandInServer.DATA));
	}

	@Test
	public void pagesParseAndFormFields() throws Exception {
		serve(null);
		run("0");
		assertEquals("[data]", events.toString());
		// startid echoes the argument, plat is "1", and a license field is sent, but its value is
		// not checked.
		assertEquals("0", forms.get(0).get("startid"));
		assertEquals("1", forms.get(0).get("plat"));
		assertEquals("next", forms.get(0).get("direction"));
		assertTrue(forms.get(0).containsKey("license"));
		assertEquals("0", data.getMessage().getErrorCode());
		assertTrue(data.getMessage().isIsmore());
		assertEquals(1, data.getMessage().getPageNum());
		assertEquals(ThemeHandler.PAGE, data.getThemes().size());
		ThemeNetWorkJsonThemesData first = data.getThemes().get(0);
		assertEquals(1, first.getId());
		assertEquals("com.dorletec.mid.launcher.theme.blue", first.getPackageName());
		assertEquals("com.dorletec.mid.launcher.theme.blue.Main", first.getClassName());
		assertEquals(ThemeHandler.HOST + "/theme/thumb/1.png", first.getThumbnailUrl());
		assertEquals(ThemeHandler.HOST + "/theme/apk/1.apk", first.getDownloadUrl());

		// Starting at id 12 reaches the last page: 2 themes and no more pages.
		run("12");
		assertEquals(2, data.getThemes().size());
		assertFalse(data.getMessage().isIsmore());
		assertEquals("湖光", data.getThemes().get(1).getName());
	}

	@Test
	public void errorEmptyPartialAndCancelAnswers() throws Exception {
		ThemeChooserTest.server();
		// In error mode the task reports onLoadError. In empty mode it still calls back, but with
		// null data.
		ThemeHandler.mode = "error";
		run("0");
		ThemeHandler.mode = "empty";
		run("0");
		assertEquals("[error, data]", events.toString());
		assertNull(data);

		// a page with a message but no themes is parsed as far as it goes; the online page shows it as an error
		serve("{\"message\":{\"message\":\"ok\",\"errorCode\":\"0\",\"isMore\":false,\"pageNum\":1}}");
		run("0");
		assertNotNull(data.getMessage());
		assertNull(data.getThemes());
		// The online page treats a page without themes as an error. The loop waits up to 500 idle
		// rounds for its toast, and the grid stays empty.
		RuiThemeChooseActivity chooser = Robolectric.buildActivity(RuiThemeChooseActivity.class).setup().get();
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++)
			ThemeChooserTest.idle(1);
		assertEquals(chooser.getString(R.string.theme_load_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ThemeChooserTest.grid(ThemeChooserTest.page(chooser, 1)).getAdapter().getCount());

		// cancelled before it runs: only the cancel is reported and no request is made
		events.clear();
		forms.clear();
		ThemeDownLoadJsonTask task = new ThemeDownLoadJsonTask(callback, "0", "next", RuntimeEnvironment.getApplication());
		// Cancelling before run() means run reports only the cancel and sends no form.
		task.cancelLoad();
		task.run();
		assertEquals("[cancel]", events.toString());
		assertTrue(forms.isEmpty());
	}
}
