/*
 * Turns this item into a drop target for dragged app icons. A drop gives the app this item's
 * category, moves it from its old category screen to the new one in AllApps2D, and writes the
 * change to the Classifieds provider on a background thread. Entering the item sends the owner's
 * handler the category, and leaving it sends 0.
 */
package com.calvafen.mid.launcher.indicator;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvafen.launcher.common.RLauncherSettings.Classifieds;
import com.calvafen.mid.launcher.AppInfo;
import com.calvafen.mid.launcher.DragSource;
import com.calvafen.mid.launcher.DragView;
import com.calvafen.mid.launcher.DropTarget;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.standard.AllApps2D;
import com.calvafen.mid.launcher.standard.AllAppsList;
import com.dorletec.mid.launcher.R;

public class CircleItemView extends LinearLayout implements DropTarget {

	/**
	 * These are null until onFinishInflate looks them up, so setTitle, setImageResId and
	 * setItemWidth must come after inflation.
	 */
	private TextView itemTitle = null;
	private ImageView itemIcon = null;
	/**
	 * This value is sent as the message's what on drag enter and given to dropped apps. The exit
	 * message uses 0, so a category of 0 would look like an exit.
	 */
	private int category;
	private Handler handler = null;

	public CircleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitle(String title) {
		itemTitle.setText(title);
	}

	public void setImageResId(int id) {
		itemIcon.setImageResource(id);
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onFinishInflate() {
		itemTitle = (TextView) findViewById(R.id.circle_title);
		itemIcon = (ImageView) findViewById(R.id.circle_icon);
	}

	public void setItemWidth(int width) {
		// The cast requires the title's parent to be a LinearLayout. Only the title's width
		// changes.
		LinearLayout.LayoutParams lp = (LayoutParams) itemTitle
				.getLayoutParams();
		lp.width = width;
		itemTitle.setLayoutParams(lp);
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		long startTime = System.currentTimeMillis();
		// The view must live in a Launcher context or this cast throws. Every drop is accepted, so
		// dragInfo is assumed to be an AppInfo.
		Launcher launcher = (Launcher) getContext();
		AllApps2D allApps2d = launcher.getAllApps2D();
		AppInfo info = (AppInfo) dragInfo;
		// The old category is kept because classfyAppByUser and the screen lookups below still
		// need it after info is changed.
		int oldCategory = info.category;
		info.category = this.category;
		allApps2d.classfyAppByUser(info, oldCategory);

		AllAppsList appsList = launcher.getLauncherModel().getAllAppsList();
		// Only the first model entry with the same component gets the new category.
		for (AppInfo temp : appsList.data) {
			if (info.componentName.equals(temp.componentName)) {
				temp.category = this.category;
				break;
			}
		}

		int screen = allApps2d.findScreenByCategory(oldCategory);
		int index = allApps2d.findScreenByCategory(this.category);
		long footTime = System.currentTimeMillis();
		Log.v("CostTime", "CircleItemView ===> onDrop ==> listTime: " + (footTime - startTime));
		// Both screen numbers are looked up before either change. The app is then added to the new
		// screen before it is removed from the old one.
		allApps2d.addInScreen(index, info);
		allApps2d.removeInScreen(screen, oldCategory);
		long gridTime = System.currentTimeMillis();
		Log.v("CostTime", "CircleItemView ===> onDrop ==> bindTime: " + (gridTime - footTime));
		updateDB(info);
		long endTime = System.currentTimeMillis();
		Log.v("CostTime", "CircleItemView ===> onDrop ==> endTime: " + (endTime - gridTime));
		Log.i("CostTime", "CircleItemView ===> onDrop: " + (endTime - startTime));
	}

    public void updateDB(final AppInfo changeInfo) {
        // Each call starts its own thread, so the provider write finishes after onDrop returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Launcher launcher = (Launcher)getContext();
                ContentResolver resolver = launcher.getContentResolver();
                final String CONDITION = "component=?";
                Cursor cursor = null;
                try {
                    ContentValues values = buildContentValues(changeInfo);

                    String[] whereArgs = new String[] { values.getAsString("component") };
                    cursor = resolver.query(Classifieds.CONTENT_URI, new String[] { "_id" }, CONDITION, whereArgs, null);
                    // With no matching row nothing is written. Otherwise only the first row's _id
                    // is updated, with every column from buildContentValues.
                    if (cursor.moveToFirst()) {
                        long id = cursor.getLong(0);
                        Uri uri = Classifieds.getContentUri(id, false);
                        resolver.update(uri, values, null, null);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        }).start();
    }

    private ContentValues buildContentValues(AppInfo info) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("title", info.title.toString());
        contentValue.put("component", info.componentName.flattenToString());
        contentValue.put("categoryCode", info.category);
        contentValue.put("flags", info.getFlag());
        // hideFlag is stored as 0 when isHide is set and 1 otherwise.
        contentValue.put("hideFlag", info.isHide ? 0 : 1);
        return contentValue;
    }

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		// Enter calls tweenStart(false) and exit calls tweenStart(true). setHandler must have run
		// first.
		dragView.tweenStart(false);
		handler.sendEmptyMessage(this.category);
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {

	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		dragView.tweenStart(true);
		handler.sendEmptyMessage(0);
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		return true;
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, DragView dragView, Object dragInfo,
			Rect recycle) {
		return null;
	}

}
