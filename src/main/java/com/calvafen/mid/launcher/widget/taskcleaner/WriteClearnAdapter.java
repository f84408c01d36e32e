package com.calvafen.mid.launcher.widget.taskcleaner;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvafen.mid.launcher.AppInfo;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;

/**
 * Rows of the cleaner white-list dialog. A tap on a row flips isWriteClearn on its AppInfo.
 */
public class WriteClearnAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AppInfo> mApps;
	private boolean mShowCheck;
	private LayoutInflater mInflater;

	public WriteClearnAdapter(Context context, ArrayList<AppInfo> apps, boolean showCheck) {
		mContext = context;
		mApps = apps;
		mShowCheck = showCheck;
		mInflater = LayoutInflater.from(context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_dock_adapter_item, parent, false);
		}
		final AppInfo info = mApps.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
		try {
			icon.setImageDrawable(mContext.getPackageManager().getActivityIcon(info.componentName));
		} catch (PackageManager.NameNotFoundException e) {
			icon.setImageDrawable(null);
		}
		((TextView) convertView.findViewById(R.id.app_title)).setText(info.title);
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.hide_check);
		check.setVisibility(mShowCheck ? View.VISIBLE : View.GONE);
		check.setChecked(info.isWriteClearn);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				info.isWriteClearn = !info.isWriteClearn;
				check.setChecked(info.isWriteClearn);
			}
		});
		return convertView;
	}
}
