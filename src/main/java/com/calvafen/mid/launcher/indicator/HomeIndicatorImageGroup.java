/*
 * Splits one indicator item's width into a row of equal image segments and rebuilds them on every
 * layout pass. Callers set the segment count with setTotalViews and the full width with
 * setItemWidth. onLayout then calls createLayout, which inflates one image row per segment, sizes
 * it, measures and positions it by hand, and adds it without asking for a new layout. A count of 0
 * or 1 skips the rebuild, so any existing children stay as they are.
 */
package com.calvafen.mid.launcher.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorletec.mid.launcher.R;

public class HomeIndicatorImageGroup extends LinearLayout{
    
    private Context mContext;
    private String DEBUG_TAG = HomeIndicatorImageGroup.class.getSimpleName();
    private boolean DEBUG = false;
    private int mSubTotals;
    private int mItemWidth;
    
    public HomeIndicatorImageGroup(Context context) {
        super(context);
        mContext = context;
    }
    
    public HomeIndicatorImageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();     
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);      
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(DEBUG){
            Log.v(DEBUG_TAG, "HomeIndicatorImageGroup==>onLayout");
        }
        // A count of zero is skipped here, so the division in createLayout never divides by zero
        // from this path.
        if (mSubTotals != 0 && mSubTotals != 1) {
            createLayout();
        }
    }
    
    public void createLayout(){
        
        if(DEBUG){
            Log.v(DEBUG_TAG, "==>createLayout"); 
            Log.v(DEBUG_TAG, "mSubTotals=" + mSubTotals);    
        }

        // Integer division: a width of 200 split into 3 gives 66 per segment, which leaves 2
        // pixels uncovered at the right edge.
        int subItemWidth = mItemWidth / mSubTotals;
        int subItemHeight = (int) mContext.getResources().getDimension(R.dimen.apphome_indicatorItem_divideHeight);
        
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every layout pass builds the segments anew, so the old ones go first.
        removeAllViewsInLayout();
        for (int i = 0; i < mSubTotals; i ++) {
            View view = layoutInflater.inflate(R.layout.indicator_item_image, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.indicator_image2);
                   
            // 设置子控件的大小     
            LinearLayout.LayoutParams imageLp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            imageLp.width = subItemWidth; 
            imageLp.height = subItemHeight;
            imageView.requestLayout();
            
            LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            view.setLayoutParams(p);
            // The child is measured by hand because this pass places it directly and skips
            // LinearLayout's own child measurement; width is exact at subItemWidth.
            int childWidthSpec = getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(subItemWidth, MeasureSpec.EXACTLY),
                    0, p.width);
            int childHeightSpec = getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(subItemHeight, MeasureSpec.UNSPECIFIED),
                    0, p.height);
            view.measure(childWidthSpec, childHeightSpec);
            
            //设置位置     
            int l = i * subItemWidth, t = 0;
            view.layout(l, t, l + subItemWidth, t + subItemHeight);
            
            if(DEBUG){
                Log.e(DEBUG_TAG, "ImageView Height=" + imageView.getHeight() + " imageView Width=" + imageView.getWidth()); 
            }

            // addViewInLayout does not request a new layout, so adding children here does not
            // schedule another onLayout and another rebuild.
            addViewInLayout(view, getChildCount(), p, true);
        }

        // Redraws so the rebuilt segments appear; postInvalidate may also be called off the UI
        // thread.
        postInvalidate();
    }
    
    public void setTotalViews(int subTotals){
        this.mSubTotals = subTotals;
    }
    
    public void setItemWidth(int itemWidth){
        this.mItemWidth = itemWidth;
    }
}
