/*
 * Provides a drop zone for hiding apps. It fades in and shows when any drag starts, and fades out
 * and goes away when the drag ends. While a drag is over it, isEnter makes onDraw fill an oval the
 * size of the view. A drop marks the matching model entry hidden and removes the app from the
 * classified list and from its category screen, or rebuilds every page when the list is
 * unclassified. It then writes the app's row to the Classifieds provider on a separate thread.
 */
package com.calvafen.mid.launcher.indicator;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.calvafen.launcher.common.RLauncherSettings.Classifieds;
import com.calvafen.mid.launcher.AppInfo;
import com.calvafen.mid.launcher.DragController;
import com.calvafen.mid.launcher.DragSource;
import com.calvafen.mid.launcher.DragView;
import com.calvafen.mid.launcher.DropTarget;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.standard.AllApps2D;
import com.calvafen.mid.launcher.standard.AllAppsList;

public class HideViewLayout extends LinearLayout implements
        DragController.DragListener, DropTarget {
    private static final int SELECTE_COLOR = 0x807AB533;
    /**
     * Set on drag enter and cleared on exit. Only onDraw reads it.
     */
    private boolean isEnter = false;

    public HideViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // The view becomes VISIBLE as the fade-in starts, so the 500 ms alpha change is seen.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        startAnimation(anim);
        setVisibility(VISIBLE);
    }

    @Override
    public void onDragEnd() {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        startAnimation(animation);
        // Visibility goes to GONE right after the fade-out starts.
        setVisibility(GONE);
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        // The view must live in a Launcher context or this cast throws. Every drop is accepted, so
        // dragInfo is assumed to be an AppInfo.
        Launcher launcher = (Launcher) getContext();
        AllApps2D allApps2d = launcher.getAllApps2D();
        AppInfo info = (AppInfo) dragInfo;
        AllAppsList appsList = launcher.getLauncherModel().getAllAppsList();
        // Only the first model entry with the same component is marked hidden.
        for (AppInfo temp : appsList.data) {
            if (info.componentName.equals(temp.componentName)) {
                temp.isHide = true;
                break;
            }
        }
        allApps2d.removeFromClassifiedList(info);
        // Unclassified pages have no category screens to refill, so every page is rebuilt.
        if (appsList.isClassified()) {
            // The screen is looked up by the app's own category, which hiding leaves unchanged.
            int screen = allApps2d.findScreenByCategory(info.category);
            allApps2d.removeInScreen(screen, info.category);
        } else {
            allApps2d.refreshWorkSpaceView();
        }
        updateDB(info);
    }
    
    public void updateDB(final AppInfo changeInfo) {
        // A fresh thread runs for each drop, so the provider write finishes after onDrop returns.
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
                    // Only the first row whose component matches is updated. With no match nothing
                    // is written.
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
        // hideFlag is 0 when changeInfo's isHide is set and 1 otherwise. It is read from the
        // dragged info, not from the model entry changed in onDrop.
        contentValue.put("hideFlag", info.isHide ? 0 : 1);
        return contentValue;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        // Enter calls tweenStart(false) and exit calls tweenStart(true), once for each pass over
        // the zone.
        dragView.tweenStart(false);
        isEnter = true;
        invalidate();
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        dragView.tweenStart(true);
        isEnter = false;
        invalidate();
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
    
    @Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
    	paint.setAntiAlias(true);
    	// The oval fills the view's current bounds, so a wide view gets a flat oval.
    	RectF ovalOut = new RectF(0, 0, getWidth(), getHeight());
    	if(isEnter) {
    		paint.setColor(SELECTE_COLOR);
    	} else {
    		paint.setColor(Color.TRANSPARENT);
    	}
    	canvas.drawOval(ovalOut, paint);
	}
}
