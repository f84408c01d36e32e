/*
 * Shows a translucent, full-screen sub-panel window that holds three search-engine icons and lets
 * the user pick one. show adds this view to the WindowManager and moves the inner content panel to
 * the given position through its margins. Any key event, a touch that ends or is cancelled, or a
 * click on an icon removes the window again. An icon click also records the matching SearchType
 * and passes it to the listener set through setOnSearchListener. onFinishInflate must run before
 * show, because show writes to the content layout params that it caches.
 */
package com.calvafen.mid.launcher.widget.search;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorletec.mid.launcher.R;

public class SearchPopUpView extends RelativeLayout {
	
	public enum SearchType{
		baidu,google,yisou,
	}
	
	public interface SearchTypeInterface{
		public void onTypeChoose(SearchType type);
	}
	
	private SearchType type = SearchType.baidu;
	private WindowManager.LayoutParams mLayoutParams;
	private WindowManager mWindowManager;
	
	private ImageView baiduSearch;
	private ImageView googleSearch;
	private ImageView yisouSearch;
	private SearchTypeInterface listener;
	
	
	private View content;
	private RelativeLayout.LayoutParams contentParams;
	
	public SearchPopUpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp();
	}
	public SearchPopUpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}

	public SearchPopUpView(Context context) {
		super(context);
		setUp();
	}
	
	private void setUp(){
		mWindowManager = (WindowManager) getContext()
		.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	protected void onFinishInflate() {
		// The children exist only after inflation. The content params are cached here so that show
		// can move the panel later without looking it up again.
		baiduSearch = (ImageView) findViewById(R.id.search_popup_baidu);
		googleSearch = (ImageView) findViewById(R.id.search_popup_google);
		yisouSearch = (ImageView) findViewById(R.id.search_popup_yisou);
		content = findViewById(R.id.pop_content);
		contentParams = (RelativeLayout.LayoutParams)content.getLayoutParams();
		baiduSearch.setOnClickListener(baiduListener);
		googleSearch.setOnClickListener(googleListener);
		yisouSearch.setOnClickListener(yisouListener);
		super.onFinishInflate();
	}

	public void setOnSearchListener(SearchTypeInterface listener){
		this.listener = listener;
	}
	
	public void show(IBinder windowToken,int positionX, int positionY) {
		int pixelFormat = PixelFormat.TRANSLUCENT;
		// The window fills its parent and is laid out in screen space without limits, and LEFT|TOP
		// gravity at x and y of 0 puts its corner at the screen's corner. The content margins set
		// below therefore act as screen coordinates: positionX 120 places the panel 120 pixels
		// from the left edge.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
		0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, pixelFormat);
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		// A sub-panel window has to be attached to a parent window, and the caller's token names
		// that parent.
		lp.token = windowToken;
		lp.setTitle("PopUpView");
		this.mLayoutParams = lp;
		mWindowManager.addView(this, lp);
		// The margins are applied after addView, and requestLayout makes the already attached
		// content pick them up.
		contentParams.topMargin = positionY;
		contentParams.leftMargin = positionX;
		content.requestLayout();
	}

	public void hide() {
		// hide is reached from several paths and can run when the view is already detached. Any
		// exception from removeView is ignored, so repeated calls have no effect.
		try {
			mWindowManager.removeView(this);
		} catch (Exception e) {
			
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		hide();
		return super.onKeyDown(keyCode, event);
	};
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event, key-up included, dismisses the popup before normal dispatch goes on.
		hide();
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A touch that ends or is cancelled, and that no child consumed, closes the popup. This
		// includes one in the transparent area around the content.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			hide();
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Each icon listener hides the popup first, then stores the type, then notifies the listener
	 * only if one has been set.
	 */
	private OnClickListener baiduListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hide();
			type = SearchType.baidu;
			if(listener!=null)
				listener.onTypeChoose(type);
		}
	};
	
	private OnClickListener googleListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hide();
			type = SearchType.google;
			if(listener!=null)
				listener.onTypeChoose(type);
		}
	};
	
	private OnClickListener yisouListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hide();
			type = SearchType.yisou;
			if(listener!=null)
				listener.onTypeChoose(type);
		}
	};
}
