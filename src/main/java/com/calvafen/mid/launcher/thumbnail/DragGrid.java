/*
 * A three-column grid of screen thumbnails that can be tapped, extended with an add cell and
 * reordered by dragging. On each ACTION_DOWN, onInterceptTouchEvent installs fresh click and
 * long-click listeners that capture that event. A long press on a screen cell hides the cell,
 * floats a translucent copy of it in its own window, and works out the row layout. Each
 * ACTION_MOVE moves the copy and, while no shift animation runs, slides the cells between the
 * start and the target one step each. When the last slide ends, the adapter's exchange commits the
 * move. ACTION_UP or ACTION_CANCEL removes the copy, may add the add cell back and calls
 * sortWorkSpace.
 */
package com.calvafen.mid.launcher.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorletec.mid.launcher.R;

public class DragGrid extends GridView {

    /**
     * Row and column math divides by this value, so the slide offsets only land on real cells when
     * the grid shows this many columns.
     */
    private int nColumns = 3;

    private Context mContext;
    private ScreenEditManager screenEditManager;
    private int dragPosition;        //Begin dragging location
    public int dropPosition;        //Translated to the location
    private int startPosition;        //Actually starting position dragging
    private int specialPosition = -1;        //Last position of the last full row
    private int holdPosition;        //Position of the item being shifted
    private int halfItemWidth;        //Smallest movement
    private int Remainder;
    private int itemTotalCount;
    private int nRows;
    private String LastAnimationID;
    /**
     * First cell of the last row. It is only computed when the last row holds other than one item.
     */
    private int leftBottomPosition = -1;
    /**
     * Top of the special cell when the drag started, or -1 when that cell is the one being
     * dragged.
     */
    private int specialItemY;
    private int leftBtmItemY;
    private int mLastY;
    /**
     * Static, so it is shared by every grid. It is set when the add cell is tapped while bmlist
     * holds nine entries with the add cell at index 8. When it is true, a long press counts every
     * entry as a screen and leaves the list's last entry in place.
     */
    public static boolean isMaxChild = false;
    /**
     * One flag per screen, rebuilt on each long press: it marks the long-pressed position.
     */
    public static boolean[] dragfront;
    /**
     * One flag per screen: after each committed move, only the new position is true.
     */
    public static boolean[] dragafter;
    /**
     * Start position of the most recently committed exchange.
     */
    public static int recordDrop;

    private ImageView dragImageView;    //Dragged image
    private WindowManager windowManager;    //Window Manager
    private WindowManager.LayoutParams windowParams;    //Window parameters for the manager

    private int dragOffsetX; //Drag the image and mouse-to-border distance X
    private int dragOffsetY; //Drag the image and mouse-to-border distance Y

    private int dragPointX;    //The mouse presses relative to the image coordinates of the upper left corner of the X shift
    private int dragPointY;    //The mouse presses relative to the image coordinates of the upper left corner of the Y shift
    private boolean isCountXY = false;
    /**
     * Cap on bmlist entries, the add cell included.
     */
    public static final int MAXCHILDCOUNT = 10;
    /**
     * True while a slide animation runs; OnMove is not called again until the last slide of a
     * batch ends.
     */
    private boolean isMoving = false;

    public DragGrid(Context context) {
        super(context);
        mContext = context;
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private boolean longFlag = false;

    public void setLongFlag(boolean longFlag) {
        this.longFlag = longFlag;
    }


    /**
     * Called on every ACTION_DOWN. It rebinds both listeners so the long-click handler reads this
     * down event's coordinates, then returns the normal intercept result.
     */
    public boolean setOnItemLongClickListener(MotionEvent ev) {
        setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // A tap on a screen cell shows the drag layer and snaps to that screen.
                if (screenEditManager.bmlist.get(position) != null) {
                    if (!screenEditManager.bmlist.get(position).equals(
                            ThumbnailManagerImpl.bm)) {
                        screenEditManager.setDraglayerIsVisible(true);
                        screenEditManager.snaptoScreen(position);


                    } else {

                        if (getCount() < MAXCHILDCOUNT)//列表小于10，点击添加缩略图
                        {
                            // With nine entries and the add cell at index 8, adding one more fills
                            // the list, so the grid is marked as full.
                            if (screenEditManager.bmlist.size() == MAXCHILDCOUNT - 1) {
                                if (screenEditManager.bmlist.get(MAXCHILDCOUNT - 2)
                                        .equals(ThumbnailManagerImpl.bm)) {
                                    isMaxChild = true;
                                } else {
                                    isMaxChild = false;
                                }
                            }

                            screenEditManager.addThumbnail();
                            // Once the list holds ten entries, its last entry is dropped.
                            if (screenEditManager.bmlist.size() == MAXCHILDCOUNT) {
                                screenEditManager.bmlist
                                        .remove(MAXCHILDCOUNT - 1);// 移除添加按钮
                            }
                        }
                    }
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long press on the add cell only shows a hint; no drag starts.
                if (screenEditManager.bmlist.get(position).equals(ThumbnailManagerImpl.bm)) {
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.thumbnail_add), Toast.LENGTH_SHORT).show();
                } else {
                    dragfront = null;
                    dragafter = null;
                    // The arrays count only screens, so the add cell is left out unless the list
                    // is full.
                    if (getIsChildCountMax()) {
                        dragfront = new boolean[getCount()];
                        dragafter = new boolean[getCount()];
                    } else {
                        dragfront = new boolean[getCount() - 1];
                        dragafter = new boolean[getCount() - 1];
                    }
                    dragfront[position] = true;

                    int x, y;
                    x = (int) ev.getX();
                    y = (int) ev.getY();
                    mLastY=y;
                    // Start, current and target all begin at the pressed cell.
                    dragPosition = dropPosition = startPosition = position;
                    // getChildAt takes an index among the visible children, hence the subtraction.
                    ItemView itemView = (ItemView) getChildAt(dragPosition - getFirstVisiblePosition());

                    //计算拖动位置控件的中心点
                    dragPointX = itemView.getWidth() >> 1;
                    dragPointY = itemView.getHeight() >> 1;

                    //当前拖动位置的子控件 到 屏幕x=0，y=0位置的浮点坐标
                    dragOffsetX = (int) (ev.getRawX() - x);
                    dragOffsetY = (int) (ev.getRawY() - y);

                    //不考虑拖动 缩略图item宽的情况下就可以计算出 缩略图总的行列数
                    if (!isCountXY) {
                        //缩略图item宽的一半
                        halfItemWidth = itemView.getWidth() / 2;
                        //getcout返回的是list的大小算上这个item总共的item数
                        if (getIsChildCountMax()) {
                            itemTotalCount = getCount();
                        } else {
                            itemTotalCount = getCount() - 1;
                        }

                        //总行数
                        nRows = itemTotalCount / nColumns;

                        //最后一行的个数
                        Remainder = itemTotalCount % nColumns;
                        nRows = Remainder != 0 ? nRows + 1 : nRows;
                        // Example with 8 screens: 8/3 = 2 rows plus a partial row gives nRows 3
                        // and Remainder 2, so specialPosition = 8-1-2 = 5, and leftBottomPosition
                        // = 3*2 = 6.
                        specialPosition = itemTotalCount - 1 - Remainder;
                        // With Remainder 1, leftBottomPosition is not computed here. It stays -1
                        // from stopDrag and the clamp below turns it into 0.
                        if (Remainder != 1)
                            leftBottomPosition = nColumns * (nRows - 1);
                        // When there is no partial row, or only one row, the special cell falls
                        // back to 0. With 6 screens this gives special 0 and left-bottom 3.
                        if (Remainder == 0 || nRows == 1)
                            specialPosition = 0;
                        if (leftBottomPosition < 0)
                            leftBottomPosition = 0;
                        isCountXY = true;
                    }


                    if (specialPosition != dragPosition &&
                            dragPosition != -1) {
                        specialItemY = getChildAt(specialPosition).getTop();
                    } else {
                        specialItemY = -1;
                    }
                    if (leftBottomPosition != dragPosition
                            && dragPosition != -1) {
                        leftBtmItemY = getChildAt(leftBottomPosition).getTop();
                    } else {
                        leftBtmItemY = -1;
                    }

                    DateAdapter dadapter = (DateAdapter) getAdapter();
                    // Drops the list's last entry while the grid is not full, so the add cell
                    // cannot be a drop target during the drag.
                    if (!isMaxChild) {
                        screenEditManager.bmlist
                                .remove(screenEditManager.bmlist.size() - 1);
                    }
                    dadapter.setHideBitmap(screenEditManager.bmlist
                            .get(position));
                    dadapter.notifyDataSetChanged();

                    // Takes a snapshot of the cell from a fresh drawing cache and copies it twice,
                    // so the floating image does not depend on the cache.
                    itemView.destroyDrawingCache();
                    itemView.setDrawingCacheEnabled(true);
                    itemView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
                    Bitmap bm = Bitmap.createBitmap(itemView
                            .getDrawingCache(true));
                    Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                            bm.getHeight());
                    // Hides the real cell; the floating copy now stands in for it.
                    itemView.setVisibility(View.INVISIBLE);
                    startDrag(bitmap, x, y);
                    isMoving = false;
                }
                return false;
            }
        });
        return super.onInterceptTouchEvent(ev);
    }

    public void setScreenEditManager(ScreenEditManager screenEditManager) {
        this.screenEditManager = screenEditManager;
    }

    public boolean getIsChildCountMax() {
        return isMaxChild;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN rebinds the listeners; every other event gets the default handling.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            return setOnItemLongClickListener(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A drag is in progress only while the floating image exists.
        if (dragImageView != null && dragPosition != -1) {
            int x, y;
            x = (int) ev.getX();
            y = (int) ev.getY();
            switch (ev.getAction()) {

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // stopDrag removes the floating image and restores the list before onDrop
                    // refreshes the grid.
                    stopDrag();
                    onDrop(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isCountXY) {
                        isCountXY = true;
                    }
                    onDrag(x, y);
                    // Ignored while slides are running, so one batch of slides finishes and
                    // commits before the next batch starts.
                    if (!isMoving) {
                        OnMove(x, y);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag(Bitmap bm, int x, int y) {
        // Removes any floating image left from an earlier drag first.
        stopDrag();

        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = x - dragPointX + dragOffsetX;
        windowParams.y = y - dragPointY + dragOffsetY - 13;

        windowParams.height = ItemView.itemH;
        windowParams.width = ItemView.itemW;
        windowParams.alpha = 0.7f;

        // NOT_TOUCHABLE lets touches pass through to the grid, which keeps receiving the moves;
        // LAYOUT_IN_SCREEN lets the window be placed in raw screen coordinates.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bm);
        imageView.setBackgroundDrawable(ThumbnailManagerImpl.onLongClickBack);
        windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);

        windowManager.addView(imageView, windowParams);
        dragImageView = imageView;
    }

    /**
     * Picks a target, then slides each cell from the start toward the target one slot back toward
     * the start. The target is the cell under the finger. When nothing is under the finger,
     * dragging the special cell or the left-bottom cell more than half a cell below its top
     * targets the last screen. Example, moving 1 to 4 with three columns: cell 2 moves left one
     * column, cell 3 wraps to the end of the row above (+2, -1), and cell 4 moves left one column.
     */
    public void OnMove(int x, int y) {
        final int pointedPosition = pointToPosition(x, y);
        int sOffsetY, lOffsetY;
        if (specialItemY == -1) {
            sOffsetY = y - mLastY;
        } else {
            sOffsetY = y - specialItemY - halfItemWidth;
        }
        if (leftBtmItemY == -1) {
            lOffsetY = y - mLastY;
        } else {
            lOffsetY = y - leftBtmItemY - halfItemWidth;
        }
        if (pointedPosition != AdapterView.INVALID_POSITION &&
                pointedPosition != dragPosition) {
            dropPosition = pointedPosition;
        } else if (specialPosition != AdapterView.INVALID_POSITION &&
                dragPosition == specialPosition && sOffsetY >= halfItemWidth) {
            dropPosition = itemTotalCount - 1;
        } else if (leftBottomPosition != AdapterView.INVALID_POSITION &&
                dragPosition == leftBottomPosition
                && lOffsetY >= halfItemWidth) {
            dropPosition = itemTotalCount - 1;
        }

        //如果移动刚刚开始，空闲位置就应该是开始的位置
        if (dragPosition != startPosition) {
            dragPosition = startPosition;
        }
        int MoveNum = dropPosition - dragPosition;
        //如果移动是在同一个位置而且还没回到动画的起点。
        if (dragPosition != startPosition && dragPosition == dropPosition) {
            MoveNum = 0;
        }
        if (MoveNum != 0) {
            int itemMoveNum = Math.abs(MoveNum);
            for (int i = 0; i < itemMoveNum; i++) {
                float Xoffset, Yoffset;
                if (MoveNum > 0) {
                    holdPosition = dragPosition + 1;
                    // Same row: shift one column left; otherwise wrap to the
                    // end of the previous row
                    Xoffset = (dragPosition / nColumns == holdPosition / nColumns ? -1
                            : nColumns - 1);
                    Yoffset = (dragPosition / nColumns == holdPosition / nColumns ? 0
                            : -1);
                } else {
                    holdPosition = dragPosition - 1;
                    // Same row: shift one column right; otherwise wrap to the
                    // start of the next row
                    Xoffset = (dragPosition / nColumns == holdPosition / nColumns ? 1
                            : -(nColumns - 1));
                    Yoffset = (dragPosition / nColumns == holdPosition / nColumns ? 0
                            : 1);
                }

                // Uses the position as a child index; with no child at that index, the remaining
                // slides are skipped.
                ItemView moveView = (ItemView) getChildAt(holdPosition);
                if (moveView == null) {
                    return;
                }


                Animation animation = getMoveAnimation(Xoffset, Yoffset);
                moveView.startAnimation(animation);
                dragPosition = holdPosition;

                // Last animation of the last one, in order for animation complete,
                // then update the position
                if (dragPosition == dropPosition) {
                    LastAnimationID = animation.toString();
                }
                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        isMoving = true;
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        String animaionID = animation.toString();
                        if (animaionID.equalsIgnoreCase(LastAnimationID)) {
                            DateAdapter dadapter = ((DateAdapter) getAdapter());
                            // Clears the flags before marking the new position.
                            for (int i = 0; i < dragafter.length; i++) {
                                dragafter[i] = false;
                            }
                            dadapter.exchange(startPosition, dropPosition);
                            recordDrop = startPosition;
                            // The next batch of slides is measured from the committed position.
                            startPosition = dropPosition;
                            dragafter[dropPosition] = true;
                            isMoving = false;
                        }
                    }
                });
            }
        }
    }


    /**
     * Only refreshes the grid; the list order was already committed when the slides ended.
     */
    private void onDrop(int x, int y) {
        ((DateAdapter) getAdapter()).notifyDataSetChanged();
    }

    private void onDrag(int x, int y) {
        if (dragImageView != null) {
            windowParams.alpha = 0.7f;
            // Keeps the copy centred under the finger in screen coordinates.
            windowParams.x = x - dragPointX + dragOffsetX;
            windowParams.y = y - dragPointY + dragOffsetY;
            windowManager.updateViewLayout(dragImageView, windowParams);

        }
    }

    /**
     * Unhides the dragged cell and removes the floating window.
     */
    private void stopDrag() {
        if (dragImageView != null) {
            DateAdapter dadapter = ((DateAdapter) getAdapter());
            dadapter.setHideBitmap(null);
            dadapter.notifyDataSetChanged();
            windowManager.removeView(dragImageView);
            dragImageView = null;
            // The next drag counts the items, rows and special positions afresh, as screens may
            // have been added or deleted.
            isCountXY = false;
            leftBottomPosition = -1;
            // Adds the add cell back only while the list has fewer than nine entries.
            if (getCount() < MAXCHILDCOUNT - 1) {
                screenEditManager.bmlist.add(ThumbnailManagerImpl.bm);
            }
            screenEditManager.sortWorkSpace();
        }
    }

    /**
     * The deltas are relative to the cell itself, so 1 is one cell width or height. fillAfter
     * keeps the cell at its shifted spot for 300 ms until exchange and the refresh redraw it.
     */
    public Animation getMoveAnimation(float toXDelta, float toYDelta) {

        TranslateAnimation go = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                toXDelta, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, toYDelta);

        go.setFillAfter(true);
        go.setDuration(300);
        return go;
    }

}
