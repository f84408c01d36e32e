/*
 * Feeds a list with six rows, each a title and a left icon taken from two parallel arrays by
 * position. The two arrays must keep the same length and order.
 */
package com.calvafen.mid.launcher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorletec.mid.launcher.R;

/**
 * Rows of the built-in widget dialog, in the order Launcher's click handler expects: weather,
 * switcher, cleaner, recent tasks, recent apps, search.
 */
public class IsAddapter extends BaseAdapter {
	private static final int[] TITLES = { R.string.widget_weather, R.string.widget_switcher,
			R.string.taskCleaner_logo, R.string.recentTask_logo, R.string.recentApps_logo,
			R.string.search };
	private static final int[] ICONS = { R.drawable.ruiweather, R.drawable.widget_switcher_icon,
			R.drawable.widget_memory_sweeper_icon, R.drawable.widget_recenttask_icon,
			R.drawable.widget_recentapps_icon, R.drawable.search };
	private final LayoutInflater mInflater;
	private final Launcher mLauncher;

	public IsAddapter(Launcher launcher) {
		mLauncher = launcher;
		mInflater = launcher.getLayoutInflater();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused; the layout's root must be a TextView, as the cast below
			// requires.
			convertView = mInflater.inflate(R.layout.add_list_item, parent, false);
		}
		TextView textView = (TextView) convertView;
		textView.setText(mLauncher.getString(TITLES[position]));
		textView.setCompoundDrawablesWithIntrinsicBounds(ICONS[position], 0, 0, 0);
		return convertView;
	}

	public int getCount() {
		return TITLES.length;
	}

	public Object getItem(int position) {
		// The item is the title's string resource id, not its text.
		return TITLES[position];
	}

	public long getItemId(int position) {
		return position;
	}
}
