/*
 * Runs a two-stage guide overlay on top of the all-apps workspace. In stage one, tapping the try
 * control toggles the launcher's category edit mode and can then switch to stage two. Stage two
 * shows a long-press hint over the first icon and a dismiss control. The stage-two margins come
 * from the shared dimension helper after inflation and again after each orientation change.
 * setLauncher, setDragController and setAllApps2D must be called before the controls are used, and
 * setAllApps2D only after inflation, because it passes the reference on to the try control.
 */
package com.calvafen.mid.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvafen.mid.launcher.standard.AllApps2D;
import com.calvafen.mid.launcher.standard.AppsCellLayout;
import com.calvafen.mid.launcher.standard.AppsWorkspace;
import com.calvafen.mid.launcher.standard.RuiScreenLayout;
import com.dorletec.mid.launcher.R;

public class AppWorkspaceCling extends RelativeLayout {

    private String TAG = AppWorkspaceCling.class.getSimpleName();
    private UtiliesDimension util;
    private RelativeLayout classifyFirst;
    private RelativeLayout classifySecond;
    private ClingView firstTry;
    private ImageView secondLongTry;
    private ImageView secondLongText;
    private ImageView secondGet;
    /**
     * Hit rectangles start empty. They are filled from the controls on the first touch, then
     * reused while non-empty.
     */
    private Rect firstTryRect = new Rect();
    private Rect secondLongTryRect = new Rect();
    private Rect secondGetRect = new Rect();
    private Launcher launcher;
    private DragController dragController;
    private AllApps2D allApps2D;

    /**
     * These layout params are fetched once after inflation and changed in place whenever the
     * margins are recomputed.
     */
    private RelativeLayout.LayoutParams longClickLp;
    private RelativeLayout.LayoutParams iLp, longClickTextLp;

    // 窗口长和宽
    private int windowWidth,windowHeight;
    // 长轴和短轴的留白
    private int appLongStartPadding,appShortStartPadding;
    // 应用图标宽高
    private int appIconWidth,appIconHeight;
    // 当前方向
    private int orientation;

    public AppWorkspaceCling(Context context, AttributeSet attrs) {
        super(context, attrs);

        initData(context);
    }

    /**
     * Caches window size, axis paddings, icon size and orientation from the dimension helper. The
     * constructor runs before onFinishInflate, which reads these values to place the controls.
     */
    private void initData(Context context) {
        // 初始化屏幕属性
        util = UtiliesDimension.getInstance(getContext());
        windowWidth = util.getWindowWidth();
        windowHeight = util.getWindowHeight();
        appLongStartPadding = util.getAppLongStartPadding();
        appShortStartPadding = util.getAppShortStartPadding();
        appIconWidth = util.getAppIconWidth() ;
        appIconHeight = util.getAppIconHeight();
        orientation = context.getResources().getConfiguration().orientation;

    }

    /**
     * Finds both stage containers and their controls, places the stage-two controls, and wires the
     * click and long-click handlers.
     */
    @Override
    protected void onFinishInflate() {
        Log.v(TAG, "==>onFinishInflate()");
        classifyFirst = (RelativeLayout) findViewById(R.id.classify_first);
        firstTry = (ClingView) findViewById(R.id.classify_try);
        classifySecond = (RelativeLayout) findViewById(R.id.classify_second);
        secondLongTry = (ImageView) findViewById(R.id.long_click_try);
        secondLongText = (ImageView) findViewById(R.id.long_click_try_text);
        secondGet = (ImageView) findViewById(R.id.i_get);

        longClickLp = (RelativeLayout.LayoutParams) secondLongTry.getLayoutParams();
        longClickTextLp = (RelativeLayout.LayoutParams) secondLongText.getLayoutParams();
        iLp = (RelativeLayout.LayoutParams) secondGet.getLayoutParams();

        // 长按示意 +1/2ICON，居中；
        int leftMargin, topMargin;
        // In portrait the long axis is vertical, so the top margin uses the long padding;
        // landscape swaps the two paddings. In portrait with long padding 40, short padding 20 and
        // a 96x96 icon, top is 40+48=88 and left is 20+48=68. That puts the hint's corner at the
        // middle of the first icon.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            topMargin = appLongStartPadding + appIconHeight / 2;
            leftMargin = appShortStartPadding + appIconWidth/ 2;
        } else {
            topMargin = appShortStartPadding + appIconHeight / 2;
            leftMargin = appLongStartPadding + appIconWidth  / 2;
        }
        longClickLp.topMargin = topMargin;
        longClickLp.leftMargin = leftMargin;
        secondLongTry.setLayoutParams(longClickLp);

        // The text follows only the vertical offset; its horizontal position is left to the layout
        // file.
        longClickTextLp.topMargin = topMargin;
        secondLongText.setLayoutParams(longClickTextLp);

        // I get 右边和下边 :1/4 , 1/3；
        int iGetBottomMargin, iGetRightMargin;
        // Uses integer division: a 720x1280 window gives a bottom margin of 426 and a right margin
        // of 180.
        iGetBottomMargin = windowHeight / 3;
        iGetRightMargin = windowWidth / 4;
        iLp.bottomMargin = iGetBottomMargin;
        iLp.rightMargin = iGetRightMargin;
        secondGet.setLayoutParams(iLp);

        firstTry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v("AppCling", "firstTry");
                // Hides the whole overlay before toggling edit mode; showNewFunction may make it
                // visible again in stage two.
                setVisibility(View.GONE);
                launcher.setCategoryEdit(!launcher.getCategoryEdit());
                showNewFunction();
            }
        });

        secondGet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v(TAG, "iGet");
                setVisibility(View.GONE);
            }
        });

        secondLongTry.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Log.v(TAG, "secondLongTry");
                // The overlay is hidden before the null check below, so it stays hidden even when
                // no drag can start.
                setVisibility(View.GONE);

                // With no icon to drag, returns false so the long click is not reported as
                // handled.
                View dragView = getDragClingView();
                if (dragView == null)
                    return false;
                IconItemInfo dragInfo = (IconItemInfo) dragView.getTag();
                // Starts a copy drag of the current screen's first icon, with the all-apps view as
                // the drag source. The view's tag must be an IconItemInfo or the cast throws.
                dragController.startDrag(dragView, allApps2D, dragInfo,
                        DragController.DRAG_ACTION_COPY);

                return true;
            }
        });

    }

    /**
     * Recomputes dimensions and margins only when orientation actually changed; other
     * configuration changes leave the layout as it is.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG,"==>onConfigurationChanged");
        boolean mConfigurationChanged = false;
        // 方向
        if (newConfig.orientation != orientation) {
            mConfigurationChanged = true;
        }
        if (mConfigurationChanged) {
            Log.v(TAG, "方向发生了改变");
            orientation = newConfig.orientation;

            // Re-reads the dimensions from the helper with a true flag, then applies the same
            // margin rules used after inflation.
            util = UtiliesDimension.getInstance(getContext(), true);
            windowWidth = util.getWindowWidth();
            windowHeight = util.getWindowHeight();
            appLongStartPadding = util.getAppLongStartPadding();
            appShortStartPadding = util.getAppShortStartPadding();
            appIconWidth = util.getAppIconWidth() ;
            appIconHeight = util.getAppIconHeight();

            // 长按示意 +1/2ICON，居中；
            int leftMargin, topMargin;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏
                topMargin = appLongStartPadding + appIconHeight / 2;
                leftMargin = appShortStartPadding + appIconWidth/ 2;
            } else {
                topMargin = appShortStartPadding + appIconHeight / 2;
                leftMargin = appLongStartPadding + appIconWidth  / 2;
            }
            longClickLp.topMargin = topMargin;
            longClickLp.leftMargin = leftMargin;
            secondLongTry.setLayoutParams(longClickLp);

            longClickTextLp.topMargin = topMargin;
            secondLongText.setLayoutParams(longClickTextLp);

            // I get 右边和下边 :1/4 , 1/3；
            int iGetBottomMargin, iGetRightMargin;
            iGetBottomMargin = windowHeight / 3;
            iGetRightMargin = windowWidth / 4;
            iLp.bottomMargin = iGetBottomMargin;
            iLp.rightMargin = iGetRightMargin;
            secondGet.setLayoutParams(iLp);
        }
    }

    /**
     * Consumes touches outside the three controls' hit rectangles and returns false for touches
     * inside them. getHitRect gives each control's bounds relative to its own parent, while the
     * event coordinates are relative to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.v(TAG, "==>onTouchEvent");
        if (firstTryRect.isEmpty()) {
            firstTry.getHitRect(firstTryRect);
        }
        if (secondGetRect.isEmpty()) {
            secondGet.getHitRect(secondGetRect);
        }
        if (secondLongTryRect.isEmpty()) {
            secondLongTry.getHitRect(secondLongTryRect);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        return (!firstTryRect.contains(x, y) && !secondGetRect.contains(x, y) && !secondLongTryRect
                .contains(x, y));
    }

    public RelativeLayout getClassifyFirst() {
        return classifyFirst;
    }

    public RelativeLayout getClassifySecond() {
        return classifySecond;
    }

    public void showFirstView() {
        setVisibility(View.VISIBLE);
        classifyFirst.setVisibility(View.VISIBLE);
        classifySecond.setVisibility(View.GONE);
    }

    public void showSecondView() {
        setVisibility(View.VISIBLE);
        classifyFirst.setVisibility(View.GONE);
        classifySecond.setVisibility(View.VISIBLE);
    }

    public ImageView getFirstTry() {
        return firstTry;
    }

    public void setLauncher(Launcher l) {
        launcher = l;

    }

    /**
     * Shows stage two only when the first-show flag (default true) and the version flag (default
     * false) are both true. The first-show flag is then cleared with a synchronous commit, so
     * later calls skip stage two while it stays false.
     */
    public void showNewFunction() {
        SharedPreferences sp = UtiliesDimension.getsPreferences(getContext());
        boolean isFirstShowClassfy = sp.getBoolean("isFirstShowClassfy", true);
        boolean isCurrentVesrion = sp.getBoolean("currentVersion", false);
        if (isFirstShowClassfy && isCurrentVesrion) {
            // Moves to a screen that has icons first, so getDragClingView can find an icon on the
            // current screen.
            setNotEmptyScreen();

            sp.edit().putBoolean("isFirstShowClassfy", false).commit();
            showSecondView();
        }
    }

    // 当前屏为空时，切换到第一个有应用的屏
    private void setNotEmptyScreen() {
        // Each workspace child is cast to RuiScreenLayout, so a child of any other type throws. If
        // no child exists at the current index, nothing changes.
        AppsWorkspace appWorkspace = allApps2D.getAppWorkspace();
        int currentScreen = appWorkspace.getCurrentScreen();
        RuiScreenLayout currentRuiScreenLayout = (RuiScreenLayout) appWorkspace.getChildAt(currentScreen);
        if (currentRuiScreenLayout != null) {
            AppsCellLayout currentAppCellLayout = currentRuiScreenLayout.getAppsCellLayout();
            // A search runs only when the current screen is empty. Screens are scanned from index
            // 0 and the first one with any icon is snapped to; if every screen is empty, the
            // workspace stays where it is.
            if (currentAppCellLayout.getChildCount() == 0) {

                for (int i = 0; i < appWorkspace.getChildCount(); i++) {
                    RuiScreenLayout ruiLayout = (RuiScreenLayout) appWorkspace.getChildAt(i);
                    AppsCellLayout cellLayout = ruiLayout.getAppsCellLayout();
                    if (cellLayout.getChildCount() != 0) {
                        appWorkspace.snapToScreen(i);
                        return;
                    }

                }

            }

        }

    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    /**
     * onFinishInflate must have run first, because the try control receives the same reference for
     * its own hit test.
     */
    public void setAllApps2D(AllApps2D all) {
        allApps2D = all;
        firstTry.setAllApps2D(allApps2D);
    }

    /**
     * Returns the first icon in the current screen's cell layout. Returns null when no screen
     * exists at the current index or when that cell layout has no children.
     */
    public View getDragClingView() {

        AppsWorkspace appWorkspace = allApps2D.getAppWorkspace();
        int screen = appWorkspace.getCurrentScreen();
        RuiScreenLayout screenLayout = (RuiScreenLayout) allApps2D.getAppWorkspace().getChildAt(screen);
        if (screenLayout != null) {
            return screenLayout.getAppsCellLayout().getChildAt(0);
        }
        return null;
    }
}
