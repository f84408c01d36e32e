/*
 * Lays out its children as full-size pages side by side and lets the user page horizontally with
 * one finger, optionally wrapping around endlessly. Touch input flows through
 * onInterceptTouchEvent, which takes the gesture from the children once a finger moves past the
 * touch slop or a second finger lands. onTouchEvent then drags the scroll offset and, on release,
 * decides whether to page left, page right or snap back. It also reports vertical swipes and
 * two-finger pinches to the ScrollListener. Paging animations run on a Scroller that computeScroll
 * steps each frame, and each scrollTo recomputes the current screen and notifies the listener. All
 * gesture and animation phases are packed into the one scroll_state bit field, and direct_x holds
 * the target offset that the paging methods share.
 */
package com.calvafen.mid.launcher.iphone.icon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Scroller;

import com.calvafen.mid.launcher.Launcher;

public class RuiScrollLayout extends ViewGroup  {
	/**
	 * Low nibble of scroll_state: the direction of the drag, animation or vertical/pinch gesture,
	 * extracted with SCROLL_MASK.
	 */
	public static final int SCROLL_IDLE		= 0x00;
	public static final int SCROLL_LEFT		= 0x01;
	public static final int SCROLL_RIGHT	= 0x02;
	public static final int SCROLL_CURRENT	= 0x03;
	public static final int SCROLL_TOP		= 0x04;
	public static final int SCROLL_MIDDLE	= 0x05;
	public static final int SCROLL_BOTTOM	= 0x06;
	public static final int SCROLL_MASK		= 0x0f;
	
	
	
	/**
	 * Second nibble: touch phase, from finger down, through moving inside the slop, to an active
	 * scroll.
	 */
	public static final int TOUCH_IDLE		= 0x00;
	public static final int TOUCH_DOWN		= 0x10;
	public static final int TOUCH_MOVE		= 0x20;
	public static final int TOUCH_SCROLL	= 0x40;
	public static final int TOUCH_MASK		= 0xf0;
	
	/**
	 * Third nibble: which fingers are tracked. POINT_WORR is set when a secondary finger lifts,
	 * and no move case handles it, so the rest of that gesture only snaps back on release.
	 */
	public static final int POINT_1		= 0x100;
	public static final int POINT_2		= 0x200;
	public static final int POINT_OTHER	= 0x400;
	public static final int POINT_WORR	= 0x800;
	public static final int POINT_MASK		= 0xf00;
	
	/**
	 * These combinations are compared with == in onTouchEvent, so a state carrying any extra bit
	 * does not match them.
	 */
	public static final int POINT1_SCROLL = (POINT_1 | TOUCH_SCROLL);
	public static final int POINT2_SCROLL = (POINT_2 | TOUCH_SCROLL);
	public static final int POINT_TOUCH_MASK	= (POINT_MASK | TOUCH_MASK);
	
	private static final int SCROLLTIME = 500;// unit millisecond(second/1000)
	/**
	 * Release speed in pixels per second below which the drag distance, not the fling, decides the
	 * page.
	 */
	private static final int SCROLL_MIN_SPEED = 400;
	/**
	 * Touch slop in pixels; it is static, so each init overwrites it for every instance.
	 */
	private static int MINXSPACE = 0;
	protected int  scroll_state = SCROLL_IDLE;

	private int density = 0;
	
	protected int  mCurrentScreen = 0;
	protected int  mDefaultScreen = 0;
	private int mFirstScreen = -1;
	protected int  mNextScreen = 0;
	protected Scroller mScroller;
	/**
	 * Fed with every event in both touch handlers, and cleared on down and after release.
	 */
	private VelocityTracker vleocity;
	
	protected ScrollListener scrollListener;
	protected Launcher mLauncher;
	private boolean firstLayout = true;
	
	private int orientation;
	private boolean isOrientationChanged = false;
	
	protected int point1_id;
	protected int point2_id;
	
	/**
	 * point1_down_scroll_x is the offset at finger down, so a drag scrolls to it minus the
	 * finger's x delta; point1_last_x is the x at the last direction reversal.
	 */
	private float point1_down_x,point1_current_x,point1_last_x,point1_down_y,point1_current_y, point1_down_scroll_x;
	private float point2_down_x,point2_current_x,point2_down_y,point2_current_y;
	/**
	 * Target scroll offset of the current or next paging animation, kept a whole multiple of the
	 * width by the paging methods.
	 */
	private int direct_x = 0;
	/**
	 * When true, only the one or two visible children are positioned and drawn wherever the offset
	 * is, so paging wraps without end.
	 */
	private boolean canCycleMove = false;
	/**
	 * Visible children from computerLayout; the second entry is null when the offset sits exactly
	 * on a page.
	 */
	private ChildPoint[] points;
	private static class  ChildPoint{
		public int childIndex;
		public int x;
		public ChildPoint(int index, int x){
			this.childIndex = index;
			this.x = x;
		}
	}
	public RuiScrollLayout(Context context) {
		super(context);
		init();
	}

	public RuiScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
	}

	public RuiScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
	}
	
	/**
	 * The interpolator is a quintic ease-out, (t-1)^5+1, so halfway through the time it has
	 * covered 0.96875 of the distance.
	 */
	private void init() {
		 ViewConfiguration configuration = ViewConfiguration.get(getContext());
		 MINXSPACE = configuration.getScaledTouchSlop();
		 mScroller = new Scroller(getContext(), new Interpolator() {
			 
	            public float getInterpolation(float t) {
	                t -= 1.0f;
	                return t * t * t * t * t + 1;
	            }
	        });
		vleocity = VelocityTracker.obtain();
		density = getContext().getResources().getDisplayMetrics().densityDpi;
	}

	public void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child is measured exactly to this view's size, which the offset math relies on:
		// one page equals getWidth().
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Non-GONE children are placed in a row, so child i sits at i*width only when no earlier
		// child is GONE.
		final int screenWidth = r - l;
		final int screenHeight = b - t;
		final int count = getChildCount();
		int x = 0;
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view.getVisibility() != View.GONE) {
				view.layout(x, 0, x + screenWidth, screenHeight);
		        x += screenWidth;
			}
		}
		// After a rotation the same screen stays shown by recomputing its offset from the new
		// width.
		if (isOrientationChanged) {
            isOrientationChanged = false;
            direct_x = mCurrentScreen * screenWidth;
            scrollTo(direct_x, 0);
        }
		// Without cycling, the offset snaps to the nearest screen's page and the listener hears
		// about it.
		if(!canCycleMove){
		    mCurrentScreen = getCurrentScreen();
		    direct_x = mCurrentScreen * screenWidth;
		    if(scrollListener != null){
		        scrollListener.scrollToScreen(mCurrentScreen);
		    }
		    scrollTo(direct_x, 0);
		}else{
		    // With cycling, the visible children are moved from their row slots to their wrapped
		    // positions.
		    points = computerLayout();
		    mCurrentScreen = getCurrentScreen();
		    if(points[0] != null){
		        int childIndex = points[0].childIndex;
		        int pointX = points[0].x;
		        View child = getChildAt(childIndex);
		        if(child != null){
		            child.layout(pointX, 0, pointX + screenWidth, screenHeight);
		        }
		    }
		    
		    if(points[1] != null){
		        int childIndex = points[1].childIndex;
		        int pointX = points[1].x;
		        View child = getChildAt(childIndex);
		        if(child != null){
		            child.layout(pointX, 0, pointX + screenWidth, screenHeight);
		        }
		    }
		}
        // This runs after the branches above, so on the first layout it replaces their scroll with
        // the offset of the screen set before any layout, or else of the default screen.
        if (firstLayout) {
            firstLayout = false;
            direct_x = screenWidth * (mFirstScreen < 0 ? mDefaultScreen : mFirstScreen);
            scrollTo(direct_x, 0);
        }
	}
	
	/**
	 * requestLayout makes onLayout place the children again for the new mode.
	 */
	public void setCanCycleMove(boolean cycle){
	    canCycleMove = cycle;
	    requestLayout();
	}
	
	/**
	 * Same placement as onLayout's cycling branch, at the current size; scrollTo calls it on each
	 * offset change while cycling.
	 */
	private void computerChildLayout(){
        final int width = getWidth();
        final int screenHeight = getHeight();
        points = computerLayout();
        if(points[0] != null){
            int childIndex = points[0].childIndex;
            int pointX = points[0].x;
            View child = getChildAt(childIndex);
            child.layout(pointX, 0, pointX + width, screenHeight);
        }
        
        if(points[1] != null){
            int childIndex = points[1].childIndex;
            int pointX = points[1].x;
            View child = getChildAt(childIndex);
            child.layout(pointX, 0, pointX + width, screenHeight);
        }
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
	    // While cycling, only the children in points are drawn; the rest keep their row slots and
	    // are skipped.
	    if(!canCycleMove){
	        super.dispatchDraw(canvas);
	    }else{
            final long drawingTime = getDrawingTime();
            final ChildPoint[] point = points;
            if(point != null){
                if(point[0] != null){
                    int childIndex = point[0].childIndex;
                    View child = getChildAt(childIndex);
                    drawChild(canvas, child, drawingTime);
                }
                
                if(point[1] != null){
                    int childIndex = point[1].childIndex;
                    View child = getChildAt(childIndex);
                    drawChild(canvas, child, drawingTime);
                }
            }
	    }
    }
	
    /**
     * Splits the offset into a cycle number (one cycle is count pages) and a position inside it,
     * then gives the child under the left edge and, if the offset is not page aligned, its right
     * neighbour, wrapping from the last child to child 0.
     */
    private ChildPoint[] computerLayout(){
        ChildPoint[] layout = new ChildPoint[2];
        int scrollX = getScrollX();
        int count = getChildCount();
        int screenWidth = getWidth();
        // No children or zero width leaves both entries null.
        if(count != 0 & screenWidth != 0){
            int screen;
            if(scrollX < 0){
                // Width 100, 3 children, scrollX -50: screen = 0+1 = 1, shifted to 250, child 2 at
                // 200-300 = -100 and, since 250%100 is 50, child 0 at 0, so both halves of the
                // view are covered.
                screen = Math.abs(scrollX / (screenWidth * count)) + 1;
                scrollX = scrollX + screen * screenWidth * count; //shift into the non-negative range
                int childIndex = scrollX / screenWidth;
                // An exact multiple such as -300 shifts to 300, one cycle too far, so it becomes
                // child 0 of the cycle before: x = -300.
                if(childIndex >= count){
                    screen -= 1;
                    childIndex = 0;
                }
                
                layout[0] = new ChildPoint(childIndex, childIndex * screenWidth - screen * (screenWidth) * count);
                if(scrollX % screenWidth != 0){
                    childIndex += 1;
                    if(childIndex >= count){
                        // The wrapped child 0 starts the next cycle to the right, which for
                        // negative offsets is (screen-1) cycles left of zero.
                        layout[1] = new ChildPoint(0, -(screen - 1) * screenWidth * count);
                    }else{
                        layout[1] = new ChildPoint(childIndex, childIndex * screenWidth - screen * (screenWidth) * count);
                    }
                }
            }else{
                screen = scrollX / (screenWidth * count);
                // Width 100, 3 children, scrollX 350: screen 1, inside offset 50, child 0 at 300
                // and child 1 at 400.
                scrollX = scrollX - screen * screenWidth * count; //offset within one cycle of all childs
                int childIndex = scrollX / screenWidth;
                layout[0] = new ChildPoint(childIndex, childIndex * screenWidth + screen * (screenWidth) * count);
                if(scrollX % screenWidth != 0){
                    childIndex += 1;
                    if(childIndex >= count){
                        layout[1] = new ChildPoint(0, (screen + 1) * screenWidth * count);
                    }else{
                        layout[1] = new ChildPoint(childIndex, childIndex * screenWidth + screen * (screenWidth) * count);
                    }
                }
            }
        }
        return layout;
    }
    /**
     * Returns the index of the currently displayed screen.
     *
     * @return The index of the currently displayed screen.
     */
    public int getCurrentScreen() {
        // Wraps the offset into [0, width*count) and rounds to the nearest page, e.g. width 100, 3
        // children, scroll -40 gives 260, (260+50)/100 = 3, wrapped to 0. Before layout (width 0)
        // it gives the pending first screen or the default.
        int CurrentScreen = 0;
        int scrollX = getScrollX();
        int count = getChildCount();
        if(count != 0){
        int screenWidth = getWidth();
        if(screenWidth == 0){
            CurrentScreen = mFirstScreen < 0 ? mDefaultScreen : mFirstScreen;
        }else{
            scrollX = scrollX % (screenWidth * count);
            if(scrollX < 0){
                scrollX += screenWidth * count;
            }
            CurrentScreen = (scrollX + (screenWidth >> 1)) / screenWidth;
            if(CurrentScreen < count){
            }else{
                CurrentScreen = 0;//wrap past the last screen back to the first
            }
        }
        }//end if
        return CurrentScreen;
    }

	@Override
	public void computeScroll() {
		// If the scroller's position equals the current offset, postInvalidate keeps frames
		// coming; otherwise scrollTo moves and redraws.
		if (mScroller.computeScrollOffset()) {
			int need_x = mScroller.getCurrX();
			int need_y = mScroller.getCurrY();
			if(need_x == getScrollX() && need_y == getScrollY()){
				postInvalidate();
			}else{
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			}			
		}else{
			// Once the animation ends with no finger down, the whole state, point bits included,
			// goes back to idle.
			if( (scroll_state & TOUCH_MASK) == TOUCH_IDLE){
				scroll_state = SCROLL_IDLE;
			}
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// Runs on each drag move and animation frame: the listener hears only when the rounded
		// screen changes, and cycling re-places the visible children.
		super.scrollTo(x, y);
		int screen = getCurrentScreen();
		if(mCurrentScreen != screen){
			mCurrentScreen = screen;
			if(scrollListener != null){
				scrollListener.scrollToScreen(screen);
			}
		}
		if(canCycleMove){
		    computerChildLayout();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	/**
	 * Leaves the tracker null, and both touch handlers use it, so this must only run once no more
	 * touch events will reach the view.
	 */
	public void vleocityRecycle(){
		vleocity.clear();
		vleocity.recycle();
		vleocity = null;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the gesture from the children; from then on onTouchEvent gets the
		// events.
		int touch_state = scroll_state & TOUCH_MASK;
        int point_state = (scroll_state & POINT_MASK );
		final int count = getChildCount();
		vleocity.addMovement(ev);
		final int action = (ev.getAction());
		final int action_action = (action & MotionEvent.ACTION_MASK);
		final int action_pointer_index = ev.getActionIndex();
		final int pointerId = ev.getPointerId(action_pointer_index);
		switch (action_action) {
		case (MotionEvent.ACTION_DOWN): {
			//for down: init the first point and the touch state
			vleocity.clear();
			vleocity.addMovement(ev);
			point1_id = pointerId;
			point1_current_x = point1_down_x = ev.getX(action_pointer_index);
			point1_current_y = point1_down_y = ev.getY(action_pointer_index);
			point1_down_scroll_x = getScrollX();
	    	point1_last_x = point1_down_x;
	    	scroll_state &= ~POINT_MASK;
	    	scroll_state |= POINT_1;
			scroll_state &= ~TOUCH_MASK;
			scroll_state |= TOUCH_DOWN;
			// A down during an animation stops it where it is and takes the gesture at once; the
			// scroll bits stay set, so the interrupted direction carries into the drag.
			if (!mScroller.isFinished()){
				mScroller.abortAnimation();
				//start move to scroll
				scroll_state &= ~TOUCH_MASK;
				scroll_state |= TOUCH_SCROLL;
				getChildAt(mCurrentScreen).cancelLongPress();
				return true;
			}
			// Otherwise the direction is cleared so the first move chooses it.
			scroll_state &= ~SCROLL_MASK;
			break;
		}
		
		case (MotionEvent.ACTION_POINTER_DOWN): {
			// A second finger snaps the first finger's drag back to the nearest page and starts
			// pinch tracking; a third moves to POINT_OTHER, where moves do nothing.
			getChildAt(mCurrentScreen).cancelLongPress();
			switch(point_state){
			case POINT_1:
				scrollToCurrent();
				point2_id = pointerId;
				point2_down_x = ev.getX(action_pointer_index);
				point2_current_x = point2_down_x;
				point2_down_y = ev.getY(action_pointer_index);
				point2_current_y = point2_down_y;
				scroll_state = POINT_2 | TOUCH_DOWN;
				break;
			case POINT_2:
				scroll_state = POINT_OTHER;
				break;
			case POINT_OTHER:
				break;
			}//end switch
			hiSoftInput();
			return true;
		}
		case (MotionEvent.ACTION_UP): {
			// Clearing the touch bits lets computeScroll return to idle once any animation ends.
			scroll_state &= ~TOUCH_MASK;
			break;
		}
		case (MotionEvent.ACTION_CANCEL): {
			scroll_state &= ~TOUCH_MASK;
			break;
		}
		case (MotionEvent.ACTION_MOVE): {
			switch(point_state){
			case POINT_1:{
				switch (touch_state) {
				case TOUCH_IDLE:
				case TOUCH_DOWN:
					//idle and down are handled like move
					scroll_state &= ~TOUCH_MASK;
					scroll_state |= TOUCH_MOVE;
				case TOUCH_MOVE: {
					point1_current_x = ev.getX(action_pointer_index);
					point1_current_y = ev.getY(action_pointer_index);
					float cal_x = point1_current_x - point1_down_x;
					float cal_y = point1_current_y - point1_down_y;
					// The gesture is taken as soon as the first finger passes the slop on either
					// axis.
					if ((Math.abs(cal_x) > MINXSPACE)
							|| (Math.abs(cal_y) > MINXSPACE)) {
						scroll_state &= ~TOUCH_MASK;
						scroll_state |= TOUCH_SCROLL;
						getChildAt(mCurrentScreen).cancelLongPress();
						hiSoftInput();
						return true;
					}
					break;
				}
				case TOUCH_SCROLL:
					point1_current_x = ev.getX(action_pointer_index);
					point1_current_y = ev.getY(action_pointer_index);
					hiSoftInput();
					return true;
				}
				break;
			}
			case POINT_2://here cannot scroll
				break;
			case POINT_OTHER:
				break;
			default:
				break;
			}//end switch
			break;
		}
		
		}//end switch
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Always returns true, so the view keeps receiving the rest of the gesture.
		vleocity.addMovement(ev);
		int touch_state = scroll_state & TOUCH_MASK;
		int move_state = scroll_state & SCROLL_MASK;
        int point_touch_state = (scroll_state & POINT_TOUCH_MASK );
        int point_state = (scroll_state & POINT_MASK );
        
		final int action = (ev.getAction());
		final int action_action = (action & MotionEvent.ACTION_MASK);
		final int action_pointer_index = ev.getActionIndex();
		final int pointerId = ev.getPointerId(action_pointer_index);
		// A move carries every finger, but its action index names only the first one, so the second
		// finger is read by its own id (-1 when it is not down).
		final int point2_index = ev.findPointerIndex(point2_id);
		switch (action_action) {
		case (MotionEvent.ACTION_DOWN): {
			vleocity.clear();
			vleocity.addMovement(ev);
			break;
		}
		case (MotionEvent.ACTION_POINTER_DOWN): {
			switch(point_state){
			case POINT_1:
				scrollToCurrent();
				point2_id = pointerId;
				point2_current_x = point2_down_x = ev.getX(action_pointer_index);
				point2_current_y = point2_down_y = ev.getY(action_pointer_index);
				scroll_state = POINT_2 | TOUCH_DOWN;
				break;
			case POINT_2:
				scroll_state = POINT_OTHER;
				break;
			case POINT_OTHER:
				break;
			}
			break;
		}
		case (MotionEvent.ACTION_UP): 
		case (MotionEvent.ACTION_CANCEL): {
			// Only a horizontal one-finger drag pages on release; vertical, pinch and other states
			// snap back to the nearest page.
			if(scroll_state == (POINT1_SCROLL | SCROLL_LEFT)){
				point1_current_x = ev.getX(action_pointer_index);
				float cal_x = point1_current_x - point1_down_x;
				// Units of 1000 give pixels per second, capped at 1000.
				vleocity.computeCurrentVelocity(1000, 1000);
				float xSpeed = vleocity.getXVelocity();
				int width = getWidth();
				if (Math.abs(xSpeed) < SCROLL_MIN_SPEED) {
					// Slow release pages only past a quarter width: width 480, dragging 150 px
					// right calls scrollToLeft, 100 px snaps back.
					if (Math.abs(cal_x) > width >> 2) {
						if (cal_x > 0) {
							scrollToLeft();
						} else {
							scrollToRight();
						}
					} else {
						scrollToCurrent();
					}
				} else {
					if (cal_x > 0) {
						scrollToLeft();
					} else {
						scrollToRight();
					}
				}
			}else if(scroll_state == (POINT1_SCROLL | SCROLL_RIGHT)){
				point1_current_x = ev.getX(action_pointer_index);
				float cal_x = point1_current_x - point1_down_x;
				vleocity.computeCurrentVelocity(1000, 1000);
				float xSpeed = vleocity.getXVelocity();
				int width = getWidth();
				if (Math.abs(xSpeed) < SCROLL_MIN_SPEED) {
					if (Math.abs(cal_x) > width >> 2) {
						if (cal_x > 0) {
							scrollToLeft();
						} else {
							scrollToRight();
						}
					} else {
						scrollToCurrent();
					}
				} else {
					if (cal_x > 0) {
						scrollToLeft();
					} else {
						scrollToRight();
					}
				}
			}else{
				scrollToCurrent();
			}
			scroll_state &= ~TOUCH_MASK;
			vleocity.clear();
			break;
		}
		case (MotionEvent.ACTION_POINTER_UP):{
			scroll_state = POINT_WORR;
			break;
		}
		case (MotionEvent.ACTION_MOVE): {
			switch(point_state){
			case POINT_1:{
				point1_current_x = ev.getX(action_pointer_index);
				point1_current_y = ev.getY(action_pointer_index);
				
				switch(touch_state){
				// Matches TOUCH_SCROLL, the state interception leaves behind; the inner switch
				// then acts on the direction bits.
				default:
				switch (move_state){
				// A vertical move past twice the slop reports top or bottom; the new direction has
				// no case below, so it is reported once per gesture.
				case SCROLL_IDLE:{
					float cal_x = point1_current_x - point1_down_x;
					float cal_y = point1_current_y - point1_down_y;
					if(Math.abs(cal_y) > Math.abs(cal_x)){
						if(Math.abs(cal_y) > MINXSPACE << 1){//scroll up or down
							if(cal_y >0) {
								scroll_state = point_touch_state | SCROLL_BOTTOM;
								scrollToBotom();
							}else {
								scroll_state = point_touch_state | SCROLL_TOP;
								Log.v("MidTag", "onTouchEvent==>scrollToTop2");
								scrollToTop();
							}
						}
					} else {//scroll direction up|down or left|right
						if(Math.abs(cal_x) >= Math.abs(cal_y)){//scroll left or right
						    // A finger moving right lowers the offset and shows the previous page,
						    // hence SCROLL_LEFT.
						    int x = (int)(point1_down_scroll_x - cal_x);
							if(cal_x > 0){
								scroll_state = POINT1_SCROLL | SCROLL_LEFT;
							}else{
								scroll_state = POINT1_SCROLL | SCROLL_RIGHT;
							}
							scrollTo( x, 0);
						}
					}
					break;
				}
				case SCROLL_LEFT:{//turn to the right direction once the finger moves back past the slop
					{
						float cal_x = point1_current_x - point1_down_x;
						// Measured from the last reversal point, not the previous event, so a
						// reversal needs more than the slop of travel back.
						boolean scroll_left_to_right = point1_current_x - point1_last_x < -MINXSPACE;
						if(scroll_left_to_right){
							point1_last_x = point1_current_x;
							scroll_state = POINT1_SCROLL | SCROLL_RIGHT;
							// Resetting the target to the nearest page makes a later scrollToLeft
							// or scrollToRight step from that page.
							direct_x = getCurrentScreenScroll();
						}
						scrollTo((int) (point1_down_scroll_x - cal_x), 0);
					}
					break;
				}
				case SCROLL_RIGHT:{
					{
						float cal_x = point1_current_x - point1_down_x;
						boolean scroll_left_to_right = point1_current_x - point1_last_x > MINXSPACE;
						if(scroll_left_to_right){
							point1_last_x = point1_current_x;
							scroll_state = POINT1_SCROLL | SCROLL_LEFT;
							direct_x = getCurrentScreenScroll();
						}
						scrollTo((int) (point1_down_scroll_x - cal_x), 0);
					}
					break;
				}
				// Reached when a drag interrupts a snap-back animation; the first move picks the
				// direction by its sign, a zero move counting as left.
				case SCROLL_CURRENT:{
		
						float cal_x = point1_current_x - point1_down_x;
						boolean scroll_left_to_right = point1_current_x - point1_last_x < 0;
						if(scroll_left_to_right){
							point1_last_x = point1_current_x;
							scroll_state = POINT1_SCROLL | SCROLL_RIGHT;
							direct_x = getCurrentScreenScroll();
							cal_x = point1_current_x - point1_down_x;
							scrollTo((int) (point1_down_scroll_x - cal_x), 0);
						}else{
                            point1_last_x = point1_current_x;
                            scroll_state = POINT1_SCROLL | SCROLL_LEFT;
                            direct_x = getCurrentScreenScroll();
                            cal_x = point1_current_x - point1_down_x;
                            scrollTo((int) (point1_down_scroll_x - cal_x), 0);
						}
					
					
					break;
				}
					
				}//end left right middle
				break;
				
				// Reached when this view itself handled the down, so the state was not moved on by
				// interception; vertical here needs four times the slop.
				case TOUCH_IDLE:
				case TOUCH_DOWN:
				case TOUCH_MOVE:{
					scroll_state = POINT_1 | TOUCH_MOVE;
					float cal_x = point1_current_x - point1_down_x;
					float cal_y = point1_current_y - point1_down_y;
					if(Math.abs(cal_y) > Math.abs(cal_x)){
						getChildAt(mCurrentScreen).cancelLongPress();
						if(Math.abs(cal_y) > MINXSPACE << 2){//scroll up or down
							if(cal_y >0) {
								scroll_state = POINT1_SCROLL | SCROLL_BOTTOM;
								scrollToBotom();
							}else {
								scroll_state = POINT1_SCROLL | SCROLL_TOP;
								scrollToTop();
							}
						}
					}else{//scroll direction up|down or left|right
						if(Math.abs(cal_x) > MINXSPACE){//scroll left or right
							if(cal_x > 0){
								scroll_state = POINT1_SCROLL | SCROLL_LEFT;
							}else{
								scroll_state = POINT1_SCROLL | SCROLL_RIGHT;
							}
                            scrollTo((int) (point1_down_scroll_x - cal_x), 0);
						}
					}
					break;
				}
				}//end down idel move scroll
				break;
			}
			// Either finger passing the slop moves the pair into POINT2_SCROLL, where pinches are
			// checked.
			case POINT_2:{
				switch (touch_state) {
				case TOUCH_IDLE:
				case TOUCH_DOWN:
					scroll_state = POINT_2 | TOUCH_MOVE;
				case TOUCH_MOVE:{
					if(pointerId == point1_id){
						point1_current_x = ev.getX(action_pointer_index);
						point1_current_y = ev.getY(action_pointer_index);
						float cal_x = Math.abs(point1_current_x - point1_down_x);
						float cal_y = Math.abs(point1_current_y - point1_down_y);
						if(cal_x > MINXSPACE || cal_y > MINXSPACE){
							scroll_state = POINT2_SCROLL;
						}
					}
					if(point2_index != -1){
						point2_current_x = ev.getX(point2_index);
						point2_current_y = ev.getY(point2_index);
						float cal_x = Math.abs(point2_current_x - point2_down_x);
						float cal_y = Math.abs(point2_current_y - point2_down_y);
						if(cal_x > MINXSPACE || cal_y > MINXSPACE){
							scroll_state = POINT2_SCROLL;
						}
					}
					break;
				}
				case TOUCH_SCROLL:{
					// Fingers pinching together vertically by more than four slops report the
					// middle once, e.g. slop 16: a gap of 300 at down shrinking to 230 exceeds 64.
					if(move_state == SCROLL_IDLE){
						if(pointerId == point1_id){
							point1_current_x = ev.getX(action_pointer_index);
							point1_current_y = ev.getY(action_pointer_index);
							float cal_y = Math.abs(point1_current_y - point2_current_y);
							float cal_yy = Math.abs(point1_down_y - point2_down_y);
							if(cal_yy - cal_y > (MINXSPACE << 2)){
								scroll_state = POINT2_SCROLL | SCROLL_MIDDLE | SCROLL_IDLE;
								scrollToMiddle();
							}
						}
						// Checked only while the first finger's check above has not fired in this move.
						if(scroll_state == POINT2_SCROLL && point2_index != -1){
							point2_current_x = ev.getX(point2_index);
							point2_current_y = ev.getY(point2_index);
							float cal_y = Math.abs(point1_current_y - point2_current_y);
							float cal_yy = Math.abs(point1_down_y - point2_down_y);
							if(cal_yy - cal_y > (MINXSPACE << 2)){
								scroll_state = POINT2_SCROLL | SCROLL_MIDDLE | SCROLL_IDLE;
								scrollToMiddle();
							}
						}
					}
					break;
				}
				}
				
				break;
			}
			}//end switch
			break;
		}
		}//end switch
		return true;		
	}

	/**
	 * The three vertical and pinch reports go only to the listener, and nothing happens without
	 * one.
	 */
	private void scrollToTop() {
		Log.v("MidTag", "RuiScollLayout==>scrollToTop");
		if(scrollListener != null){ 
			scrollListener.scrollToTop();
		}
	}
	
	private void scrollToBotom() {
		if(scrollListener != null){ 
			scrollListener.scrollToButtom();
		}
	}
	
	private void scrollToMiddle() {
		if(scrollListener != null){ 
			scrollListener.scrollToMiddle();
		}
	}
	
	/**
	 * Steps the target one page left, then further until it is strictly left of the current
	 * offset: width 100, target 200, offset 120 gives 100, offset 90 gives 0.
	 */
	protected void scrollToLeft() {
		final int screenWidth = getWidth();
		if(screenWidth > 0)
		{
			scroll_state = POINT_1 | SCROLL_LEFT;
			direct_x -= screenWidth;
			int scroll_x = getScrollX();
			while(direct_x >= scroll_x){
				direct_x -= screenWidth;
			}
			// While cycling, negative targets are allowed; computerLayout wraps them.
			if(canCycleMove){
			    
			}else if(direct_x < 0){
				direct_x = 0;
			}
			mNextScreen = (getIndicatorScreen());
			int need_scroll = (direct_x - scroll_x);
			if(need_scroll == 0){
				scroll_state = SCROLL_IDLE;
			}
			else{
				int scrollTime = Math.abs(need_scroll * SCROLLTIME / screenWidth);
				scrollTime = Math.min(scrollTime, SCROLLTIME);
				mScroller.startScroll(scroll_x, 0, need_scroll, 0, SCROLLTIME);
				// invalidate starts the computeScroll frames that drive the scroller.
				invalidate();
				// mLauncher must be set through setLauncher before a paging animation starts here
				// or in scrollToRight.
				mLauncher.getWorkspaceCling().showCapacityGuide();
				
			}
			
		}else{
			scroll_state = SCROLL_IDLE;
		}
	}

	/**
	 * Mirror of scrollToLeft: the target ends strictly right of the current offset and, without
	 * cycling, stops at the last page, (count-1)*width.
	 */
	protected void scrollToRight(){
		final int screenWidth = getWidth();
		if(screenWidth>0)
		{
			scroll_state = POINT_1 | SCROLL_RIGHT;
			int scroll_x = getScrollX();
			direct_x += screenWidth;
			while(direct_x <= scroll_x){
				direct_x += screenWidth;
			}
			if(canCycleMove){
			    
			}else if(direct_x > (getChildCount() - 1) * screenWidth){
				direct_x = (getChildCount() - 1) * screenWidth;
			}
			mNextScreen = (getIndicatorScreen());
			int need_x = (direct_x - scroll_x);
			if(need_x == 0){
				scroll_state = SCROLL_IDLE;
			}
			else{
				int scrollTime = Math.abs(need_x * SCROLLTIME / screenWidth);
				scrollTime = Math.min(scrollTime, SCROLLTIME);
				mScroller.startScroll(scroll_x, 0, need_x, 0, SCROLLTIME);
				invalidate();
				mLauncher.getWorkspaceCling().showCapacityGuide();
			}
		}else{
			scroll_state = SCROLL_IDLE;
		}
	}
	
	/**
	 * Rounds the offset to the nearest page half away from zero: width 100, offset -60 gives
	 * (-110)/100 = -1, so target -100.
	 */
	private void scrollToCurrent() {
		final int screenWidth = getWidth();
		if(screenWidth > 0)
		{
			// The POINT_1 state set here is overwritten by the second-finger callers right after.
			scroll_state = POINT_1 | SCROLL_CURRENT;
			int scrollX = getScrollX();
			int nearestScreen = 0;
			if(scrollX > 0){
				nearestScreen = (scrollX + (screenWidth >> 1)) / screenWidth;
			}else{
				nearestScreen = (scrollX - (screenWidth >> 1)) / screenWidth;
			}
			direct_x = nearestScreen * screenWidth;
			int need_x = (direct_x - scrollX);
			if(need_x == 0){
				scroll_state = SCROLL_IDLE;
			}
			else{
				mNextScreen = (getIndicatorScreen());
				int scrollTime = Math.abs(need_x * SCROLLTIME / screenWidth);
				scrollTime = Math.min(scrollTime, SCROLLTIME);
				mScroller.startScroll(scrollX, 0, need_x, 0, SCROLLTIME);
				invalidate();
			}
		}else{
			scroll_state = SCROLL_IDLE;
		}
	}
	
	/**
	 * Scales by 160 / densityDpi, so 320 px at 320 dpi gives 160.
	 */
	public float getDip(float px) {
		return px * DisplayMetrics.DENSITY_DEFAULT / density;
	}


	/**
	 * While an animation runs this gives the destination screen from direct_x, wrapped like
	 * getCurrentScreen; otherwise it gives mCurrentScreen.
	 */
	public int getIndicatorScreen() {
		int CurrentScreen = 0;
		if(mScroller.isFinished()){
			CurrentScreen = mCurrentScreen;
		}
		else {
			int scrollX = direct_x;
			int count = getChildCount();
			int screenWidth = getWidth();
			if(screenWidth <= 0){
				CurrentScreen = mCurrentScreen;
			}else{
				scrollX = scrollX % (screenWidth * count);
				if(scrollX < 0){
					scrollX += screenWidth * count;
				}
				CurrentScreen = (scrollX + (screenWidth >> 1)) / screenWidth;
				if(CurrentScreen < count){
				}else{
					CurrentScreen = 0;//wrap past the last screen back to the first
				}
			}
		}
		return CurrentScreen;
	}

	/**
	 * Jumps without animation, ignored while a finger is down or an animation runs; the screen is
	 * clamped to [0, count-1].
	 */
	public void setScreen(int newScreen) {
		if((scroll_state & TOUCH_MASK) == TOUCH_IDLE){
			int count = getChildCount();
			newScreen = Math.max(0, Math.min(newScreen, count - 1));
			if (mScroller.isFinished()) {
				scroll_state = SCROLL_IDLE;
				final int screenWidth = getWidth();
				if (screenWidth > 0) {
					mCurrentScreen = getCurrentScreen();
					int scrollX = getScrollX();
					int centerScreen = getCurrentScreenScroll();
					// Relative to the current page, so cycling stays in the same cycle: width 100,
					// 3 children, offset 600 is screen 0, and screen 2 gives 800.
					direct_x = centerScreen + (newScreen - mCurrentScreen)
							* screenWidth;
					mNextScreen = (getIndicatorScreen());
					int need_x = direct_x - scrollX;
					if(need_x != 0){
						scrollTo(direct_x, 0);
					}
				} else {
					// Before the first layout the screen is kept and applied by onLayout.
					mFirstScreen = newScreen;
				}
			}
		}
	}

	/**
	 * Animated counterpart of setScreen, with the same guards and clamping; the direction bits
	 * follow from comparing screens, and the current screen just snaps back.
	 */
	public void snapToScreen(int whichScreen) {
		if((scroll_state & TOUCH_MASK) == TOUCH_IDLE){
		    int count = getChildCount();
            whichScreen = Math.max(0, Math.min(whichScreen, count - 1));
			if (mScroller.isFinished()) {
				final int screenWidth = getWidth();
				if (screenWidth > 0) {
					mCurrentScreen = getCurrentScreen();
					if (mCurrentScreen > whichScreen) {
						scroll_state = POINT_1 | SCROLL_LEFT;
						int scrollX = getScrollX();
						int centerScreen = getCurrentScreenScroll();
						direct_x = centerScreen
								+ (whichScreen - mCurrentScreen)
								* screenWidth;
						mNextScreen = (getIndicatorScreen());
						int need_x = (direct_x - scrollX);
						if (need_x == 0) {
							scroll_state = SCROLL_IDLE;
							invalidate();
						} else {
							int scrollTime = Math
									.abs(need_x * SCROLLTIME / screenWidth);
							scrollTime = Math.min(scrollTime, SCROLLTIME);
							mScroller.startScroll(scrollX, 0, need_x, 0,
									SCROLLTIME);
							invalidate();
						}
					} else if (mCurrentScreen == whichScreen) {
						scrollToCurrent();
					} else {
						scroll_state = POINT_1 | SCROLL_RIGHT;
						int scrollX = getScrollX();
						int centerScreen = getCurrentScreenScroll();
						direct_x = centerScreen
								+ (whichScreen - mCurrentScreen)
								* screenWidth;
						mNextScreen = (getIndicatorScreen());
						int need_x = (direct_x - scrollX);
						if (need_x == 0) {
							scroll_state = SCROLL_IDLE;
						} else {
							int scrollTime = Math
									.abs(need_x * SCROLLTIME / screenWidth);
							scrollTime = Math.min(scrollTime, SCROLLTIME);
							mScroller.startScroll(scrollX, 0, need_x, 0,
									SCROLLTIME);
							invalidate();
						}
					}
				}
			}
		}
	}

	/**
	 * Offset of the nearest page, rounding half away from zero: width 100 gives 200 for 160, -100
	 * for -60 and 0 for 0.
	 */
	public int getCurrentScreenScroll() {
		int scrollX = getScrollX();
		int screenWidth = getWidth();
		if(scrollX > 0){
			return screenWidth * ((scrollX + (screenWidth >> 1)) / screenWidth);
		}else{
			return screenWidth * ((scrollX - (screenWidth >> 1)) / screenWidth);
		}
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
	}

	/**
	 * Hides the keyboard of the focused view when a scroll starts; the context must be an Activity
	 * or the cast throws.
	 */
	private void hiSoftInput() {
		InputMethodManager inputmanger = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputmanger != null) {
			View curentview = ((Activity) getContext())
					.getCurrentFocus();
			if (curentview != null) {
				inputmanger.hideSoftInputFromWindow(curentview.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// The flag is consumed by the next onLayout, which keeps the same screen at the new width.
		int orientation = getResources().getConfiguration().orientation;
        if (orientation != this.orientation) {
            this.isOrientationChanged = true;
            this.orientation = orientation;
        }
		super.onConfigurationChanged(newConfig);
	}

    /**
     * Required before scrollToLeft or scrollToRight start an animation.
     */
    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }
}
