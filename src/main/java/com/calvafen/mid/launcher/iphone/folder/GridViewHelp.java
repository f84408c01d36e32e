/*
 * Inflates the folder body from the UserFolderInfo tag of the folder view, sends renames to a
 * FolderHandler as messages and fills a grid whose column count follows the orientation. A tap
 * starts the item and closes the folder. A long press starts a move drag with this object as the
 * DragSource and closes the folder; onDropCompleted then removes the item from the folder unless
 * it landed on the folder's own icon. getFolderContentHeight uses the same column count and item
 * height as the grid, so the two agree.
 */
package com.calvafen.mid.launcher.iphone.folder;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvafen.mid.launcher.DragController;
import com.calvafen.mid.launcher.DragSource;
import com.calvafen.mid.launcher.FolderIcon;
import com.calvafen.mid.launcher.LancherHandlers;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.ShortcutInfo;
import com.calvafen.mid.launcher.UserFolderInfo;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.downloadapps.IManagerApps;
import com.calvafen.mid.launcher.downloadapps.SessionApps;
import com.calvafen.mid.launcher.iphone.icon.AppIcon;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;

/**
 * Builds the body of an open desktop folder: its name (tap to rename) and a grid of its items.
 * A tap on an item starts it; a long press drags it out of the folder.
 */
public class GridViewHelp implements DragSource {
	private final Launcher mLauncher;
	/**
	 * Not final: setDragController may replace it.
	 */
	private DragController mDragController;
	private final SessionApps mSessionApps;
	private final IManagerApps mManagerApps;
	private final LancherHandlers.FolderHandler mFolderHandler;
	/**
	 * Set by createFolderContent; null when the view passed was not a FolderIcon, and then dropped
	 * items stay in the folder.
	 */
	private FolderIcon mFolderIcon;
	/**
	 * The item being dragged out, from the long press until onDropCompleted.
	 */
	private ShortcutInfo mDragInfo;

	public GridViewHelp(Launcher launcher, DragController dragController, SessionApps sessionApps,
			IManagerApps managerApps) {
		mLauncher = launcher;
		mDragController = dragController;
		mSessionApps = sessionApps;
		mManagerApps = managerApps;
		mFolderHandler = new LancherHandlers.FolderHandler(launcher);
	}

	/**
	 * Long-axis cells in landscape, short-axis cells in portrait, never less than 1, so
	 * getFolderContentHeight never divides by zero.
	 */
	private int getColumns() {
		UtiliesDimension d = UtiliesDimension.getInstance(mLauncher);
		boolean land = mLauncher.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		return Math.max(1, land ? d.getLongAxisCells() : d.getShortAxisCells());
	}

	public RelativeLayout createFolderContent(View folderIconView) {
		final UserFolderInfo info = (UserFolderInfo) folderIconView.getTag();
		mFolderIcon = folderIconView instanceof FolderIcon ? (FolderIcon) folderIconView : null;
		RelativeLayout content = (RelativeLayout) LayoutInflater.from(mLauncher).inflate(
				R.layout.folder_gridcontent, null);
		final TextView name = (TextView) content.findViewById(R.id.folder_gridcontet_textview);
		final EditText edit = (EditText) content.findViewById(R.id.folder_gridcontet_editttext);
		final ImageView editButton = (ImageView) content.findViewById(R.id.folder_gridcontet_imageview);
		name.setText(info.title);
		// One listener serves the name and the edit button: in edit mode it commits; otherwise it
		// swaps the name for the EditText filled with the current name, shows the commit icon and
		// opens the keyboard.
		View.OnClickListener editListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edit.getVisibility() == View.VISIBLE) {
					commitName(name, edit, editButton);
				} else {
					edit.setText(name.getText());
					edit.setVisibility(View.VISIBLE);
					name.setVisibility(View.INVISIBLE);
					editButton.setImageResource(R.drawable.folder_edit_commit);
					edit.requestFocus();
					InputMethodManager imm = (InputMethodManager) mLauncher
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(edit, 0);
				}
			}
		};
		name.setOnClickListener(editListener);
		editButton.setOnClickListener(editListener);
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, or any key event that reaches the listener, such as Enter on a hardware
				// keyboard, commits the name; returning true consumes it.
				if (actionId == EditorInfo.IME_ACTION_DONE || event != null) {
					commitName(name, edit, editButton);
					return true;
				}
				return false;
			}
		});

		GridView grid = (GridView) content.findViewById(R.id.folder_gridview_content);
		grid.setNumColumns(getColumns());
		// The adapter and both click listeners index this same list, the folder's contents,
		// without copying it.
		final ArrayList<ShortcutInfo> items = info.contents;
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ShortcutInfo item = items.get(position);
				// Each row is inflated fresh and given the shortcut item height, the same row
				// height that getFolderContentHeight adds up.
				View view = LayoutInflater.from(mLauncher).inflate(R.layout.application_item, parent, false);
				view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
						UtiliesDimension.getInstance(mLauncher).getShortcutItemHeight()));
				AppIcon icon = (AppIcon) view.findViewById(R.id.app_item_view);
				icon.setIcon(item);
				icon.setTitle(item.title);
				icon.setInfo(item);
				view.setTag(item);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShortcutInfo item = items.get(position);
				mLauncher.startActivitySafely(item.intent, item);
				mLauncher.folder.closeFolderCurrent();
			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mDragInfo = items.get(position);
				mDragController.startDrag(view, GridViewHelp.this, mDragInfo,
						DragController.DRAG_ACTION_MOVE);
				mLauncher.folder.closeFolderCurrent();
				return true;
			}
		});
		return content;
	}

	private void commitName(TextView name, EditText edit, ImageView editButton) {
		if (edit.getVisibility() != View.VISIBLE) {
			return;
		}
		String newName = edit.getText().toString().trim();
		InputMethodManager imm = (InputMethodManager) mLauncher
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		edit.setVisibility(View.GONE);
		name.setVisibility(View.VISIBLE);
		editButton.setImageResource(R.drawable.folder_edit);
		// The editor closes in every case, but an empty or blank name keeps the old title and
		// sends nothing.
		if (newName.length() == 0) {
			return;
		}
		name.setText(newName);
		// Message what 0 carries the new name under "name" to the FolderHandler; the shown title
		// has already changed just above.
		Message msg = mFolderHandler.obtainMessage(0);
		Bundle data = new Bundle();
		data.putString("name", newName);
		msg.setData(data);
		mFolderHandler.sendMessage(msg);
	}

	/** Height of the folder body: the name row plus one row per line of items. */
	public int getFolderContentHeight(View folderIconView) {
		UserFolderInfo info = (UserFolderInfo) folderIconView.getTag();
		int columns = getColumns();
		// Rows round up: 7 items in 4 columns give (7 + 3) / 4 = 2 rows, and an empty folder still
		// counts one row.
		int rows = Math.max(1, (info.size() + columns - 1) / columns);
		int nameHeight = mLauncher.getResources().getDimensionPixelSize(R.dimen.ifolder_edit_height);
		return nameHeight + rows * UtiliesDimension.getInstance(mLauncher).getShortcutItemHeight();
	}

	@Override
	public void setDragController(DragController dragger) {
		mDragController = dragger;
	}

	/** An item dropped anywhere but on its own folder leaves the folder. */
	@Override
	public void onDropCompleted(View target, boolean success) {
		// mDragInfo is cleared after every drop, whether the item was removed or not, so a later
		// drop without a new long press removes nothing.
		if (success && mDragInfo != null && mFolderIcon != null && target != mFolderIcon) {
			mFolderIcon.removeFolderItem(mDragInfo);
		}
		mDragInfo = null;
	}
}
