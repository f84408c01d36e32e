/*
 * Shows recommended apps in a grid, one tab per recommend table, and launches or downloads the
 * chosen one. showTable marks the tab, clears the grid and loads the table's JSON list on a worker
 * thread. The result is posted back to the UI thread and dropped when a newer load has started
 * since. Icons come from BitmapCache, at once when cached or later through a callback. A tap
 * launches an installed app; otherwise it asks for confirmation, then registers the app in
 * SessionApps and hands it to DownloadService.
 */
package com.calvafen.mid.launcher.appstore;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvafen.launcher.common.download.DownloadInfo;
import com.calvafen.launcher.common.download.DownloadManager;
import com.calvafen.launcher.common.download.DownloadService;
import com.calvafen.mid.launcher.LauncherSettings;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCache;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCallback;
import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.calvafen.mid.launcher.downloadapps.DownLoadAppsInfo;
import com.calvafen.mid.launcher.downloadapps.SessionApps;
import com.calvafen.mid.launcher.theme.CustomerHttpClient;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app store: recommended apps by group (one tab per RuiRecommend table), with their icons.
 * A tap on an installed app starts it; on another one it downloads the app, and the finished
 * download is installed through DummyActivity.
 */
public class AppStoreHome extends Activity {
	/**
	 * loadList appends the table name and .json to this base.
	 */
	static final String LIST_URL = "http://recommend.example/recommend/";
	/**
	 * TABLES and TAB_IDS are parallel by index, so they must keep the same length and order:
	 * TAB_IDS[i] is the tab of TABLES[i].
	 */
	private static final String[] TABLES = { LauncherSettings.RuiRecommend.TABLE_HOTGAME,
			LauncherSettings.RuiRecommend.TABLE_HOTLIFE, LauncherSettings.RuiRecommend.TABLE_HOTMEDIA,
			LauncherSettings.RuiRecommend.TABLE_HOTSOCIAL, LauncherSettings.RuiRecommend.TABLE_HOTTOOL };
	private static final int[] TAB_IDS = { R.id.appstore_game_textview, R.id.appstore_life_textview,
			R.id.appstore_media_textview, R.id.appstore_social_textview, R.id.appstore_tool_textview };

	private final ArrayList<RecommendItemInfo> mItems = new ArrayList<RecommendItemInfo>();
	private ItemAdapter mAdapter;
	private ProgressBar mLoading;
	private String mTable;
	/**
	 * Raised on each showTable; a load's result is shown only if no other load started after it.
	 */
	private int mLoadSerial = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstore_home);
		mLoading = (ProgressBar) findViewById(R.id.appstore_item_prgressbar);
		GridView grid = (GridView) findViewById(R.id.appstore_item_gridview);
		mAdapter = new ItemAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemChosen(mItems.get(position));
			}
		});
		for (int i = 0; i < TAB_IDS.length; i++) {
			final String table = TABLES[i];
			findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTable(table);
				}
			});
		}
		showTable(TABLES[0]);
	}

	public String getTable() {
		return mTable;
	}

	public ArrayList<RecommendItemInfo> getItems() {
		return mItems;
	}

	void showTable(final String table) {
		mTable = table;
		for (int i = 0; i < TAB_IDS.length; i++) {
			TextView tab = (TextView) findViewById(TAB_IDS[i]);
			boolean selected = TABLES[i].equals(table);
			tab.setSelected(selected);
			tab.setTextColor(getResources().getColor(selected ? R.color.appstore_textview_sel_color
					: R.color.appstore_textview_nor_color));
		}
		// The old table's items are cleared at once, so they are not shown under the new tab while
		// it loads.
		mItems.clear();
		mAdapter.notifyDataSetChanged();
		mLoading.setVisibility(View.VISIBLE);
		final int serial = ++mLoadSerial;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<RecommendItemInfo> list = loadList(table);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// For example, tapping one tab (serial 2) and then another (serial 3)
						// before the first load ends drops the serial 2 result, so a slow reply
						// cannot overwrite the newer table.
						if (serial != mLoadSerial) {
							return;
						}
						mLoading.setVisibility(View.GONE);
						// null means a failed load and shows the network error; an empty list
						// counts as success and leaves the grid empty.
						if (list == null) {
							Toast.makeText(AppStoreHome.this, R.string.network_error, Toast.LENGTH_SHORT).show();
							return;
						}
						mItems.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/** The list of one table from the recommend server; null when it cannot be had. */
	static ArrayList<RecommendItemInfo> loadList(String table) {
		try {
			HttpGet get = new HttpGet(LIST_URL + table + ".json");
			HttpResponse response = CustomerHttpClient.getHttpClient().execute(get);
			HttpEntity entity = response.getEntity();
			// Any status but 200, or a missing body, gives null; the body is consumed so the
			// connection can be reused.
			if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
				EntityUtils.consumeQuietly(entity);
				return null;
			}
			// The body must be a JSON object with an apps array. Each entry is parsed together
			// with its table, and any parse or network exception yields null.
			JSONArray apps = new JSONObject(EntityUtils.toString(entity, "UTF-8")).getJSONArray("apps");
			ArrayList<RecommendItemInfo> list = new ArrayList<RecommendItemInfo>();
			for (int i = 0; i < apps.length(); i++) {
				list.add(RecommendItemInfo.fromJson(apps.getJSONObject(i), table));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * An app counts as installed when the PackageManager knows its package, whatever its version.
	 */
	private boolean isInstalled(RecommendItemInfo info) {
		try {
			getPackageManager().getPackageInfo(info.packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	void onItemChosen(final RecommendItemInfo info) {
		if (isInstalled(info)) {
			Intent launch = getPackageManager().getLaunchIntentForPackage(info.packageName);
			// An installed package without a launcher activity is left alone.
			if (launch != null) {
				startActivity(launch);
			}
			return;
		}
		new RuiAlertDialog.Builder(this)
				.setTitle(R.string.download_dialog_title)
				.setMessage(getString(R.string.download_dialog_content, info.title))
				.setPositiveButton(R.string.download_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(info);
					}
				})
				.setNegativeButton(R.string.download_dialog_cancel, null)
				.show();
	}

	/**
	 * Starts the download of the app. DownloadService offers an APK downloaded before for install
	 * at once, with the choice to download it again.
	 */
	void download(RecommendItemInfo info) {
		DownloadInfo dInfo = new DownloadInfo(info.title, info.downloadUrl,
				DownloadManager.DOWNLOAD_TYPE_APK);
		dInfo.component = new ComponentName(info.packageName, info.className);
		// The session keeps the app, so the finished download finds it and records its file.
		SessionApps sessionApps = SessionApps.getInstance(this);
		// -1 means the session has no entry for this component, so a new one is made with the
		// placeholder icon; otherwise the existing entry is reused, so repeated taps add no
		// duplicates.
		int index = sessionApps.isDownLoadMyApps(dInfo.component);
		DownLoadAppsInfo app;
		if (index == -1) {
			app = new DownLoadAppsInfo();
			app.title = info.title;
			app.setComponent(dInfo.component);
			app.imgres = R.drawable.app_recommend_indiactor;
			app.downloadUrl = info.downloadUrl;
			sessionApps.addApps(app);
		} else {
			app = sessionApps.getApps(index);
		}
		// Both a new and a reused entry are marked downloading before the service starts.
		app.state = DownLoadAppsInfo.STATE_DOWNLOADING;
		DownloadService.startDownload(getApplicationContext(), dInfo);
	}

	private class ItemAdapter extends BaseAdapter {
		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Item views are recycled, so every field is reset for the current item.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.appstore_item, parent, false);
			final RecommendItemInfo info = mItems.get(position);
			final ImageView icon = (ImageView) view.findViewById(R.id.icon);
			((TextView) view.findViewById(R.id.title)).setText(info.title);
			// The tag binds the image view to its item. The callback below sets the bitmap only if
			// the view still shows that item, since a recycled view may have moved on to another
			// one.
			icon.setTag(info);
			icon.setImageResource(R.drawable.app_recommend_indiactor);
			Bitmap bitmap = BitmapCache.getInstance(AppStoreHome.this).getRecommendIcon(info,
					new BitmapCallback() {
						@Override
						public void callBack(String key, Bitmap bitmap) {
							if (icon.getTag() == info && bitmap != null) {
								icon.setImageBitmap(bitmap);
							}
						}
					});
			// A cached bitmap that is not recycled is shown at once; otherwise the placeholder
			// stays until the callback delivers.
			if (bitmap != null && !bitmap.isRecycled()) {
				icon.setImageBitmap(bitmap);
			}
			return view;
		}
	}
}
