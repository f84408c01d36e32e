/*
 * Shows two fragment pages in a ViewPager, installed themes and server themes, with two tab texts
 * that switch pages and mark the current one. The online page starts its first load from onCreate
 * on a worker thread. The task's callbacks post their results to the main looper through
 * ThemeNetWorkDataObserverable, which hands them back to onThemeNetWorkDataGet. The field task is
 * non-null while a load is running, and hasMore decides whether the grid ends with a "get more"
 * cell.
 */
package com.calvafen.mid.launcher.theme;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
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
import com.calvafen.mid.launcher.bitmapmanager.BitmapCache;
import com.calvafen.mid.launcher.bitmapmanager.NetWorkBitmapCallback;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme chooser: a page of local themes and a page of online themes.
 */
public class RuiThemeChooseActivity extends FragmentActivity {
	private ViewPager pager;
	private TextView localText;
	private TextView networkText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rui_theme_chooseview);
		pager = (ViewPager) findViewById(R.id.theme_pager);
		localText = (TextView) findViewById(R.id.theme_indiactor_localTextView);
		networkText = (TextView) findViewById(R.id.theme_indiactor_networkTextView);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 0 is the local page and every other position the online one; getCount
				// limits the pager to two.
				return position == 0 ? new ThemeLocalFragment() : new ThemeNetWorkFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		localText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(0);
			}
		});
		networkText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1);
			}
		});
		// The page listener fires only on a change, so the first tab is marked here by hand.
		showIndicator(0);
	}

	private void showIndicator(int position) {
		localText.setBackgroundResource(position == 0 ? R.drawable.tab_selected_holo
				: R.drawable.tab_unselected_holo);
		networkText.setBackgroundResource(position == 1 ? R.drawable.tab_selected_holo
				: R.drawable.tab_unselected_holo);
	}

	/**
	 * Online themes, a page at a time from the theme server; the last cell loads the next page.
	 */
	public static class ThemeNetWorkFragment extends Fragment implements ThemeNetWorkDataObserver,
			ThemeDownLoadJsonTask.ThemeJsonDataCallback {
		/**
		 * Result codes carried through the observable into onThemeNetWorkDataGet: MORE and END
		 * bring themes, ERROR and CANCEL bring none.
		 */
		public static final int STATUS_MORE = 0;
		public static final int STATUS_END = 1;
		public static final int STATUS_ERROR = 2;
		public static final int STATUS_CANCEL = 3;
		public static final String DIRECTION_NEXT = "next";

		private final ArrayList<ThemeNetWorkJsonThemesData> themes = new ArrayList<ThemeNetWorkJsonThemesData>();
		private final Handler handler = new Handler(Looper.getMainLooper());
		private boolean hasMore = false;
		private ThemeDownLoadJsonTask task;
		private ProgressBar progress;
		private NetWorkAdapter adapter;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			adapter = new NetWorkAdapter();
			try {
				// Registered before the first load so that the posted result can be delivered
				// here; a failure is only logged.
				ThemeNetWorkDataObserverable.getInstance().registerOnThemeNetWork(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The load starts before any view exists, so progress is still null here; onCreateView
			// then shows the bar because task is set.
			loadPage("0");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.theme_network_layout, container, false);
			GridView grid = (GridView) view.findViewById(R.id.theme_network_gridview);
			progress = (ProgressBar) view.findViewById(R.id.theme_network_progress);
			progress.setVisibility(task != null ? View.VISIBLE : View.GONE);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Positions below themes.size() are themes. The only other cell is "get more",
					// which shows only while hasMore is true, and hasMore needs a non-empty page,
					// so a last theme exists. A tap there while a load is running is ignored.
					if (position < themes.size()) {
						download(themes.get(position));
					} else if (task == null) {
						loadPage(String.valueOf(themes.get(themes.size() - 1).getId()));
					}
				}
			});
			return view;
		}

		@Override
		public void onDestroy() {
			if (task != null) {
				task.cancelLoad();
			}
			try {
				ThemeNetWorkDataObserverable.getInstance().unRegisterOnThemeNetWork(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onDestroy();
		}

		private void loadPage(String startId) {
			// Asks for the page after startId, where "0" means the first page. Keeping the task
			// blocks further "get more" taps until a result clears it.
			task = new ThemeDownLoadJsonTask(this, startId, DIRECTION_NEXT, getActivity().getApplicationContext());
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
			}
			new Thread(task, "theme-list").start();
		}

		private void download(ThemeNetWorkJsonThemesData data) {
			DownloadInfo info = new DownloadInfo(data.getName(), data.getDownloadUrl(),
					DownloadManager.DOWNLOAD_TYPE_APK);
			info.component = new ComponentName(data.getPackageName(), data.getClassName());
			DownloadService.startDownload(getActivity().getApplicationContext(), info);
		}

		private void post(final List<ThemeNetWorkJsonThemesData> list, final int status, final int count) {
			// Callbacks arrive on the loading thread; posting to the main looper lets the handler
			// touch the views and the themes list on the UI thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					ThemeNetWorkDataObserverable.getInstance().notifyOnThemeNetWork(list, status, count);
				}
			});
		}

		// Called on the loading thread.
		@Override
		public void onLoadCancel() {
			post(null, STATUS_CANCEL, 0);
		}

		@Override
		public void onLoadError() {
			post(null, STATUS_ERROR, 0);
		}

		/**
		 * An empty answer, a partly parsed one or one with an error code is an error.
		 */
		@Override
		public void callback(ThemeNetWorkJsonData data) {
			// Success needs a message, a theme list and error code "0"; for example, errorCode "1"
			// or a missing themes array reports STATUS_ERROR.
			if (data == null || data.getMessage() == null || data.getThemes() == null
					|| !"0".equals(data.getMessage().getErrorCode())) {
				onLoadError();
				return;
			}
			post(data.getThemes(), data.getMessage().isIsmore() ? STATUS_MORE : STATUS_END,
					data.getMessage().getPageNum());
		}

		@Override
		public void onThemeNetWorkDataGet(List<ThemeNetWorkJsonThemesData> themesdata, int status, int currentcount) {
			// Every result, including an error or a cancel, ends the load, so "get more" works
			// again afterwards.
			task = null;
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
			Context context = getActivity();
			// The toasts need the activity, which is null after detach, so a null context skips
			// them.
			if (status == STATUS_ERROR) {
				if (context != null) {
					Toast.makeText(context, R.string.theme_load_error, Toast.LENGTH_SHORT).show();
				}
				return;
			}
			if (status == STATUS_CANCEL) {
				return;
			}
			themes.addAll(themesdata);
			// For example, 12 themes with ismore true give hasMore true and 13 cells. An empty
			// page ends paging and shows the no-more toast, even when the server said more.
			hasMore = status == STATUS_MORE && themesdata.size() > 0;
			if (themesdata.size() == 0 && context != null) {
				Toast.makeText(context, R.string.nomore_theme, Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
		}

		public List<ThemeNetWorkJsonThemesData> getThemes() {
			return themes;
		}

		private class NetWorkAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return themes.size() + (hasMore ? 1 : 0);
			}

			@Override
			public Object getItem(int position) {
				return position < themes.size() ? themes.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.rui_theme_chooseitem, parent, false);
				}
				final ImageView image = (ImageView) convertView.findViewById(R.id.theme_imageview);
				final ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.theme_progress);
				TextView name = (TextView) convertView.findViewById(R.id.theme_textview);
				convertView.findViewById(R.id.theme_whichused).setVisibility(View.GONE);
				// Clearing the tag makes a thumbnail still loading for this recycled view fail the
				// identity check, so it is not drawn over the cell.
				if (position >= themes.size()) {
					name.setText(R.string.theme_getmore);
					image.setTag(null);
					image.setImageResource(R.drawable.theme_network_load_back);
					bar.setVisibility(View.GONE);
					return convertView;
				}
				final ThemeNetWorkJsonThemesData data = themes.get(position);
				name.setText(data.getName());
				// Callbacks compare this tag by identity and drop results for a theme the recycled
				// view no longer shows.
				image.setTag(data);
				Bitmap bitmap = BitmapCache.getInstance(parent.getContext()).getBitmapFromNetWorkInfo(data,
						new NetWorkBitmapCallback() {
							@Override
							public void callBack(String key, Bitmap bitmap) {
								if (image.getTag() == data) {
									image.setImageBitmap(bitmap);
									bar.setVisibility(View.GONE);
								}
							}

							@Override
							public void loadError(String key, String url, Exception error) {
								if (image.getTag() == data) {
									bar.setVisibility(View.GONE);
								}
							}
						});
				// A cached bitmap shows at once; otherwise the placeholder and progress bar stay
				// until the callback arrives.
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				} else {
					image.setImageResource(R.drawable.theme_network_load_back);
				}
				bar.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
				return convertView;
			}
		}
	}
}
