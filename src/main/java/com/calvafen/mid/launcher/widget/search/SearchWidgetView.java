/*
 * Runs a search bar with a text field, a search button and an icon for choosing the engine. The
 * engine choice is read from the "search_type" preferences when the view is built, falling back to
 * a default based on the channel. It is shown on the chooser icon and written back whenever it
 * changes. Tapping the field or the button opens a web page for google, or SearchActivity for the
 * other types. Tapping the chooser opens a SearchPopUpView under the icon, and the popup reports
 * the pick back through onTypeChoose. The bar's width and margins follow the window width, both at
 * inflation and on configuration changes, and a configuration change also closes the popup.
 */
package com.calvafen.mid.launcher.widget.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvafen.mid.launcher.Channel;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.widget.search.SearchPopUpView.SearchType;
import com.calvafen.mid.launcher.widget.search.SearchPopUpView.SearchTypeInterface;
import com.dorletec.mid.launcher.R;

public class SearchWidgetView extends RelativeLayout implements SearchTypeInterface {
	public static final String 	ESSOU ="http://ad2.easou.com:8080/j10ad/ea2.jsp?channel=11&wver=t&cid=YOUR_PARTNER_ID&key=";
	
	private ImageView searchButton;
	private TextView searchEdit;
	private ImageView searchChoose;
	private RelativeLayout searchRelative;
	
	/**
	 * Each branch of setUp assigns this field, so the switch in setImageWithType gets a value once
	 * setUp has completed.
	 */
	private SearchType type;
	private SearchPopUpView searchPopUpView;
	
	public SearchWidgetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp();
	}
	public SearchWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}

	public SearchWidgetView(Context context) {
		super(context);
		setUp();
	}
	
	private void setUp(){
		String channel = Channel.getChanel(getContext());
		SharedPreferences sp = getContext().getSharedPreferences("search_type", Context.MODE_PRIVATE);
		String sptype = sp.getString("type", null);
		// With no saved choice, the default depends only on the suffix of the channel string.
		if(sptype==null){
			if(channel.endsWith("r-play.google.com")){
				type = SearchType.google;
			}else type = SearchType.yisou;
			sp.edit().putString("type", type.toString());
		}else{
			// The saved string is compared with each constant's name, for example "google". Any
			// unrecognised string falls back to yisou.
			if(sptype.equals(SearchType.google.toString())){
				type = SearchType.google;
			}else if(sptype.equals(SearchType.baidu.toString())){
				type = SearchType.baidu;
			}else if(sptype.equals(SearchType.yisou.toString())){
				type = SearchType.yisou;
			}else type = SearchType.yisou;
		}
	}
		
	
	@Override
	protected void onFinishInflate() {
		init();
		super.onFinishInflate();
	}

	private void init(){
		UtiliesDimension uti = UtiliesDimension.getInstance(getContext());
		int width = uti.getWindowWidth();
		// Each side margin is 2% of the window width, truncated. A width of 1280 gives 25.6, which
		// becomes 25.
		int leftMargin = (int) (width * 0.02);
		int rightMargin = (int) (width * 0.02);
		searchEdit = (TextView) findViewById(R.id.search_edit);
		searchButton = (ImageView) findViewById(R.id.search_button);
		searchChoose = (ImageView) findViewById(R.id.search_choose);
		searchRelative = (RelativeLayout) findViewById(R.id.search_relative);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchRelative.getLayoutParams();
		lp.width = width;
		lp.leftMargin = leftMargin;
		lp.rightMargin = rightMargin;
		searchRelative.setLayoutParams(lp);
		// This call needs searchChoose to be found first, and it also persists the current type.
		setImageWithType();
		searchEdit.setOnClickListener(searchListener);
		searchButton.setOnClickListener(searchListener);
		searchChoose.setOnClickListener(searchBaiduListener);
		searchEdit.setOnLongClickListener(itemLongClickListener);
		searchButton.setOnLongClickListener(itemLongClickListener);
		searchChoose.setOnLongClickListener(itemLongClickListener);
	}
	
	/**
	 * Long clicks on any child are forwarded to this view's own performLongClick. Whatever
	 * long-click listener is set on the widget therefore fires no matter which part is pressed.
	 */
	private OnLongClickListener itemLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			return performLongClick();
		}
	};
	
	private OnClickListener searchListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// For google, a fixed web address is opened in whichever activity handles VIEW. The
			// other types start SearchActivity with the type name under "search_type", and
			// REORDER_TO_FRONT brings an existing instance forward.
			if(type == SearchType.google){
				Intent intent = new Intent();        
		        intent.setAction("android.intent.action.VIEW");    
		        Uri content_url = Uri.parse("http://www.google.com");   
		        intent.setData(content_url);  
		        getContext().startActivity(intent);
			}else{
				Context context = getContext();
				Intent intent = new Intent(context,SearchActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("search_type", type.toString());
				context.startActivity(intent);
			}
		}
	};
	
	private OnClickListener searchBaiduListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			// Each tap inflates a new popup and replaces the stored reference, so hidePopUpWindow
			// reaches only the latest one.
			searchPopUpView = (SearchPopUpView) inflater.inflate(R.layout.search_popup, null);
			searchPopUpView.setOnSearchListener(SearchWidgetView.this);
			int[] pos = new int[2];
			searchChoose.getLocationOnScreen(pos);
			int searchHeight = (int) getContext().getResources().getDimension(R.dimen.search_re);
			int chooseHeight = (int) getContext().getResources().getDimension(R.dimen.search_img);
			int widthOffset = (int) getContext().getResources().getDimension(R.dimen.seachPop_width_offset);
			// place the popup just below the search bar, starting at the chooser icon's vertical position
			int heightOffset = searchHeight - (searchHeight - chooseHeight)/2;
			// Worked example: with searchHeight 60 and chooseHeight 40, heightOffset is 60 - 10 =
			// 50. The icon sits 10 below the bar's top, so adding 50 to the icon's top lands on
			// the bar's bottom edge. The x position moves left by widthOffset.
			pos[0] = pos[0] - widthOffset;
			pos[1] = pos[1] + heightOffset;
			searchPopUpView.show(searchChoose.getWindowToken(),pos[0],pos[1]);
		}
	};
	
	public void updateSearchText(String json){
		
	}
	
	/**
	 * This can be called before any popup exists. hide also tolerates a popup that is already
	 * detached.
	 */
	public void hidePopUpWindow(){
		if(searchPopUpView!=null){
			searchPopUpView.hide();
		}
	}
	@Override
	public void onTypeChoose(SearchType type) {
		// The pick from the popup updates both the icon and the saved preference.
		this.type = type;
		setImageWithType();
	}
	
	private void setImageWithType(){
		SharedPreferences sp = getContext().getSharedPreferences("search_type", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		switch(type){
		case google:
			searchChoose.setImageResource(R.drawable.search_popup_google);
			edit.putString("type", SearchType.google.toString());
			break;
		case baidu:
			searchChoose.setImageResource(R.drawable.search_popup_baidu);
			edit.putString("type", SearchType.baidu.toString());
			break;
		case yisou:
			edit.putString("type", SearchType.yisou.toString());
			searchChoose.setImageResource(R.drawable.search_popup_essou);
			break;
		}
		// commit writes the choice synchronously, so setUp reads it back the next time the view is
		// built.
		edit.commit();
	}
	
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		super.setOnLongClickListener(l);
	}
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The open popup was placed using the old layout's screen positions, so it is closed
		// rather than left in the wrong place. The bar is then re-sized with the same 2% rule as
		// in init.
		hidePopUpWindow();
		UtiliesDimension uti = UtiliesDimension.getInstance(getContext());
		int width = uti.getWindowWidth();
		int leftMargin = (int) (width * 0.02);
		int rightMargin = (int) (width * 0.02);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchRelative.getLayoutParams();
		lp.width = width;
		lp.leftMargin = leftMargin;
		lp.rightMargin = rightMargin;
		searchRelative.setLayoutParams(lp);
		requestLayout();
		invalidate();
	}
}
