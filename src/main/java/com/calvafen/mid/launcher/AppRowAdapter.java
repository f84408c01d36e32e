package com.calvafen.mid.launcher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorletec.mid.launcher.R;

import java.util.ArrayList;

/**
 * Rows of a list of apps, one app_dock_adapter_item row (icon, title, check box) for each
 * AppInfo; getView fills the row.
 */
public abstract class AppRowAdapter extends BaseAdapter {
	protected final ArrayList<AppInfo> mApps;
	protected final LayoutInflater mInflater;

	protected AppRowAdapter(ArrayList<AppInfo> apps, LayoutInflater inflater) {
		mApps = apps;
		mInflater = inflater;
	}

	@Override
	public int getCount() {
		return mApps.size();
	}

	@Override
	public Object getItem(int position) {
		return mApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The convert view when there is one, else a new row. */
	protected View rowView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_dock_adapter_item, parent, false);
		}
		return convertView;
	}
}
