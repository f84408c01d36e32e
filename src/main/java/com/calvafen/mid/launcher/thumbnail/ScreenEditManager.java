/*
 * Drives the screen-edit mode: it builds a DragGrid with a DateAdapter inside thumbparentGroup,
 * switches visibility between the drag layer and that group, and applies adding, deleting and
 * reordering of screens. Each change touches three places in step: the Workspace's CellLayout
 * children, the LauncherModel database rows keyed by screen number, and the "workspacenum" and
 * "defaultworkspace" preferences. The bitmap list and display metrics come from
 * ThumbnailManagerImpl. Preference writes and the reorder's database updates are posted to the
 * inherited handler, so they run after the view changes. setDraglayer must be called before
 * setDraglayerIsVisible or isVisible.
 */
package com.calvafen.mid.launcher.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.calvafen.mid.launcher.CellLayout;
import com.calvafen.mid.launcher.DragLayer;
import com.calvafen.mid.launcher.ItemInfo;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherModel;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.Workspace;

import java.util.ArrayList;
import java.util.List;

public class ScreenEditManager extends ThumbnailManagerImpl {

	private boolean isLongClick;
	public Workspace workspace;
	private DragGrid dragGrid;
	private DragLayer dragLayer;
	/**
	 * Source and target positions of the last drag, kept as fields so the Runnable posted by
	 * sortWorkSpace reads them when it runs; they must not change before then.
	 */
	int forntindex = 0;
	int afterindex = 0;
	private List<CellLayout> cellLayouts;

	public boolean isLongClick() {
		return isLongClick;
	}

	public void setLongClick(boolean isLongClick) {
		this.isLongClick = isLongClick;
	}

	public ScreenEditManager(ThumbParentGroup thumbparentGroup, Launcher launcher) {
		super(thumbparentGroup, launcher);
		cellLayouts = new ArrayList<CellLayout>();
		dragGridInit();
	}

	/**
	 * Rebuilds the grid from scratch: init rereads the display metrics, the parent group is
	 * cleared so the new DragGrid becomes its child 0, which addThumbnail relies on, and a fresh
	 * DateAdapter is attached. 0xAF000000 is a translucent black backdrop.
	 */
	public void dragGridInit() {
		workspace = mLauncher.getWorkspace();
		init();
		thumbparentGroup.removeAllViews();
		thumbparentGroup.init(mLauncher);
		thumbparentGroup.setScreenEditManager(this);
		thumbparentGroup.invalidate();
		dragGrid = new DragGrid(mLauncher);
		dragGrid.setNumColumns(colNum);
		dragGrid.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 用来设置选中某一个item的效果
														// 如果颜色为0说明没有效果
		dragGrid.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
		dragGrid.setVerticalSpacing(15);
		dragGrid.setHorizontalSpacing(15);
		dragGrid.setScreenEditManager(this);
		dragGrid.setBackgroundColor(0xAF000000);
		ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(screenw, screenH);
		dragGrid.setAdapter(new DateAdapter(mLauncher, this));
		thumbparentGroup.addView(dragGrid, vlp);
	}

	public void setDraglayer(DragLayer dragLayer) {
		this.dragLayer = dragLayer;
	}

	/**
	 * true shows the drag layer and hides the thumbnail group; false does the reverse.
	 */
	public void setDraglayerIsVisible(boolean isvisible) {
		mLauncher.setMenuDispaly(isvisible);
		if (isvisible) {
			dragLayer.setVisibility(View.VISIBLE);
			dragLayer.setEnabled(true);
			thumbparentGroup.setVisibility(View.GONE);
			thumbparentGroup.setEnabled(false);
		} else {
			dragLayer.setVisibility(View.INVISIBLE);
			dragLayer.setEnabled(false);
			dragLayer.invalidate();
			thumbparentGroup.setVisibility(View.VISIBLE);
			thumbparentGroup.setEnabled(true);
		}
	}

	public void snaptoScreen(int index) {
		workspace.snapToScreen(index);
	}

	public boolean isVisible() {
		return dragLayer.getVisibility() == View.VISIBLE;
	}

	/**
	 * A configuration change rebuilds the grid so tile sizes match the new display; the bitmaps
	 * are regenerated before the adapter is notified.
	 */
	public void showThumbView(boolean isconfigChange) {
		if (isconfigChange) {
			dragGridInit();
		}
		getThumbnaiAllBitmaps(workspace);
		mLauncher.setCurrentWorkspace(mLauncher.getCurrentWorkspaceScreen());
		((DateAdapter) dragGrid.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Inserts a blank 10x10 placeholder before the last entry so the final tile stays last; bmlist
	 * must not be empty, since index size() - 1 would be -1. The screen counter and its saved
	 * preference are updated later on the handler.
	 */
	public void addThumbnail() {
		bmlist.add(bmlist.size() - 1, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		((DateAdapter) ((DragGrid) thumbparentGroup.getChildAt(0)).getAdapter()).notifyDataSetChanged();
		workspace.addCellLayout();
		handler.post(new Runnable() {

			@Override
			public void run() {
				mLauncher.workspacescreenNum++;
				UtiliesDimension.getBackUpPreferences(mLauncher).edit().putInt("workspacenum", mLauncher.workspacescreenNum).commit();
			}
		});
	}

	/**
	 * Moves the screen dragged from forntindex to afterindex, each being the last true slot in
	 * DragGrid's static dragfront and dragafter arrays; nothing moves if either is missing or both
	 * are equal.
	 */
	public void sortWorkSpace() {
		cellLayouts.clear();
		List<CellLayout> cellist = new ArrayList<CellLayout>();
		forntindex = -1;
		afterindex = -1;
		for (int i = 0; i < DragGrid.dragfront.length; i++) {
			if (DragGrid.dragfront[i]) {
				forntindex = i;
			}
		}
		for (int i = 0; i < DragGrid.dragafter.length; i++) {
			if (DragGrid.dragafter[i]) {
				afterindex = i;
			}
		}
		if (forntindex != afterindex && forntindex != -1 && afterindex != -1) {
			// Dragging left: forntindex 3 and afterindex 1 take [C1, C2, C3], reinsert them as
			// [C3, C1, C2] at positions 1 to 3, and rewrite each item's screen to its new
			// position.
			if (forntindex > afterindex) {
				for (int i = afterindex; i <= forntindex; i++) {
					CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
					cellist.add(cellLayout);
				}
				for (int i = 0; i < cellist.size(); i++) {
					workspace.removeView(cellist.get(i));
				}
				CellLayout forntCellLayout = cellist.get(cellist.size() - 1);
				cellLayouts.add(forntCellLayout);
				for (int i = 0; i < cellist.size() - 1; i++) {
					cellLayouts.add(cellist.get(i));
				}
				for (int i = 0; i < cellLayouts.size(); i++) {
					CellLayout cellLayout = cellLayouts.get(i);
					if (cellLayout != null) {
						workspace.addView(cellLayout, afterindex + i);
						int count = cellLayout.getChildCount();
						for (int j = 0; j < count; j++) {
							((ItemInfo) cellLayout.getChildAt(j).getTag()).screen = afterindex + i;
						}
					}

				}
			} else {
				// Dragging right: forntindex 0 and afterindex 2 take [C0, C1, C2] and reinsert
				// [C1, C2, C0] from position 0.
				for (int i = forntindex; i <= afterindex; i++) {
					CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
					cellist.add(cellLayout);
				}
				for (int i = 0; i < cellist.size(); i++) {
					workspace.removeView(cellist.get(i));
				}
				CellLayout forntCellLayout = cellist.get(0);
				for (int i = 1; i < cellist.size(); i++) {
					cellLayouts.add(cellist.get(i));
				}

				cellLayouts.add(forntCellLayout);
				for (int i = 0; i < cellLayouts.size(); i++) {
					CellLayout cellLayout = cellLayouts.get(i);
					System.out.println("size:  " + i);
					if (cellLayout != null) {
						workspace.addView(cellLayout, forntindex + i);
						int count = cellLayout.getChildCount();
						for (int j = 0; j < count; j++) {
							((ItemInfo) cellLayout.getChildAt(j).getTag()).screen = forntindex + i;
						}
					}
				}
			}
			handler.post(new Runnable() {

				@Override
				public void run() {

					// the dragged screen is parked on a temporary number while the others shift
					if (forntindex > afterindex) {
						int newscreen = afterindex + 1000;
						updateSQLite(forntindex, newscreen);
						// Walks from the source down to the target so each screen's rows move into
						// a number already vacated; for 3 to 1 that is 3 to 1001, 2 to 3, 1 to 2,
						// then 1001 to 1. getChildAt reads the reordered workspace, so each check
						// looks at the screen whose rows are being moved.
						for (int i = forntindex; i > afterindex; i--) {
							CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
							if (cellLayout.getChildCount() > 0) {
								updateSQLite(i - 1, i);
							}

						}
						CellLayout cell = (CellLayout) workspace.getChildAt(afterindex);
						if (cell.getChildCount() > 0) {
							updateSQLite(newscreen, afterindex);
						}

					} else {
						int newscreen = afterindex + 1000;
						updateSQLite(forntindex, newscreen);
						// Mirror of the left case, walking upward: for 0 to 2 that is 0 to 1002, 1
						// to 0, 2 to 1, then 1002 to 2.
						for (int i = forntindex; i < afterindex; i++) {
							CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
							if (cellLayout.getChildCount() > 0) {
								updateSQLite(i + 1, i);
							}
						}
						CellLayout cell = (CellLayout) workspace.getChildAt(afterindex);
						if (cell.getChildCount() > 0) {
							updateSQLite(newscreen, afterindex);
						}

					}

				}
			});
		}
	}

	public void updateSQLite(int oldscreen, int newscreen) {
		LauncherModel.updateWorkspace(mLauncher, oldscreen, newscreen);
	}

	/**
	 * Removes the screen view and its database rows, then sets the indicator to the new child
	 * count; the saved screen counter is decremented later on the handler.
	 */
	public void remevoWorkspace(int position) {
		workspace.removeCellLayout(position);
		LauncherModel.deleteWorkspace(mLauncher, position);
		mLauncher.setIndicateScreenSize(workspace.getChildCount());
		handler.post(new Runnable() {

			@Override
			public void run() {
				mLauncher.workspacescreenNum--;
				UtiliesDimension.getBackUpPreferences(mLauncher).edit().putInt("workspacenum", mLauncher.workspacescreenNum).commit();
			}
		});
	}

	/**
	 * Must run after remevoWorkspace: getChildCount is then one lower, so the inclusive bound
	 * reaches the old last screen. With four screens and index 1, rows move 2 to 1 and then 3 to
	 * 2, in ascending order so no target number is still occupied.
	 */
	public void updateForDelete(int index) {
		for (int i = index + 1; i <= workspace.getChildCount(); i++) {
			LauncherModel.updateWorkspace(mLauncher, i, i - 1);
		}
	}

	/**
	 * Deleting the current screen sends the user to screen 0, deleting one before it shifts it
	 * left by one, and later deletions leave it unchanged.
	 */
	public void updateCurrentScreen(int index) {
		int current = mLauncher.getCurrentWorkspace();
		if (index == current) {
			mLauncher.setCurrentWorkspace(0);
		} else if (index < current) {
			current--;
			mLauncher.setCurrentWorkspace(current);
		}
	}

	public void deletSqlite(int screen) {
		LauncherModel.deleteWorkspace(mLauncher, screen);
	}

	/**
	 * Only the preference write is queued; callers set the launcher's value themselves.
	 */
	public void updateDefaultWorkspace(final int defaultworkspace) {
		handler.post(new Runnable() {
			@Override
			public void run() {

				UtiliesDimension.getBackUpPreferences(mLauncher).edit().putInt("defaultworkspace", defaultworkspace).commit();
			}
		});

	}

	public int getDefaultScreen() {
		return workspace.getDefaultScreen();
	}
}
