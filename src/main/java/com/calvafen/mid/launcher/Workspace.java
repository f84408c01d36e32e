/*
 * Hosts the home screen pages and moves desktop items between them by drag and drop. Items are
 * placed into a page through addInScreen, saved through LauncherModel and registered with
 * mLauncher. removeItems and updateShortcuts walk every page to match items by package or
 * component. A drag started by startDrag keeps its cell in mDragInfo until onDropCompleted clears
 * it. acceptDrop and onDrop first offer the drop to a folder icon under the point, and otherwise
 * find a vacant cell into mTargetCell; scrolling also moves the wallpaper offset.
 */
package com.calvafen.mid.launcher;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvafen.mid.launcher.downloadapps.DownLoadAppsInfo;
import com.calvafen.mid.launcher.downloadapps.IManagerApps;
import com.calvafen.mid.launcher.iphone.icon.AppIcon;
import com.calvafen.mid.launcher.iphone.icon.RuiScrollLayout;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The home screen pager. Its children are CellLayout screens; it is the drop target and drag
 * source of desktop items and pages while a drag rests at an edge.
 */
public class Workspace extends RuiScrollLayout implements DropTarget, DragSource, DragScroller {
	private static final String TAG = "Launcher.Workspace";

	private View.OnLongClickListener mLongClickListener;
	private DragController mDragController;
	private IManagerApps mManagerApps;
	/**
	 * Set by startDrag and cleared by onDropCompleted; while it is non-null, a drop from this
	 * workspace moves that cell instead of creating a new view.
	 */
	private CellLayout.CellInfo mDragInfo;
	/**
	 * The folder icon the drag is over now, so onDragOver can send exit and enter events when it
	 * changes.
	 */
	private FolderIcon mDragOverFolder;
	/**
	 * Filled by findDropCell with the chosen cellX and cellY, and read right after by onDrop.
	 */
	private final int[] mTargetCell = new int[2];
	private final int[] mTempLoc = new int[2];
	/**
	 * mScreenLock blocks starting drags and accepting drops, mScreenMoveLock blocks paging by
	 * touch, and mWallpaperLock stops wallpaper offset updates in scrollTo.
	 */
	private boolean mScreenLock;
	private boolean mScreenMoveLock;
	private boolean mWallpaperLock;
	private final WallpaperManager mWallpaperManager;

	public Workspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Workspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mWallpaperManager = WallpaperManager.getInstance(context);
		setHapticFeedbackEnabled(false);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (!(child instanceof CellLayout)) {
			throw new IllegalArgumentException("A Workspace can only have CellLayout children.");
		}
		// Screens added later get the same long-click listener as those present when
		// setOnLongClickListener was called.
		child.setOnLongClickListener(mLongClickListener);
		super.addView(child, index, params);
	}

	public void setDefScreen(int screen) {
		mDefaultScreen = screen;
	}

	public int getDefaultScreen() {
		return mDefaultScreen;
	}

	public void setIManagerApps(IManagerApps managerApps) {
		mManagerApps = managerApps;
	}

	public void setDragController(DragController dragController) {
		mDragController = dragController;
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
		// Kept for screens and items added later, and applied to the screens already present.
		mLongClickListener = l;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).setOnLongClickListener(l);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void setScreenLock(boolean lock) {
		mScreenLock = lock;
	}

	public void setScreenMoveLock(boolean lock) {
		mScreenMoveLock = lock;
	}

	public void setWallpaperLock(boolean lock) {
		mWallpaperLock = lock;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false keeps touches with the children, so items still get clicks and long
		// clicks while the pages cannot be swiped.
		if (mScreenMoveLock) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consuming the event without passing it on stops any scroll of the pages.
		if (mScreenMoveLock) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		int count = getChildCount();
		if (!mWallpaperLock && count > 1 && getWidth() > 0 && getWindowToken() != null) {
			// The offset is the scroll position as a fraction of the full scroll range, clamped to
			// 0..1: with 3 screens 480 wide, x = 480 gives 480 / 960 = 0.5, with a step of 1/2.
			float offset = Math.max(0f, Math.min(1f, (float) x / ((count - 1) * getWidth())));
			mWallpaperManager.setWallpaperOffsetSteps(1.0f / (count - 1), 0);
			mWallpaperManager.setWallpaperOffsets(getWindowToken(), offset, 0);
		}
	}

	public boolean isDefaultScreenShowing() {
		return getCurrentScreen() == mDefaultScreen;
	}

	public void moveToDefaultScreen(boolean animate) {
		if (animate) {
			snapToScreen(mDefaultScreen);
		} else {
			setScreen(mDefaultScreen);
		}
		getChildAt(mDefaultScreen).requestFocus();
	}

	public void addApplicationShortcut(ShortcutInfo info, CellLayout.CellInfo cellInfo,
			boolean insertAtFirst) {
		// The view is placed first, then the item is written to the database at the same screen
		// and cell, then the launcher is told it is on the desktop; the shortcut always takes 1x1.
		View view = mLauncher.createShortcut(info);
		addInScreen(view, cellInfo.screen, cellInfo.cellX, cellInfo.cellY, 1, 1, insertAtFirst);
		LauncherModel.addOrMoveItemInDatabase(mLauncher, info, LauncherSettings.Favorites.CONTAINER_DESKTOP, cellInfo.screen,
				cellInfo.cellX, cellInfo.cellY);
		mLauncher.addItemInDesktop(info);
	}

	public void addInCurrentScreen(View child, int x, int y, int spanX, int spanY) {
		addInScreen(child, getCurrentScreen(), x, y, spanX, spanY, false);
	}

	public void addInCurrentScreen(View child, int x, int y, int spanX, int spanY, boolean insert) {
		addInScreen(child, getCurrentScreen(), x, y, spanX, spanY, insert);
	}

	public void addInScreen(View child, int screen, int x, int y, int spanX, int spanY) {
		addInScreen(child, screen, x, y, spanX, spanY, false);
	}

	public void addInScreen(View child, int screen, int x, int y, int spanX, int spanY,
			boolean insert) {
		// An out-of-range screen is only logged: the child is not added and the caller is not
		// told.
		if (screen < 0 || screen >= getChildCount()) {
			Log.e(TAG, "The screen must be >= 0 and < " + getChildCount() + " (was " + screen
					+ "); skipping child");
			return;
		}
		CellLayout group = (CellLayout) getChildAt(screen);
		CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
		// Index 0 puts the child first among the page's children; -1 appends it.
		group.addView(child, insert ? 0 : -1, lp);
		child.setHapticFeedbackEnabled(false);
		// Each placed item gets the workspace long-click listener, so long clicks on it reach the
		// same handler as long clicks on the screens.
		child.setOnLongClickListener(mLongClickListener);
	}

	public CellLayout.CellInfo findAllVacantCells(boolean[] occupied) {
		CellLayout current = (CellLayout) getChildAt(getCurrentScreen());
		return current.findAllVacantCells(occupied);
	}

	public void addCellLayout() {
		CellLayout cl = (CellLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.workspace_screen, this, false);
		addView(cl);
	}

	public void removeCellLayout(int index) {
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		int current = getCurrentScreen();
		removeViewAt(index);
		// Pages after the removed one shift down by one, so their items get the new index in
		// memory: removing page 1 of 4 makes items of old pages 2 and 3 read screen 1 and 2.
		for (int i = index; i < getChildCount(); i++) {
			CellLayout layout = (CellLayout) getChildAt(i);
			for (int j = 0; j < layout.getChildCount(); j++) {
				((ItemInfo) layout.getChildAt(j).getTag()).screen = i;
			}
		}
		if (mDefaultScreen >= getChildCount()) {
			mDefaultScreen = getChildCount() - 1;
		}
		if (current >= getChildCount()) {
			// The scroll offset is past the end now, and would read as the first screen.
			scrollTo((getChildCount() - 1) * getWidth(), 0);
		}
		setScreen(Math.min(getCurrentScreen(), getChildCount() - 1));
		requestLayout();
	}

	public View getViewForTag(Object tag) {
		for (int i = 0; i < getChildCount(); i++) {
			CellLayout layout = (CellLayout) getChildAt(i);
			for (int j = 0; j < layout.getChildCount(); j++) {
				View child = layout.getChildAt(j);
				// Matches by identity, not equals, and returns the first view found in page order.
				if (child.getTag() == tag) {
					return child;
				}
			}
		}
		return null;
	}

	private static boolean matches(ShortcutInfo info, HashSet<String> packages) {
		// A shortcut matches when its intent's component belongs to one of the given packages; a
		// missing intent or component never matches.
		ComponentName name = info.intent == null ? null : info.intent.getComponent();
		return name != null && packages.contains(name.getPackageName());
	}

	private static HashSet<String> packagesOf(ArrayList<AppInfo> apps) {
		HashSet<String> packages = new HashSet<String>();
		for (AppInfo app : apps) {
			packages.add(app.componentName.getPackageName());
		}
		return packages;
	}

	/** Gives desktop shortcuts of the updated packages the new title and icon. */
	public void updateShortcuts(ArrayList<AppInfo> apps) {
		for (int i = 0; i < getChildCount(); i++) {
			CellLayout layout = (CellLayout) getChildAt(i);
			for (int j = 0; j < layout.getChildCount(); j++) {
				View child = layout.getChildAt(j);
				// Download placeholders are skipped even though they are ShortcutInfo, and folder
				// contents are not visited.
				if (!(child.getTag() instanceof ShortcutInfo)
						|| child.getTag() instanceof DownLoadAppsInfo) {
					continue;
				}
				ShortcutInfo info = (ShortcutInfo) child.getTag();
				for (AppInfo app : apps) {
					// Matching here is by full component name, unlike removeItems, which matches
					// by package.
					if (info.intent != null && app.componentName.equals(info.intent.getComponent())) {
						info.title = app.title;
						AppIcon icon = (AppIcon) child.findViewById(R.id.app_item_view);
						if (icon != null) {
							icon.setIcon(info);
							icon.setTitle(info.title);
						}
					}
				}
			}
		}
	}

	/** Removes desktop shortcuts (and folder entries) of the removed packages. */
	public void removeItems(ArrayList<AppInfo> apps) {
		HashSet<String> packages = packagesOf(apps);
		for (int i = 0; i < getChildCount(); i++) {
			CellLayout layout = (CellLayout) getChildAt(i);
			// Walks each page backwards so that removing a child does not shift the indices still
			// to be visited.
			for (int j = layout.getChildCount() - 1; j >= 0; j--) {
				View child = layout.getChildAt(j);
				Object tag = child.getTag();
				if (tag instanceof ShortcutInfo && !(tag instanceof DownLoadAppsInfo)
						&& matches((ShortcutInfo) tag, packages)) {
					layout.removeViewAt(j);
					mLauncher.removeItemInDesktop((ItemInfo) tag);
					LauncherModel.deleteItemFromDatabase(mLauncher, (ItemInfo) tag);
				} else if (tag instanceof UserFolderInfo && child instanceof FolderIcon) {
					UserFolderInfo folder = (UserFolderInfo) tag;
					for (int k = folder.size() - 1; k >= 0; k--) {
						ShortcutInfo item = folder.get(k);
						if (matches(item, packages)) {
							((FolderIcon) child).removeFolderItem(item);
							LauncherModel.deleteItemFromDatabase(mLauncher, item);
						}
					}
				}
			}
		}
	}

	public void startDrag(CellLayout.CellInfo cellInfo) {
		View child = cellInfo.cell;
		// No drag starts when the screen is locked, the cell is empty, or the view is not in touch
		// mode.
		if (mScreenLock || child == null || !child.isInTouchMode()) {
			return;
		}
		mDragInfo = cellInfo;
		mDragController.startDrag(child, this, child.getTag(), DragController.DRAG_ACTION_MOVE);
		// The cell is hidden while its drag view moves, and shown again in onDropCompleted.
		child.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		if (mDragInfo == null) {
			return;
		}
		View cell = mDragInfo.cell;
		// Only a successful drop on some other target removes the cell from its page and from the
		// launcher's desktop items. On failure, or on this workspace, the delete zone or the
		// information zone, this method leaves the view where it is.
		if (success && target != this && !(target instanceof RuiDeleteAppZone)
				&& !(target instanceof InformationZone)) {
			if (cell.getParent() != null) {
				((ViewGroup) cell.getParent()).removeView(cell);
			}
			mLauncher.removeItemInDesktop((ItemInfo) cell.getTag());
		}
		// The cell becomes visible and the drag state ends in every case, so a later drop is not
		// taken for this one.
		cell.setVisibility(View.VISIBLE);
		mDragInfo = null;
	}

	@Override
	public void scrollLeft() {
		if (getCurrentScreen() > 0) {
			snapToScreen(getCurrentScreen() - 1);
		}
	}

	@Override
	public void scrollRight() {
		if (getCurrentScreen() < getChildCount() - 1) {
			snapToScreen(getCurrentScreen() + 1);
		}
	}

	/** The folder icon of the current screen under a screen point, or null. */
	private FolderIcon folderAt(int x, int y) {
		CellLayout layout = (CellLayout) getChildAt(getCurrentScreen());
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof FolderIcon && child.isShown()) {
				// The drag point is compared with the on-screen rectangle of each visible folder
				// icon; the first one that contains it, in child order, wins.
				child.getLocationOnScreen(mTempLoc);
				if (x >= mTempLoc[0] && x < mTempLoc[0] + child.getWidth()
						&& y >= mTempLoc[1] && y < mTempLoc[1] + child.getHeight()) {
					return (FolderIcon) child;
				}
			}
		}
		return null;
	}

	/** Finds the cell for the dragged item on the current screen into mTargetCell. */
	private boolean findDropCell(DragSource source, int x, int y, Object dragInfo) {
		CellLayout layout = (CellLayout) getChildAt(getCurrentScreen());
		layout.getLocationOnScreen(mTempLoc);
		int spanX = 1;
		int spanY = 1;
		View ignore = null;
		// A move of the workspace's own item keeps that item's span and ignores its own cell, so
		// it can land on the cells it left. Outside items use their span, at least 1, and AppInfo
		// items count as 1x1.
		if (source == this && mDragInfo != null) {
			spanX = mDragInfo.spanX;
			spanY = mDragInfo.spanY;
			ignore = mDragInfo.cell;
		} else if (dragInfo instanceof ItemInfo && !(dragInfo instanceof AppInfo)) {
			spanX = Math.max(1, ((ItemInfo) dragInfo).spanX);
			spanY = Math.max(1, ((ItemInfo) dragInfo).spanY);
		}
		// The drag point is turned into page-local coordinates by subtracting the page's position
		// on screen.
		return layout.findNearestVacantArea(x - mTempLoc[0], y - mTempLoc[1], spanX, spanY,
				ignore, mTargetCell);
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		if (mScreenLock) {
			return false;
		}
		// A folder under the point gets the first chance; if it refuses, the drop falls through to
		// the cell search.
		FolderIcon folder = folderAt(x, y);
		if (folder != null && folder.acceptDrop(source, x, y, xOffset, yOffset, dragView, dragInfo)) {
			return true;
		}
		// Drops from other sources are taken only for apps and shortcuts; the workspace's own
		// drags are always checked for space.
		if (source != this && !(dragInfo instanceof AppInfo || dragInfo instanceof ShortcutInfo)) {
			return false;
		}
		return findDropCell(source, x, y, dragInfo);
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		ItemInfo item = (ItemInfo) dragInfo;
		FolderIcon folder = folderAt(x, y);
		if (folder != null && folder.acceptDrop(source, x, y, xOffset, yOffset, dragView, dragInfo)) {
			folder.onDrop(source, x, y, xOffset, yOffset, dragView, dragInfo);
			// When the workspace's own desktop item went into a folder, its view is removed here
			// from the page and from the launcher's desktop items, since onDropCompleted does not
			// remove it when the target is this workspace.
			if (source == this && mDragInfo != null) {
				((ViewGroup) mDragInfo.cell.getParent()).removeView(mDragInfo.cell);
				mLauncher.removeItemInDesktop(item);
			}
			return;
		}
		// The cell search runs again so mTargetCell matches this exact drop point; with no vacant
		// area nothing is placed or saved.
		if (!findDropCell(source, x, y, dragInfo)) {
			return;
		}
		int screen = getCurrentScreen();
		if (source == this && mDragInfo != null) {
			View cell = mDragInfo.cell;
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
			// A move to another page re-parents the view with its own spans; a move on the same
			// page only changes its layout params.
			if (cell.getParent() != getChildAt(screen)) {
				((ViewGroup) cell.getParent()).removeView(cell);
				addInScreen(cell, screen, mTargetCell[0], mTargetCell[1], lp.cellHSpan, lp.cellVSpan);
			} else {
				if (cell instanceof AppWidgetHostView && lp.cellX == mTargetCell[0] && lp.cellY == mTargetCell[1]) {
					mLauncher.editWidget(cell); // a widget dropped back on its own cells is resized
				}
				lp.cellX = mTargetCell[0];
				lp.cellY = mTargetCell[1];
				cell.requestLayout();
			}
		} else {
			ShortcutInfo info;
			// An app from the app list becomes a new ShortcutInfo with its own copy of the intent.
			// Download placeholders get their view from mManagerApps, and other shortcuts get
			// theirs from the launcher.
			if (item instanceof AppInfo) {
				info = new ShortcutInfo((AppInfo) item);
			} else {
				info = (ShortcutInfo) item;
			}
			View view;
			if (info instanceof DownLoadAppsInfo) {
				view = mManagerApps.getAppsView((DownLoadAppsInfo) info);
			} else {
				view = mLauncher.createShortcut(info);
			}
			addInScreen(view, screen, mTargetCell[0], mTargetCell[1], 1, 1);
			mLauncher.addItemInDesktop(info);
			item = info;
		}
		// Both paths end by writing the final container, screen and cell into the item and into
		// the database.
		item.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
		item.screen = screen;
		item.cellX = mTargetCell[0];
		item.cellY = mTargetCell[1];
		LauncherModel.addOrMoveItemInDatabase(mLauncher, item, LauncherSettings.Favorites.CONTAINER_DESKTOP, screen, mTargetCell[0],
				mTargetCell[1]);
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		mDragOverFolder = null;
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		FolderIcon folder = folderAt(x, y);
		// When the folder under the point changes, the old one gets an exit and the new one an
		// enter, before the usual over event.
		if (folder != mDragOverFolder) {
			if (mDragOverFolder != null) {
				mDragOverFolder.onDragExit(source, x, y, xOffset, yOffset, dragView, dragInfo);
			}
			if (folder != null) {
				folder.onDragEnter(source, x, y, xOffset, yOffset, dragView, dragInfo);
			}
			mDragOverFolder = folder;
		}
		if (folder != null) {
			folder.onDragOver(source, x, y, xOffset, yOffset, dragView, dragInfo);
		}
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		if (mDragOverFolder != null) {
			mDragOverFolder.onDragExit(source, x, y, xOffset, yOffset, dragView, dragInfo);
			mDragOverFolder = null;
		}
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo, Rect recycle) {
		return null;
	}
}
