/*
 * Runs one classification on a background thread: it checks the network, announces the start,
 * collects the components to classify, POSTs them to the server, parses the JSON answer, stores it
 * in the classifieds table and broadcasts the outcome. The components come either from the apps
 * passed in, whose own categories are ignored, or from the launchable apps that have no category
 * yet. Connection and HTTP failures end in CLASSIFY_FAIL with STATE_NETWORK_ERROR, and a malformed
 * answer ends in CLASSIFY_FAIL with STATE_SERVER_ERROR.
 */
package com.calvafen.launcher.common.services;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.util.Log;

import com.calvafen.launcher.common.DeviceType;
import com.calvafen.launcher.common.RContentHelper;
import com.calvafen.launcher.common.RLauncherSettings.Classifieds;
import com.calvafen.launcher.common.RuiIntent;
import com.calvafen.launcher.common.utils.RUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Asks the classify server for the category of each app that has none yet, writes the answers to
 * the classifieds table and tells the result by the CLASSIFY_START / CLASSIFY_DONE / CLASSIFY_FAIL
 * broadcasts (extras "state", "autoMode", "classifiedData").
 */
public class ClassifyClient {
	static final String TAG = "ClassifyClient";
	public static final String URL = "http://classify-server.example/classify/apps.html";

	public static final int STATE_START = 1501;
	public static final int STATE_NETWORK_ERROR = 1503;
	public static final int STATE_SERVER_ERROR = 1504;
	/** Classified; classifiedData holds the answers. */
	public static final int STATE_DONE = 1505;
	/** Every app has a category already. */
	public static final int STATE_UNNECESSARY = 1506;

	private static final String CHARSET = ServerRequest.CHARSET;

	private Context mContext;
	private boolean mIsAutoMode;
	private List<ClassifiedInfo> mApps;
	private boolean mIsClassifyFirst;

	/**
	 * @param apps the apps to classify; null for every launchable app without a category
	 * @param isClassifyFirst classify every launchable app again
	 */
	public ClassifyClient(Context context, boolean isAutoMode, List<ClassifiedInfo> apps, boolean isClassifyFirst) {
		mContext = context.getApplicationContext();
		mIsAutoMode = isAutoMode;
		mApps = apps;
		mIsClassifyFirst = isClassifyFirst;
	}

	/**
	 * Each call starts its own thread named after TAG and returns at once, so the results arrive
	 * only by broadcast.
	 */
	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				classify();
			}
		}, TAG).start();
	}

	private void classify() {
		// Without a network the run ends before START is sent, so listeners see FAIL with no START
		// before it.
		if (!RUtilities.isNetworkAvailable(mContext)) {
			send(RuiIntent.ACTION_CLASSIFY_FAIL, STATE_NETWORK_ERROR, null);
			return;
		}
		send(RuiIntent.ACTION_CLASSIFY_START, STATE_START, null);
		List<ComponentName> components = new ArrayList<ComponentName>();
		if (mApps != null) {
			for (ClassifiedInfo info : mApps)
				components.add(info.component);
		} else {
			components = findUnclassified();
		}
		// When there is nothing to classify, the state is STATE_UNNECESSARY if the classified flag
		// is already set and STATE_DONE otherwise, each sent with an empty list rather than null,
		// so receivers always find classifiedData.
		if (components.isEmpty()) {
			send(RuiIntent.ACTION_CLASSIFY_DONE, RContentHelper.isClassified(mContext) ? STATE_UNNECESSARY
					: STATE_DONE, new ArrayList<ClassifiedInfo>());
			return;
		}
		ArrayList<ClassifiedInfo> result;
		try {
			// post throws a non-200 response as an IOException, so it is reported as a network
			// error in the same way as a failed connection.
			result = parse(post(components));
		} catch (IOException e) {
			Log.w(TAG, "classify failed", e);
			send(RuiIntent.ACTION_CLASSIFY_FAIL, STATE_NETWORK_ERROR, null);
			return;
		} catch (JSONException e) {
			Log.w(TAG, "bad classify answer", e);
			send(RuiIntent.ACTION_CLASSIFY_FAIL, STATE_SERVER_ERROR, null);
			return;
		}
		// The table is written before DONE is broadcast, so receivers that read it see the new
		// categories.
		save(result);
		send(RuiIntent.ACTION_CLASSIFY_DONE, STATE_DONE, result);
	}

	/**
	 * The launchable apps whose row in the classifieds table is missing or has category -1.
	 */
	private List<ComponentName> findUnclassified() {
		HashSet<String> classified = new HashSet<String>();
		// With mIsClassifyFirst the set stays empty, and every launchable app is returned.
		if (!mIsClassifyFirst) {
			// Collects the components that already have a real category, while rows with -1 count
			// as unclassified; for example, an app whose row has category 3 is skipped, but one
			// with -1 or no row at all is sent.
			Cursor c = mContext.getContentResolver().query(Classifieds.CONTENT_URI_NO_NOTIFICATION,
					new String[] { Classifieds.COMPONENT }, Classifieds.CATEGORY_CODE + "!=?",
					new String[] { String.valueOf(Classifieds.CATEGORY_OTHER) }, null);
			if (c != null) {
				try {
					while (c.moveToNext())
						classified.add(c.getString(0));
				} finally {
					c.close();
				}
			}
		}
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(main, 0);
		List<ComponentName> result = new ArrayList<ComponentName>();
		for (ResolveInfo ri : apps) {
			// Components are compared in flattened form, which is the form the COMPONENT column
			// stores.
			ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			if (!classified.contains(cn.flattenToString()))
				result.add(cn);
		}
		return result;
	}

	/**
	 * POSTs plat, license, device and apps (the flattened components, one a line); the answer is
	 * {"apps":[{"component":"pkg/cls","category":code}, ...]}.
	 */
	private String post(List<ComponentName> components) throws IOException {
		StringBuilder apps = new StringBuilder();
		for (ComponentName cn : components) {
			// Components are joined by newlines with none after the last, so two apps give
			// pkgA/.Main, a newline, then pkgB/.Main.
			if (apps.length() > 0)
				apps.append('\n');
			apps.append(cn.flattenToString());
		}
		// Both free-text fields are URL-encoded in CHARSET; device is the int set through
		// DeviceType and stays 0 until it is set.
		String body = "plat=1&license=" + URLEncoder.encode(RUtilities.getLicense(mContext), CHARSET) + "&device="
				+ DeviceType.getMyDeviceType() + "&apps=" + URLEncoder.encode(apps.toString(), CHARSET);
		HttpURLConnection conn = ServerRequest.open(URL);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
		// disconnect runs in finally, so the connection is released when writing or reading throws
		// as well.
		try {
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(CHARSET));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("server response " + conn.getResponseCode());
			return ServerRequest.readAnswer(conn);
		} finally {
			conn.disconnect();
		}
	}

	private ArrayList<ClassifiedInfo> parse(String body) throws JSONException {
		JSONArray apps = new JSONObject(body).getJSONArray("apps");
		ArrayList<ClassifiedInfo> result = new ArrayList<ClassifiedInfo>();
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			// An unparsable component is skipped and a missing category becomes -1, but a missing
			// component key throws JSONException, which fails the whole answer as a server error.
			ComponentName cn = ComponentName.unflattenFromString(app.getString("component"));
			if (cn != null)
				result.add(new ClassifiedInfo(cn, app.optInt("category", Classifieds.CATEGORY_OTHER)));
		}
		return result;
	}

	/**
	 * Updates the app's row by component, or inserts one when there is none.
	 */
	private void save(List<ClassifiedInfo> infos) {
		ContentResolver cr = mContext.getContentResolver();
		PackageManager pm = mContext.getPackageManager();
		for (ClassifiedInfo info : infos) {
			String component = info.component.flattenToString();
			ContentValues values = new ContentValues();
			values.put(Classifieds.CATEGORY_CODE, info.category);
			// Updates every row with this component, and an app that has no row yet gets one
			// inserted with hideFlag 1 (shown), its label and its application flags.
			int rows = cr.update(Classifieds.CONTENT_URI_NO_NOTIFICATION, values, Classifieds.COMPONENT + "=?",
					new String[] { component });
			if (rows == 0) {
				values.put(Classifieds.COMPONENT, component);
				values.put(Classifieds.HIDE_FLAG, 1);
				try {
					ActivityInfo ai = pm.getActivityInfo(info.component, 0);
					values.put(Classifieds.TITLE, ai.loadLabel(pm).toString());
					values.put(Classifieds.FLAGS, ai.applicationInfo.flags);
				} catch (PackageManager.NameNotFoundException e) {
					continue;
				}
				cr.insert(Classifieds.CONTENT_URI_NO_NOTIFICATION, values);
			}
		}
	}

	private void send(String action, int state, ArrayList<ClassifiedInfo> data) {
		Intent intent = new Intent(action);
		// The broadcast is limited to this package; START and FAIL pass null data, so only DONE
		// carries classifiedData.
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("state", state);
		intent.putExtra("autoMode", mIsAutoMode);
		if (data != null)
			intent.putParcelableArrayListExtra("classifiedData", data);
		mContext.sendBroadcast(intent);
	}
}
