package com.calvafen.mid.launcher.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.calvafen.mid.launcher.LauncherApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Loads the thumbnail of an online theme. A thumbnail once loaded is kept under the external
 * download folder and read from there next time.
 */
public class ThemeThumbnailLoadTask {
	private ThemeNetWorkJsonThemesData data;

	public ThemeThumbnailLoadTask(ThemeNetWorkJsonThemesData data) {
		this.data = data;
	}

	/**
	 * Returns null when the answer is no image; throws when the load failed and may be retried.
	 */
	public Bitmap getBitmap(Context context) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory()
				+ LauncherApplication.EXT_DOWNLOAD, data.getId() + ".png");
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpGet get = new HttpGet(data.getThumbnailUrl());
		HttpResponse response = CustomerHttpClient.getHttpClient().execute(get);
		HttpEntity entity = response.getEntity();
		if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
			EntityUtils.consumeQuietly(entity);
			throw new IOException("thumbnail load failed: " + response.getStatusLine());
		}
		byte[] bytes = EntityUtils.toByteArray(entity);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap != null) {
			saveFile(file, bytes);
		}
		return bitmap;
	}

	private void saveFile(File file, byte[] bytes) {
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			out.write(bytes);
		} catch (IOException e) {
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
