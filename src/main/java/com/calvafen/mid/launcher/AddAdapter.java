/*
 * Supplies the five fixed rows of the add dialog. Each row is a text and a left-side icon, built
 * once from resources in the constructor, and positions match the ITEM_ constants. getView reuses
 * a row by setting its text, icon and tag.
 */
package com.calvafen.mid.launcher;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorletec.mid.launcher.R;

import java.util.ArrayList;

/**
 * Rows of the "add to home screen" dialog, in the order Launcher's click handler expects:
 * widgets, folder, wallpaper, built-in widgets, applications.
 */
public class AddAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final ArrayList<ListItem> mItems = new ArrayList<ListItem>();

	/**
	 * Each value is its row's position in mItems, so reordering the adds in the constructor means
	 * renumbering these.
	 */
	public static final int ITEM_APPWIDGET = 0;
	public static final int ITEM_FOLDER = 1;
	public static final int ITEM_WALLPAPER = 2;
	public static final int ITEM_RUI_WIDGET = 3;
	public static final int ITEM_APPLICATION = 4;

	static class ListItem {
		final CharSequence text;
		final int imageResource;

		/**
		 * The text is resolved once here, so a later locale change does not reach rows that
		 * already exist.
		 */
		ListItem(Resources res, int textResourceId, int imageResource) {
			text = res.getString(textResourceId);
			this.imageResource = imageResource;
		}
	}

	public AddAdapter(Launcher launcher) {
		super();
		mInflater = launcher.getLayoutInflater();
		Resources res = launcher.getResources();
		mItems.add(new ListItem(res, R.string.group_widgets, R.drawable.ic_launcher_appwidget));
		mItems.add(new ListItem(res, R.string.group_folder, R.drawable.ic_launcher_folder));
		mItems.add(new ListItem(res, R.string.group_wallpapers, R.drawable.ic_launcher_wallpaper));
		mItems.add(new ListItem(res, R.string.ruiwedget, R.drawable.menu_rui_widget));
		mItems.add(new ListItem(res, R.string.group_applications, R.drawable.ic_launcher_application));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = (ListItem) getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.add_list_item, parent, false);
		}
		TextView textView = (TextView) convertView;
		// The row's ListItem is kept as the view's tag, so it can be read back from the view.
		textView.setTag(item);
		textView.setText(item.text);
		textView.setCompoundDrawablesWithIntrinsicBounds(item.imageResource, 0, 0, 0);
		return convertView;
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * The id is the position, which holds because the list never changes after construction.
	 */
	public long getItemId(int position) {
		return position;
	}
}
