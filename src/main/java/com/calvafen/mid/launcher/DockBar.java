/*
 * Bottom dock with ITEM_COUNT slots, each a DockItem that holds either a shortcut view or an empty
 * frame, with the launcher's handle view placed before the middle slot. The dock is both a drag
 * source and a drop target. A long click starts a move and hides the icon; onDrop puts the item
 * into the empty slot under the pointer and saves it; onDropCompleted then empties or restores the
 * source slot. mDockLock blocks dragging out, dropping in and tapping empty slots. setLauncher
 * must come first, because building the slots and filling them uses mLauncher.
 */
package com.calvafen.mid.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvafen.mid.launcher.downloadapps.DownLoadAppsInfo;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;

/**
 * The dock: ITEM_COUNT app slots with the all-apps handle in the middle. Items are stored with
 * container -101 and their slot in cellX. An empty slot shows a frame; tapping it picks an app.
 */
public class DockBar extends LinearLayout implements DropTarget, DragSource,
		DragController.DragListener, View.OnLongClickListener {
	static final int ITEM_COUNT = 4;

	private Launcher mLauncher;
	private DragController mDragController;
	/**
	 * Empty until createLayout; clear resets it, so loops over slots do nothing between the two
	 * calls.
	 */
	private DockItem[] mDockItems = new DockItem[0];
	private boolean mDockLock;
	/**
	 * Slot of the item being dragged out of this dock, or -1 when no dock drag is in progress.
	 */
	private int mDragPosition = -1;
	private final int[] mTempLoc = new int[2];

	public DockBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
		// Rebuilding discards every slot's contents, so items have to be placed again with
		// addInDockBar afterwards.
		clear();
		createLayout();
		fillToDockBar();
	}

	public void setDragController(DragController dragController) {
		mDragController = dragController;
	}

	public void setDockLock(boolean lock) {
		mDockLock = lock;
	}

	public void clear() {
		removeAllViews();
		mDockItems = new DockItem[0];
	}

	public void createLayout() {
		int width = UtiliesDimension.getInstance(getContext()).getDockItemWidth();
		mDockItems = new DockItem[ITEM_COUNT];
		for (int i = 0; i < ITEM_COUNT; i++) {
			// With 4 slots the handle goes in before slot 2, so the children are slot 0, slot 1,
			// handle, slot 2, slot 3.
			if (i == ITEM_COUNT / 2) {
				View handle = mLauncher.getHandleViewParent();
				// A view can have only one parent, so the handle is detached from any earlier
				// parent before it is added here.
				if (handle.getParent() != null) {
					((ViewGroup) handle.getParent()).removeView(handle);
				}
				addView(handle, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
			}
			mDockItems[i] = new DockItem(getContext(), i);
			addView(mDockItems[i], new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
		}
	}

	public DockItem[] getDockViewArray() {
		return mDockItems;
	}

	/** Puts the item in slot item.cellX; an app from the list is stored as a new shortcut. */
	public void addInDockBar(ItemInfo info) {
		int position = info.cellX;
		// Out-of-range positions are ignored and nothing is saved.
		if (position < 0 || position >= mDockItems.length) {
			return;
		}
		// Anything that is neither AppInfo nor ShortcutInfo fails this cast.
		ShortcutInfo item = info instanceof AppInfo ? new ShortcutInfo((AppInfo) info)
				: (ShortcutInfo) info;
		// Only items not already in the dock are written to the database, so placing saved dock
		// items does not rewrite them.
		if (item.container != LauncherSettings.Favorites.CONTAINER_DOCK) {
			saveInDock(item, position);
		}
		mDockItems[position].setItem(item);
	}

	private void saveInDock(ShortcutInfo item, int position) {
		item.container = LauncherSettings.Favorites.CONTAINER_DOCK;
		item.screen = -1;
		item.cellX = position;
		item.cellY = 0;
		// The in-memory fields are set to the same screen -1, cellX slot and cellY 0 that are
		// written to the database.
		LauncherModel.addOrMoveItemInDatabase(mLauncher, item, LauncherSettings.Favorites.CONTAINER_DOCK, -1, position, 0);
	}

	public void fillToDockBar() {
		for (DockItem item : mDockItems) {
			// setItem(null) on an empty slot only makes its frame visible.
			if (item.mInfo == null) {
				item.setItem(null);
			}
		}
	}

	public void showFrame() {
		for (DockItem item : mDockItems) {
			item.showFrame(item.mInfo == null);
		}
	}

	public void deleteItemAt(int position) {
		if (position >= 0 && position < mDockItems.length) {
			mDockItems[position].setItem(null);
		}
	}

	public void removeItems(ArrayList<AppInfo> apps) {
		for (DockItem item : mDockItems) {
			// Slots that are empty or whose item has no intent are skipped.
			if (item.mInfo == null || item.mInfo.intent == null) {
				continue;
			}
			ComponentName name = item.mInfo.intent.getComponent();
			for (AppInfo app : apps) {
				// Matches by package name, so every dock shortcut of a removed package is deleted
				// from the database, from the desktop and from its slot.
				if (name != null && name.getPackageName().equals(app.componentName.getPackageName())) {
					LauncherModel.deleteItemFromDatabase(mLauncher, item.mInfo);
					mLauncher.removeItemInDesktop(item.mInfo);
					item.setItem(null);
					break;
				}
			}
		}
	}

	public boolean onLongClick(View v) {
		// No drag starts when the dock is locked, outside touch mode, or when the view's tag is
		// not a ShortcutInfo.
		if (mDockLock || !v.isInTouchMode() || !(v.getTag() instanceof ShortcutInfo)) {
			return false;
		}
		ShortcutInfo info = (ShortcutInfo) v.getTag();
		// The source slot comes from cellX, which saveInDock keeps equal to the slot index.
		mDragPosition = info.cellX;
		mDragController.startDrag(v, this, info, DragController.DRAG_ACTION_MOVE);
		// Stays hidden until onDropCompleted either empties the slot or shows the view again.
		v.setVisibility(INVISIBLE);
		return true;
	}

	public void onDropCompleted(View target, boolean success) {
		if (mDragPosition < 0) {
			return;
		}
		DockItem item = mDockItems[mDragPosition];
		// After a successful drop elsewhere the slot is emptied. Otherwise the view is shown
		// again: this covers a drop back on the dock, where onDrop already moved mDragPosition to
		// the new slot, a drop on a RuiDeleteAppZone or InformationZone, and a failed drop.
		if (success && target != this && !(target instanceof RuiDeleteAppZone)
				&& !(target instanceof InformationZone)) {
			item.setItem(null);
		} else if (item.mItemView != null) {
			item.mItemView.setVisibility(VISIBLE);
		}
		mDragPosition = -1;
	}

	public void onDragStart(DragSource source, Object info, int dragAction) {
		showFrame();
	}

	public void onDragEnd() {
		showFrame();
	}

	private DockItem slotAt(int x, int y) {
		for (DockItem item : mDockItems) {
			item.getLocationOnScreen(mTempLoc);
			// Only x is tested, since the dock is a single row; a pointer beyond every slot gives
			// null.
			if (x >= mTempLoc[0] && x < mTempLoc[0] + item.getWidth()) {
				return item;
			}
		}
		return null;
	}

	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		// DownLoadAppsInfo items are refused even when they pass the type test.
		if (mDockLock || !(dragInfo instanceof AppInfo || dragInfo instanceof ShortcutInfo)
				|| dragInfo instanceof DownLoadAppsInfo) {
			return false;
		}
		DockItem slot = slotAt(x, y);
		// Accepts only an empty slot, or the dragged item's own slot when the drag came from this
		// dock.
		return slot != null && (slot.mInfo == null
				|| (source == this && slot.mPosition == mDragPosition));
	}

	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		DockItem slot = slotAt(x, y);
		ShortcutInfo info;
		// An in-dock move frees the old slot and points mDragPosition at the new one, so
		// onDropCompleted shows the new view.
		if (source == this) {
			info = mDockItems[mDragPosition].mInfo;
			mDockItems[mDragPosition].setItem(null);
			mDragPosition = slot.mPosition;
		} else if (dragInfo instanceof AppInfo) {
			info = new ShortcutInfo((AppInfo) dragInfo);
			mLauncher.addItemInDesktop(info);
		} else {
			info = (ShortcutInfo) dragInfo;
			mLauncher.addItemInDesktop(info);
		}
		// Runs for every source, which also rewrites a moved item's cellX to its new slot.
		saveInDock(info, slot.mPosition);
		slot.setItem(info);
	}

	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
	}

	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
	}

	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo, Rect recycle) {
		return null;
	}

	/** One dock slot: the item's icon view, or the empty frame. */
	public class DockItem extends FrameLayout implements View.OnClickListener {
		final int mPosition;
		ShortcutInfo mInfo;
		View mItemView;
		private final ImageView mFrame;

		DockItem(Context context, int position) {
			super(context);
			mPosition = position;
			mFrame = new ImageView(context);
			mFrame.setImageResource(R.drawable.dock_empty);
			mFrame.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mFrame.setOnClickListener(this);
			addView(mFrame, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}

		void setItem(ShortcutInfo info) {
			// The previous icon view is always removed first, so a slot never holds more than one
			// item view besides its frame.
			if (mItemView != null) {
				removeView(mItemView);
				mItemView = null;
			}
			mInfo = info;
			if (info != null) {
				mItemView = mLauncher.createShortcut_Iphone(R.layout.application_item, this, info);
				mItemView.setOnLongClickListener(DockBar.this);
				addView(mItemView);
			}
			// The frame is visible only while the slot is empty.
			showFrame(info == null);
		}

		public void showFrame(boolean show) {
			mFrame.setVisibility(show ? VISIBLE : INVISIBLE);
		}

		public void onClick(View v) {
			// Only an empty slot of an unlocked dock reacts, asking the launcher to pick an app
			// for this position.
			if (mInfo == null && !mDockLock) {
				mLauncher.pickAppToDockBar(mPosition);
			}
		}
	}
}
