/*
 * Fills app rows for a picker; each row shows the title and an icon from BitmapCache, and the icon
 * is set again by a callback when it arrives later. In hide mode the given list itself is sorted
 * once in the constructor, and tapping a row flips that app's isHide and its check box. Without
 * hide mode the row takes no clicks.
 */
package com.calvafen.mid.launcher;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvafen.mid.launcher.bitmapmanager.BitmapCache;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCallback;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * App picker rows (icon and title). In hide mode each row has a check box that sets isHide on
 * the given list's own items.
 */
public class AppToDockAdapter extends AppRowAdapter {

	/**
	 * Hidden apps first, then by title, then by component, so two lists of the same apps with
	 * the same hide states sort alike.
	 */
	public static Comparator<AppInfo> APP_HIDE_COMPARATOR = new Comparator<AppInfo>() {
		@Override
		public int compare(AppInfo a, AppInfo b) {
			// Example: a hidden app sorts before a shown one whatever their titles; two shown apps
			// titled "mail" and "Maps" compare ignoring case, so "mail" comes first.
			if (a.isHide != b.isHide) {
				return a.isHide ? -1 : 1;
			}
			String t1 = a.title == null ? "" : a.title.toString();
			String t2 = b.title == null ? "" : b.title.toString();
			int result = t1.compareToIgnoreCase(t2);
			// Titles equal ignoring case fall back to component order; if either component is
			// null, the two count as equal.
			if (result == 0 && a.componentName != null && b.componentName != null) {
				result = a.componentName.compareTo(b.componentName);
			}
			return result;
		}
	};

	private final Launcher mLauncher;
	private final boolean mHideMode;

	public AppToDockAdapter(Launcher launcher, ArrayList<AppInfo> apps) {
		this(launcher, apps, false);
	}

	public AppToDockAdapter(Launcher launcher, ArrayList<AppInfo> apps, boolean hideMode) {
		super(apps, launcher.getLayoutInflater());
		mLauncher = launcher;
		mHideMode = hideMode;
		if (hideMode) {
			// The sort is in place, so the caller's list is reordered too.
			Collections.sort(mApps, APP_HIDE_COMPARATOR);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = rowView(convertView, parent);
		final AppInfo info = mApps.get(position);
		final ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
		TextView title = (TextView) convertView.findViewById(R.id.app_title);
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.hide_check);
		title.setText(info.title);
		// The tag marks which app the icon now shows; a reused row gets a new tag, so a late
		// callback for an earlier app finds another tag and leaves the icon alone.
		icon.setTag(info);
		Bitmap bitmap = BitmapCache.getInstance(mLauncher).getBitmapFromItemInfo(info,
				new BitmapCallback() {
					@Override
					public void callBack(String key, Bitmap bitmap) {
						if (icon.getTag() == info) {
							icon.setImageBitmap(bitmap);
						}
					}
				});
		icon.setImageBitmap(bitmap);
		if (mHideMode) {
			check.setVisibility(View.VISIBLE);
			check.setChecked(info.isHide);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					info.isHide = !info.isHide;
					check.setChecked(info.isHide);
				}
			});
		} else {
			check.setVisibility(View.GONE);
			// setOnClickListener makes the view clickable even for a null listener, so clickable
			// is cleared after it.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		return convertView;
	}
}
