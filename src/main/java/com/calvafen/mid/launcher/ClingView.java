/*
 * An image view that declines touches over the navigation layout's more-menu button, so those
 * touches are not consumed here, and consumes all others. The button's rectangle is computed on
 * the first touch and reused while non-empty, so setAllApps2D must be called before any touch.
 */
package com.calvafen.mid.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.calvafen.mid.launcher.standard.AllApps2D;
import com.calvafen.mid.launcher.standard.NavLayout;

public class ClingView extends ImageView {

    private Rect menuMoreRect = new Rect();
    private AllApps2D allApps2D;

    public ClingView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menuMoreRect.isEmpty()) {
            menuMoreRect = computeRect();
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        return !(menuMoreRect.contains(x, y));
    }

    public void setAllApps2D(AllApps2D all) {
        allApps2D = all;
    }

    private Rect computeRect() {
        NavLayout navLayout = allApps2D.getNavLayout();
        int menuMoreLoc[] = new int[2];
        ImageView imageView = navLayout.getMenuMore();
        imageView.getLocationOnScreen(menuMoreLoc);
        int ownLoc[] = new int[2];
        getLocationOnScreen(ownLoc);
        // Converts screen positions to this view's coordinates: a button at (600,40) and this view
        // at (0,24) give a rectangle starting at (600,16).
        int xStart = menuMoreLoc[0] - ownLoc[0];
        int yStart = menuMoreLoc[1] - ownLoc[1];
        int xEnd = xStart + imageView.getWidth();
        int yEnd = yStart + imageView.getHeight();
        return new Rect(xStart, yStart, xEnd, yEnd);
    }
}
