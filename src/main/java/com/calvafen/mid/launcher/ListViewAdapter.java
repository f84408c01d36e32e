/*
 * Fills a settings list: each row shows the map's "title" and "info" values in two TextViews of
 * rui_setting_item. Row views are recycled through a holder kept in the view tag. Each row gets a
 * rounded-corner background chosen by its position.
 */
package com.calvafen.mid.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorletec.mid.launcher.R;

import java.util.List;
import java.util.Map;

/** ListView的适配器类 **/
public class ListViewAdapter extends SimpleAdapter {

	static class Viewholder {
		private TextView title;
		private TextView info;
	}

	private LayoutInflater inflater;
	/**
	 * Points at the same list given to SimpleAdapter, so rows read the data the superclass counts.
	 */
	private List<? extends Map<String, ?>> list;

	public ListViewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		list = data;
		inflater = LayoutInflater.from(context);

	}

	/** 显示设置项的标题和信息 **/
	public View getView(final int position, View convertview, ViewGroup parent) {
		Viewholder holder = null;

		// A new view is inflated only when no recycled one is given; a recycled view reuses its
		// tagged holder.
		if (convertview == null) {

			holder = new Viewholder();
			convertview = inflater.inflate(R.layout.rui_setting_item, null);
			holder.title = (TextView) convertview.findViewById(R.id.title);
			holder.info = (TextView) convertview.findViewById(R.id.info);
			// 为view设置标签
			convertview.setTag(holder);
		} else {
			// 取出holder
			holder = (Viewholder) convertview.getTag();
		}
		// 背景按位置设置，复用的view也要更新
		convertview.setBackgroundResource(getbg(position));
		// 设置数据
		holder.title.setText(list.get(position).get("title").toString());
		// Every map needs non-null "title" and "info" entries, or toString throws.
		holder.info.setText(list.get(position).get("info").toString());
		return convertview;
	}



	/**
	 * With 3 rows, row 0 gets the top style, row 1 the middle and row 2 the bottom; a single row
	 * gets the top style because position 0 is checked first.
	 */
	private int getbg(int position) {
		int id = 0;
		if (position == 0) {
			id = R.drawable.corner_listview_top_item_style;
		} else if (position == getCount() - 1) {
			id = R.drawable.corner_listview_buttom_item_style;
		} else {
			id = R.drawable.corner_listview_mid_type;
		}
		return id;

	}

}
