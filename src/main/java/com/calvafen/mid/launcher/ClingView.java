package com.calvafen.mid.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.calvafen.mid.launcher.standard.AllApps2D;
import com.calvafen.mid.launcher.standard.NavLayout;

/**
 * Returns false only over the nav "more" button, so touches there go unconsumed and reach other
 * views. Every other touch is consumed.
 */
public class ClingView extends ImageView {

    private Rect temptRect = new Rect();
    private AllApps2D allApps2D;

    public ClingView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Computed once, on the first touch, in this view's coordinates. Example: button at screen
        // (600,1200) and this view at (0,100) give a rect starting at (600,1100).
        if (temptRect.isEmpty()) {
            temptRect = computeRect();
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        return !(temptRect.contains(x, y));
    }

    public void setAllApps2D(AllApps2D all) {
        allApps2D = all;
    }

    /**
     * allApps2D must be set first.
     */
    private Rect computeRect() {
        NavLayout dragLayer = allApps2D.getNavLayout();
        int loc[] = new int[2];
        ImageView imageView = dragLayer.getMenuMore();
        imageView.getLocationOnScreen(loc);
        int loc1[] = new int[2];
        getLocationOnScreen(loc1);
        int xStart = loc[0] - loc1[0];
        int yStart = loc[1] - loc1[1];
        int xEnd = xStart + imageView.getWidth();
        int yEnd = yStart + imageView.getHeight();
        return new Rect(xStart, yStart, xEnd, yEnd);
    }
}
