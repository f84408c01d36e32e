/*
 * Shows a user folder on the workspace as a grid preview with a title, and acts as a drop target
 * that takes app and shortcut icons into the folder. fromXml inflates the view, binds the
 * UserFolderInfo and launcher, and fills the preview. The drag callbacks then run onDragEnter,
 * then acceptDrop, then onDrop or onDragExit. onDragEnter computes the shared static capacity that
 * acceptDrop reads. hadTweenStart carries state from enter to exit, so the drag view's tween is
 * reversed only when it was started.
 */
package com.calvafen.mid.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvafen.mid.launcher.iphone.icon.RuiFolderGridView;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;

public class FolderIcon extends RelativeLayout implements DropTarget {

	private Launcher mLauncher;
	public RuiFolderGridView mFolderIcon;// 文件图标
	private TextView mFolderText;
	private UserFolderInfo mInfo;
	/**
	 * Shared by every folder icon and set on each onDragEnter to grid cells on the short axis
	 * times the long axis; for example 4 × 5 gives 20. While it is still 0, acceptDrop refuses
	 * every item because any size is >= 0.
	 */
	public static int folderMaxContents = 0;// 文件夹最大容量
	private Context mContext;
	private ScaleAnimation mScaleAnimation;
	/**
	 * True only between an onDragEnter that started the drag view's tween and the next onDragExit.
	 */
	private boolean hadTweenStart = false;
	private int mIconWidth;// icon width
	private int mIconHeight;// icon height
	private int mIconPaddingTop;

	public FolderIcon(Context context) {
		super(context);
		mContext = context;
	}

	public FolderIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		mFolderIcon = (RuiFolderGridView) findViewById(R.id.folderIcon);
		mFolderText = (TextView) findViewById(R.id.folderText);
		UtiliesDimension.getInstance(mContext)
				.getShortcutItemWidth();
		UtiliesDimension.getInstance(mContext)
				.getShortcutItemHeight();
		mIconWidth = UtiliesDimension.getInstance(mContext)
				.getShortcutIconWidth();
		mIconHeight = UtiliesDimension.getInstance(mContext)
				.getShortcutIconHeight();
		mIconPaddingTop = UtiliesDimension.getInstance(mContext)
				.getAppdownLoadPaddintTop();

		RelativeLayout.LayoutParams lp = (LayoutParams) mFolderIcon
				.getLayoutParams();

		// Gives the preview grid the shortcut icon size and the shared top padding, so it uses the
		// same dimensions as shortcut icons.
		lp.width = mIconWidth;
		lp.height = mIconHeight;

		lp.setMargins(0, mIconPaddingTop, 0, 0);

		mFolderIcon.setLayoutParams(lp);

	}

	/**
	 * 从xml 中构造 FolderIcon
	 */
	static FolderIcon fromXml(int resId, Launcher launcher, ViewGroup group,
			UserFolderInfo folderInfo) {
		// Inflated without attaching, so the caller adds the icon to group. mLauncher and mInfo
		// are set only here, and acceptDrop and onDrop need both, so icons must be built through
		// this method.
		FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(
				resId, group, false);
		icon.mFolderText.setText(folderInfo.title);
		icon.setTag(folderInfo);
		icon.setOnClickListener(launcher);
		icon.mInfo = folderInfo;
		icon.mLauncher = launcher;
		icon.mFolderIcon.addChilds(folderInfo);
		float titlesize = UtiliesDimension.getInstance(launcher)
				.getTextTitleSize(true);
		icon.mFolderText.setTextSize(titlesize);

		return icon;
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		boolean acceptable = true;
		// 超出最大容量不可以
		if (mInfo.size() >= folderMaxContents) {
			acceptable = false;
		} else {
			ItemInfo item = (ItemInfo) dragInfo;
			int type = item.itemType;
			// Only app, shortcut and download-widget items qualify. They must not already be in
			// this folder, and the folder must be on the workspace screen currently shown.
			if ((type == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION
					|| type == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT
					|| type == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_DOWNLOADAPPS)
					&& (item.container != mInfo.id)
					&& (mInfo.screen == mLauncher.getCurrentWorkspaceScreen())) {
				acceptable = true;
			} else {
				acceptable = false;
			}
		}
		return acceptable;
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, DragView dragView, Object dragInfo,
			Rect recycle) {
		return null;
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		ShortcutInfo item;
		// Application entries are turned into a shortcut first; any other dragInfo is cast
		// straight to ShortcutInfo.
		if (dragInfo instanceof AppInfo) {
			item = ((AppInfo) dragInfo).makeShortcut();
		} else {
			item = (ShortcutInfo) dragInfo;
		}
		// The item is added to the model, then to the database at cell 0,0 inside the folder's
		// container, then to the preview. This keeps both lists in the same order, which
		// removeFolderItem relies on.
		mInfo.add(item);
		LauncherModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id, mInfo.screen, 0, 0);
		mFolderIcon.addChild(item);
	}

	// 刷新文件夹，zoom in 效果
	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		ItemInfo info = (ItemInfo) dragInfo;
		folderMaxContents = UtiliesDimension.getInstance(getContext())
				.getShortAxisCells()
				* UtiliesDimension.getInstance(getContext()).getLongAxisCells() ;
		// Returning here skips the zoom and the title hiding, so a full folder or an unsupported
		// item type gives no hover feedback.
		if (mInfo.size() >= folderMaxContents
				|| (info.itemType != LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT
						&& info.itemType != LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION
						&& info.itemType != LauncherSettings.Favorites.ITEM_TYPE_WIDGET_DOWNLOADAPPS)) {
			return;
		} else {
			if (dragInfo instanceof AppInfo || dragInfo instanceof ShortcutInfo) {
				dragView.tweenStart(false);
				hadTweenStart = true;
			}
		}
		AccelerateDecelerateInterpolator adInterpolator = new AccelerateDecelerateInterpolator();
		toggleFolderTitle(true);
		// Grows the preview to 115% around its centre in 100 ms; fillAfter keeps it enlarged while
		// the item hovers.
		mScaleAnimation = new ScaleAnimation(1.0f, 1.15f, 1.0f, 1.15f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mScaleAnimation.setDuration(100);
		mScaleAnimation.setInterpolator(adInterpolator);
		mScaleAnimation.setFillAfter(true);
		mFolderIcon.startAnimation(mScaleAnimation);

	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		return;
	}

	// 退出文件刷新， zoom out 效果
	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {

		// Reverses the tween only if onDragEnter started it, then clears the flag for the next
		// drag.
		if (hadTweenStart) {
			dragView.tweenStart(true);
			hadTweenStart = false;
		}

		AccelerateDecelerateInterpolator adInterpolator = new AccelerateDecelerateInterpolator();
		// Shrinks the preview from 115% back to normal size. Without fillAfter, the view ends at
		// its normal scale.
		mScaleAnimation = new ScaleAnimation(1.15f, 1.0f, 1.15f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mScaleAnimation.setDuration(100);
		mScaleAnimation.setInterpolator(adInterpolator);
		mFolderIcon.startAnimation(mScaleAnimation);
		toggleFolderTitle(false);

	}

	public void removeFolderItem(ShortcutInfo item) {
		for (int i = 0; i < mInfo.size(); i++) {
			if (mInfo.get(i).equals(item)) {
				mInfo.remove(i);
				mFolderIcon.removeChild(i);
				// Removal shifts the next entry into slot i, so the loop steps back to check that
				// entry too. Every entry equal to item is removed, not only the first.
				i--;
			}
		}
	}
	
	public void removeAll(ArrayList<ShortcutInfo>selects){
		int count = selects.size();
		for (int i = 0; i < count; i++) {
			ShortcutInfo item = selects.get(i);
			// Each selected item goes through removeFolderItem, so the model and the preview stay
			// in step.
			removeFolderItem(item);
		}
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}

	public void setText(String text) {
		mFolderText.setText(text);
	}

	/**
	 * True hides the title with GONE so it takes no layout space; false shows it again.
	 */
	public void toggleFolderTitle(boolean isHide) {
		if (isHide) {
			mFolderText.setVisibility(View.GONE);
		} else {
			mFolderText.setVisibility(View.VISIBLE);
		}
	}

}
