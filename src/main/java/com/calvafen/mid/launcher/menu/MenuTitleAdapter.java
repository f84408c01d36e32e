/*
 * Supplies one TextView per tab title, each a fixed share of the menu cell height. The title at
 * the focus index is coloured differently from the rest.
 */
package com.calvafen.mid.launcher.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvafen.mid.launcher.UtiliesDimension;

/**
 * Tab titles of the popup menu; the focused title is drawn in the indicator green.
 */
public class MenuTitleAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mTitles;
	private int focus = 0;
	private int titleHeight;

	public MenuTitleAdapter(Context context, String[] titles) {
		mContext = context;
		mTitles = titles;
		// Four tenths of the cell height in pixels; at density 1.5, 70 × 1.5 × 0.4 gives 42.
		titleHeight = (int) (MenuItemAdapter.MENU_ITEM_HEIGHT * UtiliesDimension.getInstance(context).getDensity() * 0.4);
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return mTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void SetFocus(int index) {
		focus = index;
		// Redraws the list so the old and new focused titles change colour.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView title;
		if (convertView instanceof TextView) {
			title = (TextView) convertView;
		} else {
			title = new TextView(mContext);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(16);
			title.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, titleHeight));
		}
		title.setText(mTitles[position]);
		// Set on every bind, because a reused view may still hold the focus colour.
		title.setTextColor(position == focus ? 0xFF56B208 : Color.DKGRAY);
		return title;
	}
}
