/*
 * Binds each installed theme to a grid cell with its name, or its package name when it has none, a
 * mark when its flag is 1, and an icon from BitmapCache that may arrive later. Tapping a theme not
 * in use opens a confirm dialog. Its positive button calls useTheme, which rewrites the flags in
 * the theme table, updates and re-sorts the list this adapter shows, then restarts the launcher.
 */
package com.calvafen.mid.launcher.theme;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherSettings;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCache;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCallback;
import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows of the local theme grid: the theme icon, its name and a mark on the theme in use. A tap
 * offers to use the theme.
 */
public class RuiThemeLocalAdapter extends ArrayAdapter<ThemeLocalData> {
	private Context context;
	private int resource;
	/**
	 * This is the same list passed to ArrayAdapter, so sorting it reorders the rows shown.
	 */
	private ArrayList<ThemeLocalData> list;
	private LayoutInflater inflater;

	public RuiThemeLocalAdapter(Context context, int resource, ArrayList<ThemeLocalData> list) {
		super(context, resource, list);
		this.context = context;
		this.resource = resource;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		final ThemeLocalData data = getItem(position);
		final ImageView image = (ImageView) convertView.findViewById(R.id.theme_imageview);
		final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.theme_progress);
		ImageView used = (ImageView) convertView.findViewById(R.id.theme_whichused);
		TextView name = (TextView) convertView.findViewById(R.id.theme_textview);
		name.setText(data.getThemeName() != null ? data.getThemeName() : data.getPackageName());
		used.setVisibility(data.getFlag() == 1 ? View.VISIBLE : View.GONE);
		// The package-name tag lets the late callback check that the recycled view still shows
		// this theme before setting the image.
		image.setTag(data.getPackageName());
		Bitmap bitmap = BitmapCache.getInstance(context).getBitmapFromThemeLocalInfo(data,
				new BitmapCallback() {
					@Override
					public void callBack(String key, Bitmap bitmap) {
						if (data.getPackageName().equals(image.getTag())) {
							image.setImageBitmap(bitmap);
							progress.setVisibility(View.GONE);
						}
					}
				});
		// A null bitmap clears the image, and the progress bar shows until the callback.
		image.setImageBitmap(bitmap);
		progress.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The theme in use offers no dialog.
				if (data.getFlag() == 1) {
					return;
				}
				new RuiAlertDialog.Builder(context).setTitle(R.string.menu_theme)
						.setMessage(R.string.themechangedialog)
						.setPositiveButton(R.string.theme_usenow, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								useTheme(data);
							}
						}).setNegativeButton(R.string.button_cancel, null).show();
			}
		});
		return convertView;
	}

	/**
	 * Marks the theme as the one in use (flag 1, all others 0) and restarts the home screen, which
	 * binds the theme in use when it loads.
	 */
	public void useTheme(ThemeLocalData data) {
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		// The old in-use row is cleared first; in the reverse order the second update would also
		// clear the newly chosen row.
		cv.put(LauncherSettings.RuiTheme.THEMEFLAG, 0);
		cr.update(LauncherSettings.RuiTheme.CONTENT_URI_NO_NOTIFICATION, cv,
				LauncherSettings.RuiTheme.THEMEFLAG + "=?", new String[]{"1"});
		cv.put(LauncherSettings.RuiTheme.THEMEFLAG, 1);
		cr.update(LauncherSettings.RuiTheme.CONTENT_URI_NO_NOTIFICATION, cv,
				LauncherSettings.RuiTheme.THEMEPACKAGENAME + "=?",
				new String[]{data.getPackageName()});
		// Mirrors the table in memory, matching by identity, so only the chosen object gets flag
		// 1.
		for (ThemeLocalData d : list) {
			d.setFlag(d == data ? 1 : 0);
		}
		// compareTo puts the flag-1 theme first, then the rest with the newest date first.
		Collections.sort(list);
		notifyDataSetChanged();
		// Launcher.onNewIntent ends the process on MAIN with a "packageName" extra; the home
		// screen then starts again and applies the theme in use.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(context, Launcher.class);
		intent.putExtra("packageName", data.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
