/*
 * Lays out one tile of the screen-edit grid: a screen thumbnail sized from the display, plus
 * delete and make-default buttons whose click handlers change the launcher's screens. The
 * constructor fixes the shared tile size in itemW and itemH, onFinishInflate applies it, and the
 * setters attach bitmaps and listeners for one position. Deleting goes through deleteItem, which
 * removes the adapter entry and the workspace screen through ScreenEditManager and then moves the
 * launcher's default and current screen indexes to match. setScreenEditManager must be called
 * before any button is clicked.
 */
package com.calvafen.mid.launcher.thumbnail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calvafen.mid.launcher.CellLayout;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.dorletec.mid.launcher.R;

public class ItemView extends RelativeLayout {

	private ImageView Thumbnailimg;
	private ImageView ThumbnailDelete;
	private ImageView ThumbnailDefault;
	/**
	 * Static, so every tile shares the size computed by the most recently constructed ItemView.
	 */
	public static int itemW;
	public static int itemH;
	private int screenw;
	private int screenH;
	public int colNum;
	public int rolNum;
	public int paddingLeft;
	public int paddingTop;
	private ScreenEditManager screenEditManager;

	public ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, or the cast throws ClassCastException. Example on a
		// 1280x800 display: paddingLeft 64, paddingTop 40, itemW (1280 - 256) / 3 = 341 and itemH
		// (800 - 160) / 3 = 213, with integer division dropping the remainders.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenw = dm.widthPixels;
		screenH = dm.heightPixels;

		colNum = 3;
		rolNum = 3;

		paddingLeft = screenw * 5 / 100;
		paddingTop = screenH * 5 / 100;
		itemW = (screenw - paddingLeft * (rolNum + 1)) / 3;
		itemH = (screenH - paddingTop * (colNum + 1)) / 3;

	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		Thumbnailimg = (ImageView) findViewById(R.id.Thumbnailimg);
		ThumbnailDelete = (ImageView) findViewById(R.id.ThumbnailDelete);
		ThumbnailDefault = (ImageView) findViewById(R.id.ThumbnailDefault);
		// The cast requires the image's layout params to be RelativeLayout.LayoutParams; the
		// margins are raw pixels, not scaled by density.
		LayoutParams llps = (LayoutParams) Thumbnailimg.getLayoutParams();
		llps.setMargins(5, 10, 0, 10);
		llps.width = itemW;
		llps.height = itemH;

		Thumbnailimg.setLayoutParams(llps);
	}

	public void setImageView(Bitmap bm) {
		if (bm != null) {
			Thumbnailimg.setImageBitmap(bm);
		}
	}

	public void setScreenEditManager(ScreenEditManager screenEditManager) {
		this.screenEditManager = screenEditManager;
	}

	public void setDeleteImageView(Bitmap bm, final int index, final DateAdapter dateAdapter) {
		if (bm != null) {
			ThumbnailDelete.setImageBitmap(bm);
			ThumbnailDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The last remaining screen cannot be deleted. A screen with items asks for
					// confirmation first, and an empty one goes at once. setScreenEditManager
					// must have been called before a click.
					if (screenEditManager.workspace.getChildCount() > 1) {
						CellLayout cellLayout = (CellLayout) screenEditManager.workspace.getChildAt(index);
						if (cellLayout.getChildCount() > 0) {
							showbulid(ScreenEditManager.mLauncher, dateAdapter, index);
						} else {
							deleteItem(index, dateAdapter);

						}
					} else {
						Toast.makeText(ScreenEditManager.mLauncher, ScreenEditManager.mLauncher.getResources().getString(R.string.thumbnail_nodelete), Toast.LENGTH_SHORT).show();
					}

					// Runs after either branch, including when only the confirm dialog was shown;
					// addList is called whenever the last bitmap in the list is not the shared
					// add-tile bitmap.
					if (!screenEditManager.bmlist.get((screenEditManager.bmlist.size() - 1)).equals(ThumbnailManagerImpl.bm)) {
						dateAdapter.addList();
					}

				}
			});
		}
	}

	private void deleteItem(int index, DateAdapter dateAdapter) {

		// The adapter and workspace lose the screen first and updateForDelete then renumbers later
		// screens, so getCount below already reflects the removal.
		dateAdapter.removeList(index);
		screenEditManager.remevoWorkspace(index);
		screenEditManager.updateForDelete(index);
		// A deleted screen left of the default shifts it left by one; deleting 1 with default 3
		// gives 2.
		if (index < ScreenEditManager.mLauncher.defaultWorkspace) {
			screenEditManager.updateDefaultWorkspace(screenEditManager.getDefaultScreen() - 1);
			ScreenEditManager.mLauncher.setDefaultWorkspace((screenEditManager.getDefaultScreen() - 1));
		} else if (ScreenEditManager.mLauncher.defaultWorkspace == index) {
			// Deleting the default itself clamps it into the new range and then floors it at 0; if
			// getCount now returns 2, a default of 2 becomes 1.
			if (ScreenEditManager.mLauncher.defaultWorkspace >= dateAdapter.getCount()) {
				ScreenEditManager.mLauncher.defaultWorkspace = dateAdapter.getCount() - 1;

			} else if ((index) == dateAdapter.getCount() - 1) {
				ScreenEditManager.mLauncher.defaultWorkspace--;
			}
			if (ScreenEditManager.mLauncher.defaultWorkspace <= 0) {
				ScreenEditManager.mLauncher.defaultWorkspace = 0;
			}
			screenEditManager.updateDefaultWorkspace(ScreenEditManager.mLauncher.defaultWorkspace);
			ScreenEditManager.mLauncher.setDefaultWorkspace((ScreenEditManager.mLauncher.defaultWorkspace));
		}

		// The current screen follows the same rules as the default and is applied through
		// setCurrentWorkspace.
		if (index < ScreenEditManager.mLauncher.currentWorkspace) {
			ScreenEditManager.mLauncher.setCurrentWorkspace((ScreenEditManager.mLauncher.currentWorkspace - 1));
		} else if (index == ScreenEditManager.mLauncher.currentWorkspace) {
			if (ScreenEditManager.mLauncher.currentWorkspace >= dateAdapter.getCount()) {
				ScreenEditManager.mLauncher.currentWorkspace = dateAdapter.getCount() - 1;
			} else if (index == dateAdapter.getCount() - 1) {
				ScreenEditManager.mLauncher.currentWorkspace--;
			}
			if (ScreenEditManager.mLauncher.currentWorkspace < 0) {
				ScreenEditManager.mLauncher.currentWorkspace = 0;
			}
			ScreenEditManager.mLauncher.setCurrentWorkspace(ScreenEditManager.mLauncher.currentWorkspace);
		}

		// The static DragGrid flag is cleared after every deletion.
		DragGrid.isMaxChild = false;
	}

	public void setBackgroud(Bitmap bm) {
		setBackgroundDrawable(new BitmapDrawable(bm));
	}

	/**
	 * A click records index as the launcher's default, refreshes the grid, and queues the
	 * preference write through ScreenEditManager.
	 */
	public void setDefaultImg(Bitmap bm, final int index, final Launcher mLauncher, final DateAdapter dateAdapter) {
		if (bm != null) {
			ThumbnailDefault.setImageBitmap(bm);
			ThumbnailDefault.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mLauncher.setDefaultWorkspace((index));
					dateAdapter.notifyDataSetChanged();
					screenEditManager.updateDefaultWorkspace(index);

				}
			});
		}
	}

	/**
	 * Builds a confirm dialog whose OK button runs deleteItem for this index and whose Cancel
	 * button only dismisses it.
	 */
	public void showbulid(final Context context, final DateAdapter dateAdapter, final int index) {
		RuiAlertDialog.Builder adBuilder = new RuiAlertDialog.Builder(context);
		adBuilder.setTitle(context.getResources().getString(R.string.thumbnail_delete_title));
		adBuilder.setMessage(context.getResources().getString(R.string.thumbnail_delete_message));
		adBuilder.setPositiveButton(context.getResources().getString(R.string.ok_action), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				deleteItem(index, dateAdapter);
			}
		}).setNegativeButton(context.getResources().getString(R.string.cancel_action), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		adBuilder.create().show();
	}

}
