/*
 * Arranges one CircleItemView per displayed category evenly around a ring and tints the wedge
 * behind the current one. initLayoutWidth picks a width from screen dimensions by orientation, and
 * init builds the square oval and a central circular hole from it; both run again on a
 * configuration change. initChildView, which needs setDragController first, creates the children
 * from AllAppCategoryManager arrays and registers each one as a drop target. Each child gets the
 * shared handler, which turns a category in a message into a child index and redraws. onLayout and
 * drawPath both start near 180 degrees and step by the same base angle, so wedge i sits behind
 * child i.
 */
package com.calvafen.mid.launcher.indicator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.calvafen.mid.launcher.AllAppCategoryManager;
import com.calvafen.mid.launcher.DragController;
import com.calvafen.mid.launcher.DragSource;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.dorletec.mid.launcher.R;

public class RingViewLayout extends ViewGroup implements DragController.DragListener {
    /** 用于绘制扇区的画笔 */
    private Paint paint;
    /** 绘制扇区的矩形范围 */
    private RectF ovalOut;
    
    private Path path;
    
    protected DragController mDragController = null;
    
    /**
     * ARGB with alpha 0x80, so the selected wedge is drawn about half transparent.
     */
    protected static final int SELECTE_COLOR = 0x807AB533;
    /**
     * A value of -1 highlights no wedge; otherwise it is a child position, compared directly with
     * the child index in drawPath.
     */
    protected int currentIndex = -1;
    
    /**
     * Indexed by the same position as DISPLAY_APP_CATEGORYS in initChildView, so it must be at
     * least that long.
     */
    protected static final int[] ICON_RES_IDS = {
        R.drawable.cate_circle_game,
        R.drawable.cate_circle_socal,
        R.drawable.cate_circle_move,
        R.drawable.cate_circle_life,
        R.drawable.cate_circle_tool,
        R.drawable.cate_circle_read,
        R.drawable.cate_circle_theme,
        R.drawable.cate_circle_shopping,
        R.drawable.cate_circle_travel
    };
    
    protected int layoutWidth = 0;
    
    public RingViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public RingViewLayout(Context context) {
        this(context, null);
    }
    
    public RingViewLayout(Context context, AttributeSet attrs) {
        // Width and drawing objects are set up here after the three-argument constructor; the
        // one-argument constructor also reaches this path.
        this(context, attrs, 0);
        initLayoutWidth(context);
        init();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Category 0 clears the highlight; any other code is mapped to its display index.
            int category = msg.what;
            if (category != 0) {
                currentIndex = AllAppCategoryManager.getDisplayIndex(category);
            } else {
                currentIndex = -1;
            }
            // The handler runs on the main looper, so invalidate is called on the UI thread.
            invalidate();
        }
    };
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Wedges fill a square of layoutWidth anchored at the view's top-left corner, not at the
        // measured view size.
        ovalOut = new RectF(0, 0, layoutWidth, layoutWidth);
        path = new Path();
        // Integer math: a width of 400 puts the hole at (200, 200) with radius 100.
        path.addCircle(layoutWidth/2, layoutWidth/2, layoutWidth/4, Path.Direction.CCW);
        path.close();
        
        // With a software layer, onDraw's canvas normally reports no hardware acceleration, so it
        // takes the direct drawPath branch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
    
    private void initLayoutWidth(Context context) {
        UtiliesDimension utiliesDim = UtiliesDimension.getInstance(context);
        int orient = context.getResources().getConfiguration().orientation;
        if (orient == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape example: a height of 800 minus (60 + 40) times 2 gives 600; any
            // orientation other than these two leaves the old width.
            layoutWidth = utiliesDim.getWindowHeight() - (utiliesDim.getIndicatorHeight() 
                + utiliesDim.getAppNavHeight()) * 2;
        }else if (orient == Configuration.ORIENTATION_PORTRAIT){
            // Portrait example: a width of 720 minus 4 times 20 gives 640.
            layoutWidth = utiliesDim.getWindowWidth() - utiliesDim.getShortAxisStartPadding() * 4;
        }
    }
    
    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }
    
    /**
     * 为每个显示的分类创建一个子项并注册为拖放目标
     */
    public void initChildView() {
        if (getChildCount() != 0) {
            removeAllViews();
        }

        // A width of 600 gives 100-pixel items, the same size onLayout gives them (radius 300
        // divided by 3).
        int itemWidth = layoutWidth / 6;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Entries of 0 are skipped, but i still indexes the titles and ICON_RES_IDS, so those
        // arrays line up by position.
        for (int i=0; i<AllAppCategoryManager.DISPLAY_APP_CATEGORYS.length; i++) {
            if (AllAppCategoryManager.DISPLAY_APP_CATEGORYS[i] == 0)
                continue;
            View circleItemLayout = inflater.inflate(R.layout.circle_item_layout, null);
            CircleItemView circleItemView = (CircleItemView) circleItemLayout.findViewById(R.id.circle_item);
            circleItemView.setTitle(AllAppCategoryManager.EDIT_CATEGORY_TITLE[i]);
            circleItemView.setCategory(AllAppCategoryManager.DISPLAY_APP_CATEGORYS[i]);
            circleItemView.setImageResId(ICON_RES_IDS[i]);
            circleItemView.setHandler(handler);
            circleItemView.setLayoutParams(new LayoutParams(itemWidth, itemWidth));
            circleItemView.setItemWidth(itemWidth);
            addView(circleItemView);
            // mDragController must already be set, or this throws NullPointerException.
            mDragController.addDropTarget(circleItemView);
        }
        // User categories skip 0 and -1, and all of them share one icon.
        for (int i=0; i<AllAppCategoryManager.DISPLAY_USER_CATEGORYS.length; i++) {
            if (AllAppCategoryManager.DISPLAY_USER_CATEGORYS[i] == 0 ||
                    AllAppCategoryManager.DISPLAY_USER_CATEGORYS[i] == -1)
                continue;
            View circleItemLayout = inflater.inflate(R.layout.circle_item_layout, null);
            CircleItemView circleItemView = (CircleItemView) circleItemLayout.findViewById(R.id.circle_item);
            circleItemView.setTitle(AllAppCategoryManager.ALL_USER_TITLE[i]);
            circleItemView.setCategory(AllAppCategoryManager.DISPLAY_USER_CATEGORYS[i]);
            circleItemView.setImageResId(R.drawable.cate_circle_like);
            circleItemView.setHandler(handler);
            circleItemView.setLayoutParams(new LayoutParams(itemWidth, itemWidth));
            circleItemView.setItemWidth(itemWidth);
            addView(circleItemView);
            mDragController.addDropTarget(circleItemView);
        }
        
        invalidate();
    }
    
    private Bitmap getPathBitmap() {
        Bitmap bitmap = null;
        try {
            // A bitmap the size of the view is made on every draw; on OutOfMemoryError null is
            // returned and onDraw skips the wedges for that frame.
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawPath(canvas);
        } catch (OutOfMemoryError e) {            
        }
        
        return bitmap;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && canvas.isHardwareAccelerated()) {
            Bitmap bitmap = getPathBitmap();
            if (bitmap != null)
                canvas.drawBitmap(bitmap, 0, 0, null);
        } else
            drawPath(canvas);
    }
    
    private void drawPath(Canvas canvas) {
        int childCount = getChildCount();
        if (childCount == 0)
            return;
        // Excluding the central circle turns the wedges into a ring.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        // 计算每个区域的圆心角度
        int angle = 360 / childCount;
        int leftoverDegrees = 360 % childCount;
        int start = 180 - angle/2;

        for (int i = 0; i < childCount; i++) {
            if (i == currentIndex) {
                paint.setColor(SELECTE_COLOR);
            } else {
                paint.setColor(Color.TRANSPARENT);
            }
            if (i < leftoverDegrees) {
                canvas.drawArc(ovalOut, start, angle + 1, true, paint);
                start += angle + 1;
            }else {
                canvas.drawArc(ovalOut, start, angle, true, paint);
                start += angle;
            }
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        
        int radius;
        float angle0 = 180;
        
        int childCount = getChildCount();
        if (childCount == 0)
            return;
        
        // The radius is half the shorter side, so the ring fits inside the view.
        if (w <= h) {
            radius = (w) / 2;
        } else {
            radius = (h) / 2;
        }

        int childWidth = radius / 3;
        int childHeight =  radius / 3;
        
        // The division runs on ints before conversion, so 7 children step 51 degrees, the same
        // base angle as drawPath.
        float deltaAngle = 360 / childCount;
        // Children are centered on three quarters of the radius; a radius of 300 puts them at 225.
        radius = (radius * 3) / 4;
        
        for (int i = 0; i < childCount; i++) {
            CircleItemView child = (CircleItemView) getChildAt(i);
            int cl, ct;
            if (angle0 > 360) {
                angle0 -= 360;
            } else if (angle0 < 0) {
                angle0 += 360;
            }
            // The view center plus polar offset: at 180 degrees with w = 600 and child width 100,
            // cl = 250 − 225 = 25, left of center.
            cl = (int) ((w - childWidth) / 2 + radius * Math.cos(Math.toRadians(angle0)));
            ct = (int) ((h - childHeight) / 2 + radius * Math.sin(Math.toRadians(angle0)));
            child.layout(cl, ct, cl + childWidth, ct + childHeight);
            angle0 += deltaAngle;
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Children get the parent's own specs; their real size is set by layout() in onLayout.
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // The ring appears while a drag runs and hides when it ends, the opposite of
        // NavEditLayout.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        
        this.startAnimation(animation);
        this.setVisibility(View.VISIBLE);
    }
    @Override
    public void onDragEnd() {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        
        this.startAnimation(animation);
        this.setVisibility(View.GONE);
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the width, oval and hole; existing children keep their old item width until
        // initChildView runs again.
        initLayoutWidth(getContext());
        init();
    }
    
}
