package com.calvafen.launcher.common.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.calvafen.launcher.common.DeviceType;
import com.calvafen.launcher.common.utils.RUtilities;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Asks the update server whether a newer launcher exists. The handler gets what = one of the
 * states below, arg1 = 0 (the launcher itself), arg2 = 1 in auto mode else 0, and for
 * STATE_NEW_VERSION obj = the server's JSON ({"downloadUrl": ..., "describe": ...}).
 */
public class RUIUpdateCheckExecutor {
	static final String TAG = "RUIUpdateCheckExecutor";
	public static final String URL = "http://update-server.example/rui/update.html";

	public static final int STATE_CHECKING = 1303;
	public static final int STATE_NO_UPDATE = 1304;
	public static final int STATE_NEW_VERSION = 1305;
	public static final int STATE_NETWORK_ERROR = 1405;
	public static final int STATE_SERVER_ERROR = 1408;

	private static final String CHARSET = ServerRequest.CHARSET;

	public static void execute(Context context, final Handler handler, boolean isAutoMode) {
		final Context appContext = context.getApplicationContext();
		final int auto = isAutoMode ? 1 : 0;
		handler.obtainMessage(STATE_CHECKING, 0, auto).sendToTarget();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int state;
				String body = null;
				try {
					body = check(appContext);
					state = new JSONObject(body).has("downloadUrl") ? STATE_NEW_VERSION : STATE_NO_UPDATE;
				} catch (IOException e) {
					Log.w(TAG, "update check failed", e);
					state = STATE_NETWORK_ERROR;
				} catch (JSONException e) {
					Log.w(TAG, "bad update answer", e);
					state = STATE_SERVER_ERROR;
				}
				handler.obtainMessage(state, 0, auto, body).sendToTarget();
			}
		}, TAG).start();
	}

	/**
	 * GETs the answer for this build's version code; a server that answers other than 200 gives
	 * a JSONException, as a bad answer does.
	 */
	private static String check(Context context) throws IOException, JSONException {
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		String url = URL + "?plat=1&package=" + URLEncoder.encode(context.getPackageName(), CHARSET) + "&version="
				+ versionCode + "&device=" + DeviceType.getMyDeviceType() + "&license="
				+ URLEncoder.encode(RUtilities.getLicense(context), CHARSET);
		HttpURLConnection conn = ServerRequest.open(url);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new JSONException("server response " + conn.getResponseCode());
			return ServerRequest.readAnswer(conn);
		} finally {
			conn.disconnect();
		}
	}
}
