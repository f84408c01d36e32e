/*
 * A frame-layout tab in the home indicator, made of a title, a highlight image, a delete badge
 * with its edit background, and a segment group. The children are looked up in onFinishInflate, so
 * the setters only work after inflation has finished. setItemWidth passes one width to every child
 * and to the segment group. atCurrentScreen and setEditState decide whether the badge shows by
 * checking each other's visibility state. A categoryCode of -1 stops both methods from making the
 * badge visible, and isEditable reports whether the badge is visible.
 */
package com.calvafen.mid.launcher.indicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletec.mid.launcher.R;

public class HomeIndicatorItem extends FrameLayout {

    private TextView mTextView = null;
    private ImageView mImageView = null;
    private ImageView mDeleteView = null;
    private ImageView mDeleteBg = null;
    private int mItemWidth = 0;
    private HomeIndicatorImageGroup mHomeIndicatorImageGroup;
    private int categoryCode = 0;
    
    public HomeIndicatorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        mTextView = (TextView) findViewById(R.id.indicator_text);
        mImageView = (ImageView) findViewById(R.id.indicator_image);
        mDeleteView = (ImageView) findViewById(R.id.indicator_delete);
        mDeleteBg = (ImageView) findViewById(R.id.indicator_edit_bg);
        mHomeIndicatorImageGroup = (HomeIndicatorImageGroup)findViewById(R.id.indicator_imageGroup);
    }

    public void setText(String title) {
    	mTextView.setText(title);
    }
    
    public String getText() {
        return mTextView.getText().toString();
    }

    public void setImage(int resId) {
    	mImageView.setImageResource(resId);
    }
    
    public void setItemWidth(int width){
        mItemWidth = width;
        // A width of 0 leaves the child sizes untouched but is still passed on to the group, whose
        // next rebuild then produces zero-width segments.
        if (mItemWidth != 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTextView.getLayoutParams();
            lp.width = mItemWidth;
            mTextView.requestLayout();
            
            FrameLayout.LayoutParams imageLp = (FrameLayout.LayoutParams)mImageView.getLayoutParams();
            imageLp.width = mItemWidth;
            mImageView.requestLayout();
            
            FrameLayout.LayoutParams deleteLp = (FrameLayout.LayoutParams)mDeleteView.getLayoutParams();
            // The badge is a square a quarter of the item width; a width of 120 gives 30 by 30.
            deleteLp.height = mItemWidth / 4;
            deleteLp.width = mItemWidth / 4;
            mDeleteView.requestLayout();
            
            FrameLayout.LayoutParams deleteBgLp = (FrameLayout.LayoutParams)mDeleteBg.getLayoutParams();
            deleteBgLp.width = mItemWidth;
            mDeleteBg.requestLayout();
        }
        
        // The group only stores this width; segments take it on the group's next layout pass.
        mHomeIndicatorImageGroup.setItemWidth(width);
    }
    
    public void setSubTotalViews(int subTotals){
        // The count also takes effect only at the group's next layout, and values 0 or 1 skip its
        // rebuild.
        mHomeIndicatorImageGroup.setTotalViews(subTotals);
    }
    
    public HomeIndicatorImageGroup getHomeIndicatorImageGroup(){
        return mHomeIndicatorImageGroup;
    }
    
    public void atCurrentScreen(boolean atCurrentScreen) {
        if (atCurrentScreen) {
            mImageView.setVisibility(View.VISIBLE);
            // The selected title uses a fixed opaque ARGB color; unselected titles revert to white
            // below.
            mTextView.setTextColor(0xff56b208);
            if (categoryCode != -1) {
                // The badge shows only while the edit background is visible, that is, after
                // setEditState(true).
                if (mDeleteBg.getVisibility() == View.VISIBLE)
                    mDeleteView.setVisibility(View.VISIBLE);
                else
                    mDeleteView.setVisibility(View.INVISIBLE);
            }
        } else {
            // INVISIBLE keeps the image's space, so the layout does not shift between selected and
            // unselected tabs.
            mImageView.setVisibility(View.INVISIBLE);
            mTextView.setTextColor(Color.WHITE);
            mDeleteView.setVisibility(View.GONE);
        }
    }
    
    public void setCategoryCode (int code) {
        categoryCode = code;
    }
    
    public int getCategoryCode () {
        return categoryCode;
    }    
    
    public void setEditState(boolean isEdit) {
        if (isEdit) {
            if (categoryCode != -1) {
                // In edit mode only the tab whose highlight image is visible, the current one,
                // gets the badge.
                if(mImageView.getVisibility() == View.VISIBLE) {
                    mDeleteView.setVisibility(View.VISIBLE);
                } else {
                    mDeleteView.setVisibility(View.GONE);
                }
            }           
            // The background is shown even for code -1, so a later atCurrentScreen call can read
            // edit mode from it.
            mDeleteBg.setVisibility(View.VISIBLE);
        } else {
            mDeleteView.setVisibility(View.GONE);
            mDeleteBg.setVisibility(View.INVISIBLE);               
        }
    }
    
    public boolean isEditable() {
        // True only while the badge is visible; neither method makes it visible for code -1.
        return (mDeleteView.getVisibility() == View.VISIBLE);
    }
    
}
