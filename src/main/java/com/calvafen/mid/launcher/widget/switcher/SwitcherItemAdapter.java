/*
 * Feeds a grid with quick-switch entries, where each list item is a numeric id stored as a string,
 * and shows an icon and a text resource for each id. getView first asks the shared BitmapCache for
 * a switch bitmap. If there is none, it builds one through SwitcherHelper and scales it to the
 * shortcut icon height. The adapter keeps the caller's list object itself, so insert and move
 * reorder the same list the owning view reads on clicks, then refresh the grid.
 */
package com.calvafen.mid.launcher.widget.switcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvafen.mid.launcher.FastBitmapDrawable;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCache;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCallback;
import com.calvafen.mid.launcher.iphone.icon.ImageTool;
import com.dorletec.mid.launcher.R;

import java.util.List;

public class SwitcherItemAdapter extends BaseAdapter {

	private LayoutInflater lif;
	private List<String> list;
	private Context mContext=null;
	private BitmapCache mBitmapCache=null;
	
	public SwitcherItemAdapter(Context context, List<String> list) {
		lif = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		mBitmapCache = BitmapCache.getInstance(context);
	}
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Moves the entry at start to index end, where end is counted after the removal. For example,
	 * [a,b,c] with insert(0,2) becomes [b,c] and then [b,c,a].
	 */
	public void insert(int start,int end){
		String id = list.get(start);
		list.remove(start);
		list.add(end, id);
		notifyDataSetChanged();
	}

	/**
	 * 拖动后位置渲染
	 * @param from
	 * @param to
	 */
	public void move(int from, int to){
		// Only handles moving an entry toward the front, and does nothing when from <= to. The
		// entry is first added at to, which pushes the original to from+1, where it is then
		// removed. For example, [a,b,c] with move(2,0) becomes [c,a,b,c] and then [c,a,b].
		if(from>to){
			list.add(to,list.get(from));
			list.remove(from+1);
			notifyDataSetChanged();
		}
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){  
			convertView = lif.inflate(R.layout.widget_switcher_grid_item,null);  
		}
		SwitcherItemView view = (SwitcherItemView)convertView;
		Drawable drawable = null ;
		// Every entry must parse as a decimal integer or parseInt throws. Id -2 skips the cache
		// and always takes the fallback path below.
		final int id = Integer.parseInt(list.get(position));
		if(id !=-2){
			Bitmap bitmap = mBitmapCache.getSwitchBitmap(id, new BitmapCallback() {
				@Override
				public void callBack(String key, Bitmap bitmap) {
					
				}
			});
			// A null result from the cache leaves drawable null, which selects the fallback
			// branch.
			if(bitmap!=null){
				drawable = new FastBitmapDrawable(bitmap);
			}
		}
		if(drawable!=null){
			view.setCompoundDrawablesWithIntrinsicBounds(null, drawable , null, null);
		} else{
			final Bitmap bitmap = SwitcherHelper.getSwitcherBitmap(mContext, id);
			int gridview_item_height = UtiliesDimension.getInstance(mContext).getShortcutIconHeight();
			// The source bitmap is recycled after scaling, so only back is displayed. If back is
			// null, the cell's top drawable is cleared.
			Bitmap back = ImageTool.createBitmapBySize(bitmap,gridview_item_height, gridview_item_height);			
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
			if(back != null){				
				drawable = new FastBitmapDrawable(back);
			}
			view.setCompoundDrawablesWithIntrinsicBounds(null, drawable , null, null);
		}
		// The label is set on every bind because convertView may be a recycled cell still showing
		// another id.
		int resId = SwitcherHelper.getSwitcherTest(id);
		view.setText(resId);
		return convertView;
	}
}
