/*
 * Drives a horizontally scrolling strip of category tabs that tracks and steers an apps workspace.
 * setCategoryScreenNumsMap builds one HomeIndicatorItem per displayed category, app categories
 * first and then user categories, and tags each tab with its position and the first workspace
 * screen of that category. indicate maps a workspace screen to its tab through the screen's
 * category tag, scrolls the strip so that tab sits near the centre, and highlights it. A tap jumps
 * the workspace to the category, or in edit state asks to delete it; a long tap in edit state
 * renames it. Category state lives in the static arrays of AllAppCategoryManager, which this class
 * both reads and changes, so setAppsWorkspace and the ring and circle setters must be called
 * before taps or indicate.
 */
package com.calvafen.mid.launcher.indicator;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.calvafen.launcher.common.RLauncherSettings;
import com.calvafen.mid.launcher.AllAppCategoryManager;
import com.calvafen.mid.launcher.AppInfo;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.calvafen.mid.launcher.standard.AllApps2D;
import com.calvafen.mid.launcher.standard.AllAppsList;
import com.calvafen.mid.launcher.standard.AppsWorkspace;
import com.calvafen.mid.launcher.standard.RuiScreenLayout;
import com.dorletec.mid.launcher.R;

import java.util.HashMap;

public class HomeIndicator extends HorizontalScrollView implements View.OnClickListener, View.OnLongClickListener {
	private static final String DEBUG_TAG = "HomeIndicator";
	private static final boolean DEBUG = false;
	
	/**
	 * Log tag used by the delete dialog's logging.
	 */
	private String TAG = "YYF_DEBUG";
	
	/** The total number views in pager */
    private int mTotalItems = 0;
    
    /** The number of screen current indicator in pager */
    private int mCurrentItem = 0;
    
    /**
     * Position of the highlighted tab among the displayed tabs; when it equals defaultValue,
     * updateLayout falls back to highlighting by mCurrentItem.
     */
    private int mTopCurrentItem = 0;
    
    /**
     * Number of tab slots sharing the visible width, capped at 5 in createPageView;
     * scrollByPosition and setEditState divide widths by it. It is static, so every instance
     * shares it.
     */
    private static  int DISPLAY_ITEMS = 5;
    
    /**
     * Uses a linear interpolator and drives the animated centring that scrollByPosition starts and
     * computeScroll advances.
     */
    private Scroller mScroller;
    
    /**
     * Category code to number of workspace screens in that category; every displayed code must
     * have an entry, or unboxing the lookup throws.
     */
    private HashMap<Integer,Integer> mCategoryScreenNumsMap = null;
    
    /**以分类的方式显示的分类名称*/
    private String[] indicatorNameArray = null;
    
    /**
     * Sentinel that getTopCurrentScreen returns when a screen's category matches no displayed tab.
     */
    private int defaultValue = 2012;
    
    private AppsWorkspace mAppsWorkspace = null;

	/**
	 * Horizontal row holding the tabs; it is the scroll view's only child.
	 */
	private LinearLayout containView = null;
	
	int displayIndicatorItems = 0; //显示项目数量
	//是否是编辑状态
    private boolean isEditState = false;
    
    /**
     * Holds the same array object as ALL_USER_TITLE, not a copy, so titles written there show up
     * here.
     */
    private String[] indiNameUserArray  = AllAppCategoryManager.ALL_USER_TITLE;
    private CircleViewLayout circleViewLayout;
    private RingViewLayout ringViewLayout;
	
	public HomeIndicator(Context context) {
		super(context);
		initPager(context);
	}

	public HomeIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPager(context);
	}
	
	private void initPager(Context context) {
		// A copy, so the edited titles written into it leave the default titles in
		// AllAppCategoryManager.ALL_CATEGORY_TITLE untouched.
		indicatorNameArray = AllAppCategoryManager.ALL_CATEGORY_TITLE.clone();
		containView = new LinearLayout(context);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        containView.setLayoutParams(lp);
        
        addView(containView);
        
        // Must run after indicatorNameArray is set, since it writes into that copy.
        initDisplayIndicatorItems();
        
        // getInterpolation returns t unchanged, so the centring scroll moves at constant speed.
        mScroller = new Scroller(getContext(), new Interpolator() {

			@Override
			public float getInterpolation(float t) {
				return t;
			}
        });
	}
	
    /**
     * 计算指示器的显示数量，及名称
     */
    public void initDisplayIndicatorItems() {
    	 // Each app-category slot takes its edited title; the length guard stops at the shorter of
    	 // the two arrays.
    	 displayIndicatorItems = AllAppCategoryManager.getDisplayNum();
    	 for (int i = 0; i < AllAppCategoryManager.DISPLAY_APP_CATEGORYS.length; i++) {
			 if (i < AllAppCategoryManager.EDIT_CATEGORY_TITLE.length) {
				 indicatorNameArray[i] = AllAppCategoryManager.EDIT_CATEGORY_TITLE[i];
			 }
         }
    	 for (int i = 0; i < AllAppCategoryManager.DISPLAY_USER_CATEGORYS.length; i++) {
			 if (i < AllAppCategoryManager.ALL_USER_TITLE.length) {
				 indiNameUserArray[i] = AllAppCategoryManager.ALL_USER_TITLE[i];
			 }
         }
    }
    
    /**
     * Highlights at most one tab: the one at mTopCurrentItem when a tab index is known, otherwise
     * the one whose position equals the screen index mCurrentItem.
     */
    private void updateLayout() {
    	int topCategoryCount = containView.getChildCount();
    	for (int i = 0; i < topCategoryCount; i++) {
    		HomeIndicatorItem homeIndicatorItem = (HomeIndicatorItem) containView.getChildAt(i);
    		if (homeIndicatorItem == null) {
				break;
			}
    		if (mTopCurrentItem != defaultValue) {
    			if (i == mTopCurrentItem) {
    				homeIndicatorItem.atCurrentScreen(true);
				} else {
					homeIndicatorItem.atCurrentScreen(false);
				}
			} else {
				if (i == mCurrentItem) {
					homeIndicatorItem.atCurrentScreen(true);
				} else {
					homeIndicatorItem.atCurrentScreen(false);
				}
			}
    	}
    }
    
    /**
     * Rebuilds all tabs. Example: viewWidth 683 and 3 displayed categories give DISPLAY_ITEMS 3,
     * itemWidth 227 and remainder 2; tabs with topIndicator >= 1 get 228, so 227+228+228 fills 683
     * exactly.
     */
    private void createPageView() {
    	if (containView.getChildCount() != 0) {
    		// Old tabs are dropped first, so with a null map the row is left empty.
    		containView.removeAllViews();
		}
    	int indicatorPadding_Left = (int) getContext().getResources().getDimension(R.dimen.apphome_indicator_marginLeft);
    	int viewWidth = UtiliesDimension.getInstance(getContext()).getWindowWidth() - indicatorPadding_Left * 2;
    	if (mCategoryScreenNumsMap != null) {
    		int topIndicator = 0; //当前显示的分类指示栏
    		int curIndex = 0;
         	int ItemNum = AllAppCategoryManager.getDisplayNum();
         	DISPLAY_ITEMS = ItemNum >5?5:ItemNum; //最多同时显示5个
         	int itemWidth = viewWidth / DISPLAY_ITEMS;
         	int leftWitdh = viewWidth % DISPLAY_ITEMS;
         	// A zero code marks a hidden slot; shown slots take their titles from
         	// EDIT_CATEGORY_TITLE.
         	for (int i = 0; i < indicatorNameArray.length; i++) {
         		 if (AllAppCategoryManager.DISPLAY_APP_CATEGORYS[i] != 0) {
         			 String categoryName = AllAppCategoryManager.EDIT_CATEGORY_TITLE[i];
	        		 int categoryScreen = mCategoryScreenNumsMap.get(AllAppCategoryManager.DISPLAY_APP_CATEGORYS[i]);
	        		 
	        		 LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        		 // Inflated without a parent; the found item itself is then added to
	        		 // containView.
	        		 View view = inflater.inflate(R.layout.indicator_item, null);
	        		 HomeIndicatorItem homeIndicatorItem = (HomeIndicatorItem) view.findViewById(R.id.indicatorItem);
	        		 LinearLayout.LayoutParams lp = null;
	        		 if (topIndicator >= (ItemNum - leftWitdh)) {
	        			 homeIndicatorItem.setItemWidth(itemWidth + 1);
	        			 lp = new LinearLayout.LayoutParams(itemWidth+1, LayoutParams.FILL_PARENT);
	        		 }else {
	        			 homeIndicatorItem.setItemWidth(itemWidth);
	        			 lp = new LinearLayout.LayoutParams(itemWidth, LayoutParams.FILL_PARENT); 
	        		 }
	        		 homeIndicatorItem.setLayoutParams(lp);
	        		 homeIndicatorItem.setText(categoryName);
	        		 homeIndicatorItem.setSubTotalViews(categoryScreen);
	        		 homeIndicatorItem.setOnClickListener(this);
	        		 homeIndicatorItem.setOnLongClickListener(this);
	        		 homeIndicatorItem.setCategoryCode(AllAppCategoryManager.DISPLAY_APP_CATEGORYS[i]);
	        		 
	        		 // Tag is "tab/firstScreen". Example: categories with 2 and 3 screens get
	        		 // "0/0" and "1/2"; snapScreenByView parses it back.
	        		 homeIndicatorItem.setTag(topIndicator + "/" + curIndex);
	        		 homeIndicatorItem.setEditState(isEditState);
	        		 topIndicator++;
	        		 // curIndex sums screen counts, so each tab's tag points at its category's
	        		 // first screen.
	        		 curIndex = curIndex + categoryScreen;
	        		 containView.addView(homeIndicatorItem); 
         		 }
        	}
         	
         	// User categories follow the app categories, continuing both the tab count and the
         	// screen count.
         	for (int i = 0; i < indiNameUserArray.length; i++) {
         		 if (AllAppCategoryManager.DISPLAY_USER_CATEGORYS[i] != 0) {
         			 String categoryName = indiNameUserArray[i];
	        		 int categoryScreen = mCategoryScreenNumsMap.get(AllAppCategoryManager.DISPLAY_USER_CATEGORYS[i]);
	        		 LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        		 View view = inflater.inflate(R.layout.indicator_item, null);
	        		 HomeIndicatorItem homeIndicatorItem = (HomeIndicatorItem) view.findViewById(R.id.indicatorItem);
	        		 LinearLayout.LayoutParams lp = null;
	        		 if (topIndicator >= (ItemNum - leftWitdh)) {
	        			 homeIndicatorItem.setItemWidth(itemWidth + 1);
	        			 lp = new LinearLayout.LayoutParams(itemWidth+1, LayoutParams.FILL_PARENT);
	        		 }else {
	        			 homeIndicatorItem.setItemWidth(itemWidth);
	        			 lp = new LinearLayout.LayoutParams(itemWidth, LayoutParams.FILL_PARENT); 
	        		 }
	        		 homeIndicatorItem.setLayoutParams(lp);
	        		 homeIndicatorItem.setText(categoryName);
	        		 homeIndicatorItem.setSubTotalViews(categoryScreen);
	        		 homeIndicatorItem.setOnClickListener(this);
	        		 homeIndicatorItem.setOnLongClickListener(this);
	        		 homeIndicatorItem.setCategoryCode(AllAppCategoryManager.DISPLAY_USER_CATEGORYS[i]);
	        		 homeIndicatorItem.setTag(topIndicator + "/" + curIndex);
	        		 homeIndicatorItem.setEditState(isEditState);
	        		 topIndicator++;
	        		 curIndex = curIndex + categoryScreen;
	        		 containView.addView(homeIndicatorItem); 
         		 }
        	}
         	// The summed screens become the total that indicate(float) scales by.
         	setTotalItems(curIndex);
    	}
    	updateLayout();
    }
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		if(mScroller.computeScrollOffset()){
			int currX = mScroller.getCurrX();
			int currY = mScroller.getCurrY();
			if(currX != getScrollX() || currY != getScrollY()){
			    scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			}else{
			    postInvalidate();
			}
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN any running centring animation is stopped, so it does not fight the
		// user's own drag.
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
     * Set total number of views
     *
     * @param count  The total number of views
     */
    public void setTotalItems(int count) {
        if(count != mTotalItems){
        	mTotalItems = count;
        }
    }

    /**
     * Set  current indicator in pager
     *
     * @param in The current indicator in pager
     */
    public void setCurrentItem(int in, int topIn) {
    	if (in != mCurrentItem) {
    		mCurrentItem = in;
        	mTopCurrentItem = topIn;
        	updateLayout();
		}
    }
    
    
    /**
     * Entry point that builds the tabs; every displayed category code needs an entry in the map.
     */
    public void setCategoryScreenNumsMap(HashMap<Integer, Integer> categoryScreenNumsMap){
    	mCategoryScreenNumsMap = categoryScreenNumsMap;
    	createPageView();
    }
    
    @Override
    public void onClick(View v) {
    	HomeIndicatorItem view = (HomeIndicatorItem) v;
     	int categoryCode = view.getCategoryCode();
     	String categoryTitle = view.getText();
     	if (view.isEditable()) {
     		dialogShow(categoryCode,categoryTitle);
		} else {
			snapScreenByView(v);
		}
    }
    
    /*
     * 屏幕切换
     */
    private void snapScreenByView(View v){
    	String[] tagParts = ((String) v.getTag()).split("/");
        int screenIndex = Integer.parseInt(tagParts[1]);
        mTopCurrentItem = Integer.parseInt(tagParts[0]);
        mAppsWorkspace.setScreen(screenIndex);
        updateLayout();
    }
    
	/**
	 * 确认是否更新数据库*/
    private boolean isUpdateDbOrNot(int categoryCode) {
    	boolean isUpdateDb = false;
		switch (categoryCode) {
		case 10501:
		case 10504:
		case 10505:
			//如果相关分类仍在显示，则删除分类不更新数据库
			isUpdateDb = !AllAppCategoryManager.isDisplayCategoty(105) ? true : false;
			break;
		case 10604:
			isUpdateDb = (!AllAppCategoryManager.isDisplayCategoty(106)) ? true : false;
			break;
		case 105:
			      // Code 105 pairs with all three of its codes, so every one of them must be
			      // hidden before its apps are reset.
			      isUpdateDb = (!AllAppCategoryManager.isDisplayCategoty(10501)
								  && !AllAppCategoryManager.isDisplayCategoty(10504)
								  && !AllAppCategoryManager.isDisplayCategoty(10505)) ? true : false;
			break;
		case 106:
			isUpdateDb = (!AllAppCategoryManager.isDisplayCategoty(10604)) ? true : false;
			break;
		default:
			isUpdateDb = true;
			break;
		}
		return isUpdateDb;
    }
    
    /**
	 * 显示提示对话框
	 * */
    private void dialogShow(final int categoryCode , String categoryTitle) {
    	AlertDialog.Builder builder = new RuiAlertDialog.Builder(getContext());
		String message = getResources().getString(R.string.category_delete_message);
		String title = getResources().getString(R.string.category_delete_title);
		String targetName = getTitleByCategory(categoryCode);
		title = String.format(title, categoryTitle);
		message = String.format(message,targetName);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.button_ok,new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
			 	    if (categoryCode != -1) {
						Log.v(TAG, " categoryCode=" + categoryCode);
						// The hosting context must be a Launcher.
						Launcher launcher = (Launcher) getContext();
					
						//更新分类
						boolean isUpdateDb = isUpdateDbOrNot(categoryCode);
						if (isUpdateDb) {
							Log.v(TAG, "进入");
							AllAppsList data  = launcher.getLauncherModel().getAllAppsList();
							// Each app in the deleted category is reset to -1 in memory, and its
							// stored row is updated.
							for (AppInfo appInfo : data.data) {
								if (appInfo.category != -1) {
									if (appInfo.category == categoryCode) {
										Log.v(TAG, "更新数据库");
										appInfo.category =-1;
										updateDBForDelete(appInfo);
									}
								}
							}
						}
				        // Hides the first app slot holding the code and restores that slot's
				        // default title.
				        for (int j = 0; j < AllAppCategoryManager.DISPLAY_APP_CATEGORYS.length; j++) {
					         if (AllAppCategoryManager.DISPLAY_APP_CATEGORYS[j] == categoryCode) {
					        	 AllAppCategoryManager.DISPLAY_APP_CATEGORYS[j] = 0;
					        	 AllAppCategoryManager.EDIT_CATEGORY_TITLE[j] = AllAppCategoryManager.ALL_CATEGORY_TITLE[j];
						         break;
					         }
				        }
				        // The same for user slots, where the title comes back from
				        // ALL_USER_TITLE_KEY.
				        for (int k = 0; k < AllAppCategoryManager.DISPLAY_USER_CATEGORYS.length; k++) {
					         if ( AllAppCategoryManager.DISPLAY_USER_CATEGORYS[k] == categoryCode) {
					        	 AllAppCategoryManager.DISPLAY_USER_CATEGORYS[k] = 0;
					        	 AllAppCategoryManager.ALL_USER_TITLE[k] = AllAppCategoryManager.ALL_USER_TITLE_KEY[k];
						         break;
					         }
				        }
				        
					    // Refresh order: reread titles, rebind the app list, persist the category
					    // state, then rebuild the ring and circle views, which must have been set
					    // through their setters.
					    initDisplayIndicatorItems();
					    
					    AllAppsList allAppsList = launcher.getLauncherModel().getAllAppsList();
					    launcher.bindAllApplications(allAppsList.data,allAppsList.isClassified());
				        AllAppCategoryManager.updateSharePrefe(getContext());
					    ringViewLayout.initChildView();
				        circleViewLayout.initChildView();
					}
		}});

		// Cancel leaves the dialog to dismiss itself and changes nothing.
		builder.setNegativeButton(R.string.button_cancel, new android.content.DialogInterface.OnClickListener() {
        
          	@Override
            public void onClick(DialogInterface arg0, int arg1) {
          		
          	}

		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
    }
	
    /**
     * 当在类别中移出应用时，需要更新其数据库
     * @param changeInfo 已移出类别的应用
     */
	public void updateDBForDelete(AppInfo changeInfo) {
		final ContentResolver cr = ((Launcher) getContext()).getContentResolver();
		Cursor query = null;
		try {
			ContentValues values = new ContentValues();
			values.put("title", changeInfo.title.toString());
			values.put("component", changeInfo.componentName.flattenToString());
			values.put("categoryCode", changeInfo.category);
			values.put("flags", changeInfo.getFlag());
			values.put("hideFlag", changeInfo.isHide?0:1);

			final String selection = "component=?";
			query = cr.query(RLauncherSettings.Classifieds.CONTENT_URI, new String[] { "_id" }, selection,
					new String[] { values.getAsString("component") }, null);
			if (query.moveToFirst()) {
				cr.update(RLauncherSettings.Classifieds.getContentUri(query.getLong(0),false), values, null, null);
			}
		} finally {
			if (query != null) {
				query.close();
			}
		}
	}
    
    
    /**
     * Codes 102 to 106 and any unlisted code give the last user title. 10501, 10504 and 10505 give
     * app slot 3's edited title, and 10604 gives slot 4's; each is null when that slot is hidden.
     */
    private String getTitleByCategory(int categoryCode) {	
        String categoryName = null;
			switch (categoryCode) {
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
				categoryName = AllAppCategoryManager.ALL_USER_TITLE[AllAppCategoryManager.ALL_USER_TITLE.length - 1];
				break;
			case 10501:
			case 10504:
			case 10505:
				categoryName = AllAppCategoryManager.DISPLAY_APP_CATEGORYS[3] != 0 ? AllAppCategoryManager.EDIT_CATEGORY_TITLE[3] : null;
				break;
			case 10604:
				categoryName = AllAppCategoryManager.DISPLAY_APP_CATEGORYS[4] != 0 ?  AllAppCategoryManager.EDIT_CATEGORY_TITLE[4] : null;
				break;
			default:
				categoryName = AllAppCategoryManager.ALL_USER_TITLE[AllAppCategoryManager.ALL_USER_TITLE.length - 1];
				break;
			}
    	return categoryName;
    }
    
    public void setAppsWorkspace(AppsWorkspace appsWorkspace){
    	mAppsWorkspace = appsWorkspace;
    }
    
    /**
     * Interface which tells HomeIndicator device to paint a individual
     * for a particular view
     *
     * @param percent
     *            indicating the state change
     */
    public void indicate(float percent) {
    	int current = Math.round(mTotalItems * percent);
        int top_current = getTopCurrentScreen(current);
        scrollByPosition(top_current);
        setCurrentItem(current, top_current);
    }
    
    /**
     * Interface which tells HomeIndicator device to paint a individual
     * for a particular view
     *
     * @param current
     *            indicating the state change
     */
    public void indicate(int current) {
    	int top_current = getTopCurrentScreen(current);
        scrollByPosition(top_current);
        setCurrentItem(current, top_current);
    }
    
    /**
     * Centres the given tab. Example: itemWidth 136, DISPLAY_ITEMS 5 and tab 4 give 136*(4-2)=272;
     * tab 1 would go negative and is clamped to 0.
     */
    private void scrollByPosition(int top_current){
    	int indicatorPadding_Left = (int) getContext().getResources().getDimension(R.dimen.apphome_indicator_marginLeft);
    	int addImageWidth = (int) getContext().getResources().getDimension(R.dimen.add_image_width);
    	int windowWidth = UtiliesDimension.getInstance(getContext()).getWindowWidth();
    	// In edit state the add button's width is left out, matching the narrower strip set by
    	// setEditState.
    	int viewWidth = isEditState ? (windowWidth - indicatorPadding_Left * 2 - addImageWidth) : (windowWidth - indicatorPadding_Left * 2);
        int itemWidth = viewWidth / DISPLAY_ITEMS;
        int sx = itemWidth * (top_current - DISPLAY_ITEMS / 2);
        sx = sx < 0 ? 0 : sx;
        // While an animation is running the request is dropped; a move shorter than a full row of
        // slots animates over 300 ms, and a longer one jumps.
        if(mScroller.isFinished()){
            int dx = sx - getScrollX();
            if(Math.abs(dx) < DISPLAY_ITEMS * itemWidth){
                mScroller.startScroll(getScrollX(), getScrollY(), sx - getScrollX(), 0, 300);
                invalidate();
            }else{
                scrollTo(sx, 0);
            }
        }
    }
    
    /**
     * Handing in the workspace it already holds, then indicating the screen.
     */
    public void fullIndicate(int screen){
    	setAppsWorkspace(mAppsWorkspace);
        indicate(screen);
    }
    
    /**获取当前item落在具体哪个分类中的哪个位置*/
    public int getTopCurrentScreen(int which) {
    	if ( which > mAppsWorkspace.getChildCount()-1
    			||which < 0) {
			which = mAppsWorkspace.getChildCount()-1;
			
			mAppsWorkspace.snapToScreen(which);
		}
    	// ViewGroup.getChildAt returns null for an out-of-range index, so an empty workspace
    	// yields the sentinel.
    	RuiScreenLayout ruiScreenLayout = (RuiScreenLayout) mAppsWorkspace.getChildAt(which);
    	int indicatorIndex = defaultValue;
    	if (ruiScreenLayout != null) {
			try {
				Object tag = ruiScreenLayout.getTag();
				if (tag != null) {
					// The screen tag holds a category code. Displayed slots before the match are
					// counted, app slots first, then user slots. Example: app codes {101,0,103}
					// and tag 103 give index 1.
					int tagCode =  (Integer) ruiScreenLayout.getTag();
			        boolean isfind = false;
		    	    int topIndex = 0; //当前显示的分类指示栏的位置
		             for (int i = 0; i < AllAppCategoryManager.DISPLAY_APP_CATEGORYS.length; i++) {
					   if (AllAppCategoryManager.DISPLAY_APP_CATEGORYS[i] != 0) {
						 if (AllAppCategoryManager.DISPLAY_APP_CATEGORYS[i] == tagCode) {
					    	 isfind = true;
							 break;
						 }
				    	topIndex++;
					   }
			         }
		             
			       if (!isfind) {
		               for (int i = 0; i < AllAppCategoryManager.DISPLAY_USER_CATEGORYS.length; i++) {
						  if (AllAppCategoryManager.DISPLAY_USER_CATEGORYS[i] != 0) {
							  if (AllAppCategoryManager.DISPLAY_USER_CATEGORYS[i] == tagCode) {
								isfind = true;
								break;
							  }
				    		  topIndex++;	 
						  }
			           }
			      }
			      if (isfind) {
			    	  indicatorIndex = topIndex;
			      }
				}
			} catch (Exception e) {
				// A failure such as a tag that is not an Integer is logged, and the sentinel is
				// returned.
				Log.e("MidTag", "捕获异常",e);
			}
    	}
    	
    	return indicatorIndex;
    }

    /**
     * Switches edit state on every tab and resizes the strip.
     */
    public void setEditState(boolean isEditState) {
    	this.isEditState = isEditState;
    	int addImageWidth = (int) getContext().getResources().getDimension(R.dimen.add_image_width);
    	int indicatorPadding_Left = (int) getContext().getResources().getDimension(R.dimen.apphome_indicator_marginLeft);
    	int windowWidth = UtiliesDimension.getInstance(getContext()).getWindowWidth();
    	int viewWidth = windowWidth - indicatorPadding_Left * 2  - (isEditState ? addImageWidth : 0);
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
    	// In edit state the right margin grows by the add button's width so the strip does not
    	// cover that button; the parent must be a RelativeLayout.
    	params.rightMargin = isEditState ? (indicatorPadding_Left + addImageWidth ) : indicatorPadding_Left; //编辑状态不能覆盖掉添加按钮
    	setLayoutParams(params);
    	int itemWidth = viewWidth / DISPLAY_ITEMS;
     	int leftWitdh = viewWidth % DISPLAY_ITEMS;
     	for (int i = 0; i < containView.getChildCount(); i++) {
			HomeIndicatorItem homeIndicatorItem = (HomeIndicatorItem)containView.getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) homeIndicatorItem.getLayoutParams();
			homeIndicatorItem.setEditState(isEditState);
			// Here the leftover pixels go to the first leftWitdh tabs, one pixel each.
			if (i < leftWitdh) {
				homeIndicatorItem.setItemWidth(itemWidth + 1);
				lp.width =  itemWidth + 1;
			}else {
				homeIndicatorItem.setItemWidth(itemWidth);
				lp.width = itemWidth;
			}
			homeIndicatorItem.setLayoutParams(lp);
		}
	   }

	@Override
	public boolean onLongClick(View v) {
		if (isEditState && (v instanceof HomeIndicatorItem)) {
			final HomeIndicatorItem indicatorItem = (HomeIndicatorItem)v;
			if (indicatorItem.isEditable()) {
				final EditText editText = new EditText(getContext());
				editText.setText(indicatorItem.getText());
				new RuiAlertDialog.Builder(getContext())
				 .setTitle(R.string.category_re_name)
				 .setView(editText)
				 .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String title = editText.getEditableText().toString();
						// Empty input leaves the title unchanged.
						if (title.length() == 0) {
							return;
						}else {
							 indicatorItem.setText(title);
							 boolean isUserCategory = true;
							 // An app-category match writes to EDIT_CATEGORY_TITLE; otherwise the
							 // first matching user slot gets the title.
							 for (int i = 0; i < AllAppCategoryManager.DISPLAY_APP_CATEGORYS.length; i++) {
								if (	 AllAppCategoryManager.DISPLAY_APP_CATEGORYS[i] == indicatorItem.getCategoryCode()) {
									 AllAppCategoryManager.EDIT_CATEGORY_TITLE[i] = title;
									 isUserCategory = false;
									 break;
								}
				             }
							 if (isUserCategory) {
								 for (int j = 0; j < AllAppCategoryManager.DISPLAY_USER_CATEGORYS.length; j++) {
									 if (	 AllAppCategoryManager.DISPLAY_USER_CATEGORYS[j] == indicatorItem.getCategoryCode()) {
										 AllAppCategoryManager.ALL_USER_TITLE[j] = title;
										 break;
									}
								 }
							 }
							 // The new title is saved, then the ring and circle views are rebuilt
							 // through AllApps2D rather than through this class's fields.
							 AllAppCategoryManager.updateSharePrefe(getContext());
							 AllApps2D allApp = ((Launcher)getContext()).getAllApps2D();
							 allApp.getRingViewLayout().initChildView();
					         allApp.getCircleViewLayout().initChildView();
						}
					 
					}
				}).show();
				return true;
			}
		}
	
		return false;
	}

	public void setRingViewLayout(RingViewLayout ringView) {
		this.  ringViewLayout = ringView;
		
	}

	public void setCircleViewLayout(CircleViewLayout circleView) {
		this.  circleViewLayout = circleView;
		
	}
}
