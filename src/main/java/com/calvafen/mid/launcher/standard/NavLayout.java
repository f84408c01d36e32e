/*
 * Bar of three image buttons for the all-apps screen. One closes all apps and shows a workspace
 * guide, one opens AppStoreHome, and one toggles the launcher's category edit mode and shows a
 * cling from AllApps2D. onFinishInflate finds the buttons and gives them one shared click
 * listener. It also sizes them from UtiliesDimension and applies theme drawables from
 * ThemeXmlParse. Call setAllApps2D before the menu button can be clicked, since its handler reads
 * allApps2D.
 */
package com.calvafen.mid.launcher.standard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.appstore.AppStoreHome;
import com.calvafen.mid.launcher.theme.ThemeXmlParse;
import com.dorletec.mid.launcher.R;

public class NavLayout extends RelativeLayout {
	/**
	 * Set through setAllApps2D; only the menuMore handler reads it.
	 */
	private AllApps2D allApps2D;
	private Context mContext;
	final int ICON_NUM = 3;
	private ImageView toHomeImageView;
	private ImageView menuMore;
	private ImageView recommend;
	
	public NavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The cast assumes the button is hosted in a Launcher activity.
					Launcher launcher = (Launcher) v.getContext();
					if(v == toHomeImageView){
						launcher.closeAllApps(false);
						launcher.getWorkspaceCling().showCapacityPreGuide();
					}else if(v == recommend){
						Intent i = new Intent();
						i.setClass(mContext, AppStoreHome.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(i);
					}else if(v == menuMore){
						// Flips the launcher's edit flag, then shows the new-function cling.
						boolean categoryEdit = launcher.getCategoryEdit();
						launcher.setCategoryEdit(!categoryEdit);
						allApps2D.getAppWorkspaceCling().showNewFunction();
					}
			}
		};
		toHomeImageView = (ImageView) findViewById(R.id.appToHome);
		toHomeImageView.setClickable(true);
		toHomeImageView.setOnClickListener(l);
		menuMore = (ImageView) findViewById(R.id.menuMore);
		menuMore.setClickable(true);
		menuMore.setOnClickListener(l);
		recommend = (ImageView) findViewById(R.id.recommend);
		recommend.setClickable(true);
		recommend.setOnClickListener(l);
		
		int width = UtiliesDimension
				.getInstance(getContext())
				.getNavIconWidth();
		int height = UtiliesDimension
				.getInstance(getContext())
				.getNavIconHeight();

		// The home button takes the full icon size, and the other two take 90 percent, truncated
		// to int; for example, width 50 gives (int)(50*0.9f) = 45.
		LayoutParams btnlp = (LayoutParams) toHomeImageView.getLayoutParams();
		btnlp.width = width;
		btnlp.height = height;
		toHomeImageView.setLayoutParams(btnlp);
		btnlp = (LayoutParams) menuMore.getLayoutParams();
		btnlp.width = (int)(width * 0.9f);
		btnlp.height = (int)(height * 0.9f);
		menuMore.setLayoutParams(btnlp);
		btnlp = (LayoutParams) recommend.getLayoutParams();
		btnlp.width = (int)(width * 0.9f);
		btnlp.height = (int)(height * 0.9f);
		recommend.setLayoutParams(btnlp);
		
		Drawable nav_drawable = ThemeXmlParse.getInstance().getNav_background();
		Drawable toHome_drawable = ThemeXmlParse.getInstance().getApp_to_home();
		Drawable menu_drawable = ThemeXmlParse.getInstance().getMenu_more();
		Drawable recommend_drawable = ThemeXmlParse.getInstance().getRecommend();
		
		// A null background is only logged; setBackgroundDrawable(null) then clears the
		// background.
		if(nav_drawable == null) {
			System.out.println("nav_drawable is null");
		}
		this.setBackgroundDrawable(nav_drawable);
		
		// An icon is replaced only when the theme supplies one; otherwise the layout's own image
		// stays.
		if(toHome_drawable != null) {
			toHomeImageView.setImageDrawable(toHome_drawable);
		}
		if(menu_drawable != null){
			menuMore.setImageDrawable(menu_drawable);
		}
		if(recommend_drawable != null){
			recommend.setImageDrawable(recommend_drawable);
		}
	}
	/**
	 * Both overrides only defer to RelativeLayout.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	public void setAllApps2D(AllApps2D allApps2D) {
		this.allApps2D = allApps2D;
	}
	public ImageView getMenuMore() {
		return menuMore;
	}

}
