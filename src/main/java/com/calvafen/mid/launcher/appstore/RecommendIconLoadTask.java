package com.calvafen.mid.launcher.appstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvafen.mid.launcher.theme.CustomerHttpClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Loads the icon of a recommended app from its icon URL.
 */
public class RecommendIconLoadTask {
	private final RecommendItemInfo info;

	public RecommendIconLoadTask(RecommendItemInfo info) {
		this.info = info;
	}

	/** Throws when the load failed; returns null when the answer is no image. */
	public Bitmap getBitmap(Context context) throws Exception {
		HttpGet get = new HttpGet(info.iconUrl);
		HttpResponse response = CustomerHttpClient.getHttpClient().execute(get);
		HttpEntity entity = response.getEntity();
		if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
			EntityUtils.consumeQuietly(entity);
			throw new IOException("icon load failed: " + response.getStatusLine());
		}
		byte[] bytes = EntityUtils.toByteArray(entity);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
