/*
 * The adapter builds the rows of the white-list dialog, each with the app's activity icon, its
 * title and a check box that mirrors AppInfo.isWriteClearn. A tap anywhere on a row flips that
 * flag and the box together; the flags only live on the AppInfo objects held by the adapter's
 * list.
 */
package com.calvafen.mid.launcher.widget.taskcleaner;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvafen.mid.launcher.AppInfo;
import com.calvafen.mid.launcher.AppRowAdapter;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;

/**
 * Rows of the cleaner white-list dialog. A tap on a row flips isWriteClearn on its AppInfo.
 */
public class WriteClearnAdapter extends AppRowAdapter {
	private Context mContext;
	/**
	 * When false the check box is hidden, but a tap still flips the flag.
	 */
	private boolean mShowCheck;

	public WriteClearnAdapter(Context context, ArrayList<AppInfo> apps, boolean showCheck) {
		super(apps, LayoutInflater.from(context));
		mContext = context;
		mShowCheck = showCheck;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = rowView(convertView, parent);
		final AppInfo info = mApps.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
		try {
			// The icon is looked up for each bind; if the component is gone the row shows no icon.
			icon.setImageDrawable(mContext.getPackageManager().getActivityIcon(info.componentName));
		} catch (PackageManager.NameNotFoundException e) {
			icon.setImageDrawable(null);
		}
		((TextView) convertView.findViewById(R.id.app_title)).setText(info.title);
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.hide_check);
		check.setVisibility(mShowCheck ? View.VISIBLE : View.GONE);
		// Set from the model on every bind, so a recycled row never keeps the previous app's check
		// state.
		check.setChecked(info.isWriteClearn);
		// The listener is replaced on every bind and captures this position's info and check box,
		// so a recycled row acts on the app it now shows.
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
