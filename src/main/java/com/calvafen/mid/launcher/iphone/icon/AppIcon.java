/*
 * Binds one launcher item to a view inflated from a layout, whose picture, title and badge views
 * are found by id once inflation finishes. Sizes start at the shortcut values from
 * UtiliesDimension, and changeToAppDemessions swaps in the app values. setIcon loads the picture
 * through BitmapCache, which may answer at once or through a later callback. setInfo and getInfo
 * hold the bound item.
 */
package com.calvafen.mid.launcher.iphone.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvafen.mid.launcher.DragController;
import com.calvafen.mid.launcher.IconItemInfo;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.ShortcutInfo;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCache;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCallback;
import com.dorletec.mid.launcher.R;

/**
 * An app or shortcut icon: picture, title and a top-right badge. Root of layout application_item.
 */
public class AppIcon extends RelativeLayout {
	/** Badge type for a newly installed app. */
	public static final int TYPE_NEW_APP = 1;

	private ImageView mIcon;
	private TextView mTitle;
	private ImageView mTopRightIcon;
	private IconItemInfo mIconInfo;
	private ShortcutInfo mInfo;
	private Launcher mLauncher;
	private DragController mDragController;

	public AppIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The three ids must exist in the inflated layout, because later calls use these views
		// without null checks.
		mIcon = (ImageView) findViewById(R.id.app_icon);
		mTitle = (TextView) findViewById(R.id.app_title);
		mTopRightIcon = (ImageView) findViewById(R.id.top_right_icon);
		UtiliesDimension d = UtiliesDimension.getInstance(getContext());
		setIconSize(d.getShortcutIconWidth(), d.getShortcutIconHeight());
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, d.getTextTitleSize(true));
	}

	private void setIconSize(int w, int h) {
		// Edits the icon's existing layout params in place, so the layout must give the icon some.
		ViewGroup.LayoutParams lp = mIcon.getLayoutParams();
		lp.width = w;
		lp.height = h;
		mIcon.setLayoutParams(lp);
	}

	/** Switches from the desktop shortcut sizes to the all-apps sizes. */
	public void changeToAppDemessions() {
		UtiliesDimension d = UtiliesDimension.getInstance(getContext());
		setIconSize(d.getAppIconWidth(), d.getAppIconHeight());
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, d.getTextTitleSize(false));
	}

	public void setTopRightIconVisibility(boolean visible, int type) {
		// Only TYPE_NEW_APP sets a picture; any other type shows whatever image the badge held
		// before.
		if (type == TYPE_NEW_APP) {
			mTopRightIcon.setImageResource(R.drawable.new_app_notify);
		}
		mTopRightIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Shows the cached icon at once, or loads it off the main thread and shows it when ready. */
	public void setIcon(final IconItemInfo info) {
		mIconInfo = info;
		Bitmap bitmap = BitmapCache.getInstance(getContext()).getBitmapFromItemInfo(info,
				new BitmapCallback() {
					@Override
					public void callBack(String key, Bitmap bitmap) {
						// The view may have been bound to another item before the load finished.
						// In that case the callback does nothing, as it also does for a null or
						// recycled bitmap.
						if (mIconInfo == info && bitmap != null && !bitmap.isRecycled()) {
							mIcon.setImageBitmap(bitmap);
						}
					}
				});
		// A null result leaves the previous picture in place until the callback delivers one.
		if (bitmap != null) {
			mIcon.setImageBitmap(bitmap);
		}
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setInfo(ShortcutInfo info) {
		mInfo = info;
	}

	public ShortcutInfo getInfo() {
		return mInfo;
	}

	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	public void setDragController(DragController dragController) {
		mDragController = dragController;
	}
}
