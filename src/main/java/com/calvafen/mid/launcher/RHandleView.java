/*
 * Lays out the dock's all-apps button: an image inside a RelativeLayout parent, plus a caption
 * that inflation hides. onFinishInflate sizes the parent square to the dock item width and the
 * image to the dock icon size, and applies the theme's drawable if one exists.
 * changeToAppDockHomeDemession later switches both to the nav dimensions. The other methods act on
 * the views found in onFinishInflate, so they need inflation to have finished.
 */
package com.calvafen.mid.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvafen.mid.launcher.theme.ThemeXmlParse;
import com.dorletec.mid.launcher.R;

public class RHandleView extends LinearLayout {

	/**
	 * Stored only by the attribute constructor, which is the one layout inflation uses; the
	 * dimension lookups read it.
	 */
	private Context mContext;
	private ImageView mAllAppsImage;
	private TextView mAllAppsTextView;
	
	public RHandleView(Context context) {
		super(context);
	}
	
	public RHandleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		//for size
		int allAppsImageParentW = UtiliesDimension.getInstance(mContext).getDockItemWidth();
		int allAppsImageW = UtiliesDimension.getInstance(mContext).getDockIconWidth();
		int allAppsImageH = UtiliesDimension.getInstance(mContext).getDockIconHeight();
		
		RelativeLayout allApps = (RelativeLayout) findViewById(R.id.all_apps_image_parent);
		LinearLayout.LayoutParams lLp = (LinearLayout.LayoutParams) allApps.getLayoutParams();
		lLp.width = allAppsImageParentW;
		lLp.height = allAppsImageParentW;
		allApps.setLayoutParams(lLp);
		
		mAllAppsImage = (ImageView) findViewById(R.id.all_apps_image);
		RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) mAllAppsImage.getLayoutParams();
		ll.width = allAppsImageW;
		ll.height = allAppsImageH;
		mAllAppsImage.setLayoutParams(ll);
		
		
		//for icon
		Drawable drawHome = ThemeXmlParse.getInstance().getHome_to_app();
		if (drawHome != null) {
			mAllAppsImage.setImageDrawable(drawHome);
		}
		
		//for text
		mAllAppsTextView = (TextView) findViewById(R.id.all_apps_text);
		mAllAppsTextView.setVisibility(View.GONE);
	}
	
	public void changeToAppDockHomeDemession() {
		int allAppsImageW = UtiliesDimension.getInstance(mContext).getNavIconWidth();
		int allAppsImageH = UtiliesDimension.getInstance(mContext).getNavIconHeight();
		
		int allAppsImageParentW = UtiliesDimension.getInstance(mContext).getNavItemWidth();
		int allAppsImageParentH = UtiliesDimension.getInstance(mContext).getNavItemHeight();
		
		RelativeLayout allApps = (RelativeLayout) findViewById(R.id.all_apps_image_parent);
		LinearLayout.LayoutParams lLp = (LinearLayout.LayoutParams) allApps.getLayoutParams();
		lLp.width = allAppsImageParentW;
		lLp.height = allAppsImageParentH;
		allApps.setLayoutParams(lLp);
		
		mAllAppsImage = (ImageView) findViewById(R.id.all_apps_image);
		RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) mAllAppsImage.getLayoutParams();
		ll.width = allAppsImageW;
		ll.height = allAppsImageH;
		// Places the image 40% of the spare height down: a parent of 100 and an icon of 60 give a
		// top margin of 16.
		ll.topMargin = (int) ((allAppsImageParentH - allAppsImageH) * 0.4);
		mAllAppsImage.setLayoutParams(ll);
		
		// Text size is in scaled pixels; the caption keeps the visibility set in onFinishInflate.
		mAllAppsTextView.setTextSize(12.0f);
	}
	
	/**
	 * 设置图标
	 */
	public void setIcon(Bitmap bitmap) {
		mAllAppsImage.setImageBitmap(bitmap);
	}
	
	
	/**
	 * 设置底部标题
	 */
	public void setTitle(CharSequence title) {
		mAllAppsTextView.setText(title);
	}
	
	
	
	/**
	 * 开始透明度闪烁动画
	 */
	public void startAlphaAnimation() {
		// Fades from 10% to full opacity in 300 ms and back again, so one full pulse takes 600 ms
		// and repeats until stopAlphaAnimation clears it.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
		mAllAppsImage.startAnimation(alphaAnimation);
	}
	
	/**
	 * 停止透明度闪烁动画
	 */
	public void stopAlphaAnimation() {
		mAllAppsImage.clearAnimation();
	}
	
}
