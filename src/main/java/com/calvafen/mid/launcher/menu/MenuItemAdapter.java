/*
 * Builds menu cells in code, each a vertical LinearLayout holding an ImageView then a TextView,
 * and fills them from a list of MenuItemInfo. Recycled cells are reused, and only their picture,
 * text and tag change.
 */
package com.calvafen.mid.launcher.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvafen.mid.launcher.UtiliesDimension;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;

/**
 * Cells of a menu page: icon above label. Each cell's tag is the item id as text, which
 * MenuManager.MenuItemClick parses.
 */
public class MenuItemAdapter extends BaseAdapter {
	/** Height of a menu cell in dp; the tab titles take a share of it. */
	static final int MENU_ITEM_HEIGHT = 70;
	private Context mContext;
	private ArrayList<MenuItemInfo> mItems;
	private int itemHeight;

	public MenuItemAdapter(Context context, ArrayList<MenuItemInfo> items) {
		mContext = context;
		mItems = items;
		// Converts dp to pixels: at density 1.5 a cell is 105 px high and its square icon 52 px.
		itemHeight = (int) (MENU_ITEM_HEIGHT * UtiliesDimension.getInstance(context).getDensity());
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the item's own id, not its position.
		return mItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout cell;
		// Any LinearLayout passed back is taken as a cell built here. Binding reads child 0 as the
		// icon and child 1 as the title.
		if (convertView instanceof LinearLayout) {
			cell = (LinearLayout) convertView;
		} else {
			cell = new LinearLayout(mContext);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemHeight));
			cell.setBackgroundResource(R.drawable.rui_menu_item_bg);
			ImageView icon = new ImageView(mContext);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			cell.addView(icon, new LinearLayout.LayoutParams(itemHeight / 2, itemHeight / 2));
			TextView title = new TextView(mContext);
			title.setGravity(Gravity.CENTER);
			title.setSingleLine(true);
			// Size is in scaled pixels, the TextView default unit.
			title.setTextSize(12);
			title.setTextColor(Color.BLACK);
			cell.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		MenuItemInfo info = mItems.get(position);
		((ImageView) cell.getChildAt(0)).setImageResource(info.getIconRes());
		((TextView) cell.getChildAt(1)).setText(info.getTitleRes());
		// The id is set as text on every bind, since a reused cell still carries the id of its
		// last item.
		cell.setTag(String.valueOf(info.getId()));
		return cell;
	}
}
