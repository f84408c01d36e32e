/*
 * A text cell for the switcher grid whose width and height are fixed to the shortcut item size
 * once its layout has been inflated.
 */
package com.calvafen.mid.launcher.widget.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvafen.mid.launcher.UtiliesDimension;

public class SwitcherItemView extends TextView {
	public static final String TAG = "SwitcherItemView";
	private Context mContext;
	
	public SwitcherItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext =context;
	}

	public SwitcherItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * 宽高初始化.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The size comes from UtiliesDimension rather than the layout XML, so each cell matches a
		// desktop shortcut. Both constructors set mContext before inflation finishes.
		int itemWidth = UtiliesDimension.getInstance(mContext).getShortcutItemWidth() ;
		int itemHeight = UtiliesDimension.getInstance(mContext).getShortcutItemHeight();
		setWidth(itemWidth);
		setHeight(itemHeight);
	}

}
