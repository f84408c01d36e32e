/*
 * Shows the launcher's all-apps panel: a paged grid of app icons, either filled in one sorted run
 * or split into pages per category, with a page indicator, a ring and circle category picker, and
 * a navigation bar that swaps for an edit bar. Callers pass app lists through setApps, addApps,
 * removeApps and updateApps. Each of these updates the in-memory ClassifiedList and then rebuilds
 * the pages from it through updateWorkspaceView. setLauncher and setDragController must be called
 * after inflation and before the panel is used, because clicks, drags and page building go through
 * the launcher and drag controller they store. Panel visibility is held in mZoom, which zoom and
 * onAnimationEnd set and which isVisible and isOpaque read.
 */
package com.calvafen.mid.launcher.standard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvafen.launcher.common.utils.RUtilities;
import com.calvafen.mid.launcher.AllAppCategoryManager;
import com.calvafen.mid.launcher.AppInfo;
import com.calvafen.mid.launcher.AppWorkspaceCling;
import com.calvafen.mid.launcher.DragController;
import com.calvafen.mid.launcher.DragSource;
import com.calvafen.mid.launcher.IconItemInfo;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherModel;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.appstore.AppStoreHome;
import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.calvafen.mid.launcher.indicator.CircleViewLayout;
import com.calvafen.mid.launcher.indicator.HideViewLayout;
import com.calvafen.mid.launcher.indicator.HomeIndicator;
import com.calvafen.mid.launcher.indicator.IndicatorEditAdapter;
import com.calvafen.mid.launcher.indicator.NavEditLayout;
import com.calvafen.mid.launcher.indicator.RingViewLayout;
import com.calvafen.mid.launcher.iphone.icon.AppIcon;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AllApps2D extends RelativeLayout implements AllAppsView, View.OnClickListener,
        View.OnLongClickListener, View.OnKeyListener, DragSource {
    private static final String TAG = "Launcher.AllApps2D";
    private static final boolean DEBUG = false;

    private AppsWorkspace mAppWorkspace;
    private HomeIndicator mHomeIndicator;
    private Launcher mLauncher;
    private DragController mDragController;
    /**
     * Zoom level of the panel: above 0.001 counts as visible and above 0.999 as opaque.
     * onAnimationEnd snaps it to exactly 0 or 1.
     */
    private float mZoom;
    
    /**
     * Rows and columns of one app page. Their product is the icon capacity of a page, called group
     * throughout. Only landscape and portrait orientations set them.
     */
    private int ROW = 0;
    private int COLUMN = 0;
    
    /**
     * Sorted list of the apps currently shown, with hidden apps left out. Page contents are always
     * rebuilt from this list.
     */
    private final ClassifiedList mClassifiedList = new ClassifiedList();
    /**
     * True when pages are split per category. It selects between the sequential and per-category
     * paths in syncScreenNum, loadAllApps and the empty-page prompts.
     */
    private boolean classified = false;
    private RingViewLayout mRingViewLayout = null;
    private CircleViewLayout mCircleViewLayout = null;
	private TextView hideText = null;
    private NavEditLayout mNavEditLayout = null;
    private NavLayout mNavLayout = null;
	private ImageView mCateAddImage = null;
	private HideViewLayout mHideViewLayout = null;
	/**
	 * Maps a category code to its number of pages. syncScreenNum rebuilds it, classfyAppByUser and
	 * removeInScreen adjust it by one, and the indicator is handed it after every change.
	 */
	HashMap<Integer, Integer> categoryScreenNumsMap;
	/**
	 * Operation codes for updateAppList.
	 */
	private static final int TYPE_ADD = 0;
    private static final int TYPE_REMOVE = 1;
    private static final int TYPE_CLASSIFY = 2;
    private Context mContext;
    private ProgressBar loading;
    private AppWorkspaceCling appWorkspaceCling;

    /**
     * Chooses the grid shape by orientation. The long-axis cell count becomes the columns in
     * landscape and the rows in portrait. The panel starts GONE, and mZoom starts at 0, so it
     * starts not visible.
     */
    public AllApps2D(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AllAppsView, 0, 0);

        Resources res = context.getResources();
        int orient = res.getConfiguration().orientation;
        final int longAxisCells = UtiliesDimension.getInstance(context).getAppLongAxisCells();
        final int shortAxisCells = UtiliesDimension.getInstance(context).getAppShortAxisCells();
        if (orient == Configuration.ORIENTATION_LANDSCAPE)
        {
	        ROW = shortAxisCells;
	        COLUMN = longAxisCells;
        }else if (orient == Configuration.ORIENTATION_PORTRAIT)
        {
            ROW = longAxisCells;
            COLUMN = shortAxisCells;
        }

        a.recycle();

        setVisibility(View.GONE);
        setSoundEffectsEnabled(false);
        
        mContext = context;
    }

    public AllApps2D(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Finds and sizes the child views, then links the indicator with the workspace and the
        // ring and circle layouts. If the tagged workspace is missing, the NotFoundException
        // thrown below jumps straight to the log line and skips the rest of the setup in this
        // block.
        try {
        	mAppWorkspace = (AppsWorkspace) findViewWithTag("all_app_workspace");
            if (mAppWorkspace == null)
                throw new Resources.NotFoundException();

            mAppWorkspace.setHapticFeedbackEnabled(false);
            mAppWorkspace.setOnLongClickListener(this);

            mHomeIndicator = (HomeIndicator) findViewById(R.id.home_indicator);
            UtiliesDimension utiliesDim = UtiliesDimension.getInstance(mContext);
            int indicatorHeight = utiliesDim.getAppIndicatorHeight();
            // Both the indicator and its container get the height from UtiliesDimension, so the
            // two always match.
            LayoutParams appIndicatorLp = (LayoutParams)mHomeIndicator.getLayoutParams();
            appIndicatorLp.height = indicatorHeight;
            mHomeIndicator.setLayoutParams(appIndicatorLp);
            findViewById(R.id.home_indicator_contain).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight));
            
            mRingViewLayout = (RingViewLayout) findViewById(R.id.ring_view_layout);
            mCircleViewLayout = (CircleViewLayout) findViewById(R.id.circle_view_layout);
            hideText = (TextView) findViewById(R.id.hideApp);
            setRingAndCircleLp();
            
            mNavLayout = (NavLayout) findViewById(R.id.nav);
            
            int navHeight = UtiliesDimension.getInstance(mContext).getAppNavHeight();
            LayoutParams navLp = (LayoutParams) mNavLayout.getLayoutParams();
            navLp.height = navHeight;
            mNavLayout.setLayoutParams(navLp);
            
            mNavEditLayout = (NavEditLayout) findViewById(R.id.nav_edit);
            LayoutParams navEditLp = (LayoutParams) mNavEditLayout.getLayoutParams();
            navEditLp.height = navHeight;
            
            // Tapping the edit bar leaves category edit mode through the launcher, which needs
            // setLauncher to have run before the first tap.
            mNavEditLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mLauncher.setCategoryEdit(false);
				}
			});
            
            mCateAddImage = (ImageView) findViewById(R.id.cate_add_image);
            
            LayoutParams cateAddLp = (LayoutParams) mCateAddImage.getLayoutParams();
            // The add-category button is kept 3 px shorter than the indicator row it sits in.
            cateAddLp.height = indicatorHeight - 3;
            
            mCateAddImage.setLayoutParams(cateAddLp);
            
            mCateAddImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showAddCateDialog();
				}
			});
            
            mHideViewLayout = (HideViewLayout) findViewById(R.id.hide_view_layout);
            
            // The indicator needs the workspace and both category layouts so that page and
            // category changes can be shown together.
            mHomeIndicator.setAppsWorkspace(mAppWorkspace);
            mHomeIndicator.setRingViewLayout(mRingViewLayout);
            mHomeIndicator.setCircleViewLayout(mCircleViewLayout);
            
            mAppWorkspace.setIndicators(mHomeIndicator);

            loading = (ProgressBar) findViewById(R.id.loading);
            initWorkspace();
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find necessary layout elements for AllApps2D");
        }
        setOnKeyListener(this);
        appWorkspaceCling = (AppWorkspaceCling) findViewById(R.id.app_cling);
        appWorkspaceCling.setVisibility(View.GONE);
        appWorkspaceCling.setAllApps2D(this);
        mNavLayout.setAllApps2D(this);
    }

    /**
     * Sizes the ring and circle layouts as a square that shares one LayoutParams object. In
     * landscape the side is the window height minus twice the indicator and nav heights. In
     * portrait it is the window width minus four short-axis paddings. The square is centred
     * horizontally, and a third of the leftover height goes above it. For example, with a portrait
     * window of 800x1280, padding 20 and a side of 720, the left margin is 40 and the top margin
     * is 186.
     */
    private void setRingAndCircleLp() {
    	int orient = mContext.getResources().getConfiguration().orientation;
    	UtiliesDimension utiliesDim = UtiliesDimension.getInstance(mContext);
    	int circleLayoutWidth = 0;
    	if(orient == Configuration.ORIENTATION_LANDSCAPE)
    	{
	    	circleLayoutWidth = utiliesDim.getWindowHeight() - (utiliesDim.getIndicatorHeight() + utiliesDim.getAppNavHeight()) * 2;
    	}else if(orient == Configuration.ORIENTATION_PORTRAIT){
    		circleLayoutWidth = utiliesDim.getWindowWidth() - (utiliesDim.getShortAxisStartPadding() * 4);
    	}
    	int circleLayoutTop = (utiliesDim.getWindowHeight() - circleLayoutWidth) / (2 + 1);
    	int circleLayoutLeft = (utiliesDim.getWindowWidth() - circleLayoutWidth) / 2;
    	LayoutParams circleLayoutLp = (LayoutParams)mRingViewLayout.getLayoutParams();
    	circleLayoutLp.width = circleLayoutWidth;
    	circleLayoutLp.height = circleLayoutWidth;
    	circleLayoutLp.topMargin = circleLayoutTop;
    	circleLayoutLp.leftMargin = circleLayoutLeft;
    	mRingViewLayout.setLayoutParams(circleLayoutLp);
    	mCircleViewLayout.setLayoutParams(circleLayoutLp);
    }

	/**
	 * Builds the add-category dialog. Its grid lists the app categories currently hidden, meaning
	 * their DISPLAY_APP_CATEGORYS slot is 0, and a text field can be revealed to name a new user
	 * category.
	 */
	private void showAddCateDialog() {
		View cateAddView = LayoutInflater.from(getContext()).inflate(R.layout.category_add_layout, null);
		final LinearLayout addLinearLayout = (LinearLayout) cateAddView.findViewById(R.id.cate_add);
		final EditText addEdit = (EditText) cateAddView.findViewById(R.id.cate_add_edit);
		GridView addGridView = (GridView)cateAddView.findViewById(R.id.cate_gridview);
		TextView sysRec = (TextView) cateAddView.findViewById(R.id.category_sys_rec);
		addLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addLinearLayout.setVisibility(View.GONE);
				addEdit.setVisibility(View.VISIBLE);
			}
		});
		
		// Titles are collected in array order, skipping displayed slots. The OK handler relies on
		// this same order when it maps each checkbox back to its array slot.
		ArrayList<String> sysRecCategoryNames = new ArrayList<String>();
		
		for(int i = 0; i < AllAppCategoryManager.DISPLAY_APP_CATEGORYS.length; i++){
			if(AllAppCategoryManager.DISPLAY_APP_CATEGORYS[i] == 0){
				sysRecCategoryNames.add(AllAppCategoryManager.EDIT_CATEGORY_TITLE[i]);
			}
		}
		
		// One flag per listed title. The adapter gets this array, and the OK handler reads the
		// selections from it.
		final boolean[] selectBooleans = new boolean[sysRecCategoryNames.size()];
		
		if(selectBooleans.length == 0) sysRec.setVisibility(View.GONE);
		IndicatorEditAdapter editAdapter = new IndicatorEditAdapter(mLauncher, selectBooleans, sysRecCategoryNames);
		addGridView.setAdapter(editAdapter);
		
		new RuiAlertDialog.Builder(mLauncher)
				.setTitle(R.string.category_edit_title)
				.setView(cateAddView)
				.setPositiveButton(R.string.ok_action, new DialogInterface.OnClickListener() {
					
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // k advances only on zero slots, so selectBooleans[k] matches the
                                // k-th hidden category that was listed. For example, if slots 1
                                // and 4 are hidden and the second box is ticked, k is 1 at i = 4,
                                // and that slot gets its code from ALL_APP_CATEGORYS.
                                int k = 0;
                                for (int i = 0; i < AllAppCategoryManager.DISPLAY_APP_CATEGORYS.length; i++) {
                                    if (AllAppCategoryManager.DISPLAY_APP_CATEGORYS[i] == 0) {
                                        if (selectBooleans[k]) {
                                            AllAppCategoryManager.DISPLAY_APP_CATEGORYS[i] = AllAppCategoryManager.ALL_APP_CATEGORYS[i];
                                        }
                                        k++;
                                    }
                                }
                    			String userCagegoryName = addEdit.getEditableText().toString();
                    			// A non-empty name takes the first free user-category slot. If
                    			// every slot is already in use, the name is dropped without
                    			// notice.
                    			if(userCagegoryName.length() != 0){
                    				for(int j = 0; j < AllAppCategoryManager.DISPLAY_USER_CATEGORYS.length; j++){
                    					if(AllAppCategoryManager.DISPLAY_USER_CATEGORYS[j] == 0){
                    						AllAppCategoryManager.DISPLAY_USER_CATEGORYS[j] = AllAppCategoryManager.ALL_USER_CATEGORYS[j];
                    						AllAppCategoryManager.ALL_USER_TITLE[j] = userCagegoryName;
                    						break;
                    					}
                    				}
                    			}
                    			
                    			// After the arrays change, the picker layouts, the indicator and
                    			// the pages are all rebuilt from the model's list, and the new
                    			// display state is saved to shared preferences.
                    			getRingViewLayout().initChildView();
                    			getCircleViewLayout().initChildView();
                    			getHomeIndicator().initDisplayIndicatorItems();
                            	
                            	AllAppsList allAppsList = mLauncher.getLauncherModel().getAllAppsList();
                            	mLauncher.bindAllApplications(allAppsList.data, allAppsList.isClassified());
                                AllAppCategoryManager.updateSharePrefe(mLauncher);
                            }
                        }).show();
	}
    
    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
        mAppWorkspace.setLauncher(launcher);
        appWorkspaceCling.setLauncher(launcher);
    }

    /**
     * Back closes the panel only while it is visible. Returning true consumes the key, and every
     * other key passes through.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (isVisible()) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mLauncher.closeAllApps(true);
                return true;
            default:
                break;
            }
        }
        return false;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Focus given to the panel is passed on to the workspace, so that key navigation reaches
        // the icon pages.
        if (gainFocus) {
            mAppWorkspace.requestFocus();
        }
    }

    /**
     * Registers the workspace, both category layouts and the hide area as drag listeners. The hide
     * area is also the only drop target added here. The launcher must already be set because the
     * window height is read through it. Only windows 600 px high or less register the nav edit
     * bar; onConfigurationChanged re-checks this.
     */
    public void setDragController(DragController dragger) {
        mDragController = dragger;
        mAppWorkspace.setDragController(dragger);
        mDragController.addDragListener(mAppWorkspace);
        mRingViewLayout.setDragController(dragger);
        mDragController.addDragListener(mRingViewLayout);
        mCircleViewLayout.setDragController(dragger);
        mDragController.addDragListener(mCircleViewLayout);
        mDragController.addDragListener(mHideViewLayout);
        mDragController.addDropTarget(mHideViewLayout);
        appWorkspaceCling.setDragController(dragger);
        if(UtiliesDimension.getInstance(mLauncher).getWindowHeight() <= 600){
        	mDragController.addDragListener(mNavEditLayout);
        }
    }

    public void onDropCompleted(View target, boolean success) {
    }

    /**
     * Stores the new zoom first, so isVisible below reflects the requested state. Showing brings
     * the panel to the front and fades it in; hiding fades it out. Without animation,
     * onAnimationEnd runs at once, so the final state and the launcher callback come right away.
     */
    public void zoom(float zoom, boolean animate) {
        // cancel any pending longpress
        cancelLongPress();
        mZoom = zoom;
        if (isVisible()) {
            getParent().bringChildToFront(this);
            setVisibility(View.VISIBLE);
            if (animate) {
                startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.all_apps_2d_fade_in));
            } else {
                onAnimationEnd();
            }
        } else {
            if (animate) {
                startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.all_apps_2d_fade_out));
            } else {
                onAnimationEnd();
            }
        }
    }

    /**
     * Runs when a fade ends, or is called directly by zoom. The zoom is rounded to 0 or 1 here so
     * that isVisible and isOpaque give exact answers afterwards.
     */
    protected void onAnimationEnd() {
        // Hide the view once it has zoomed out, and report the final zoom to the launcher.
        if (!isVisible()) {
            setVisibility(View.GONE);
            System.out.println("all apps  on animation end--->");
            mZoom = 0.0f;
        } else {
            mZoom = 1.0f;
        }
        mLauncher.zoomed(mZoom);
    }

    public boolean isVisible() {
        return mZoom > 0.001f;
    }

    public boolean isOpaque() {
        return mZoom > 0.999f;
    }

    /**
     * Replaces the whole list. Clearing it and setting the classification mode before adding means
     * the sort and the page layout both follow the new mode.
     */
    public void setApps(ArrayList<AppInfo> list, boolean isClassfied) {
    	mClassifiedList.clear();
    	classified = isClassfied;
    	mClassifiedList.enableClassfied(isClassfied);
        updateAppList(list, TYPE_ADD);
        
        updateWorkspaceView();
    }

    public void addApps(ArrayList<AppInfo> list) {
        updateAppList(list, TYPE_ADD);
        
        updateWorkspaceView();
    }
    
    public void removeApps(final ArrayList<AppInfo> list) {
        updateAppList(list, TYPE_REMOVE);
        
        updateWorkspaceView();
    }
    
    /**
     * An update is done as a remove followed by an add, so each changed app is placed again at its
     * sorted position.
     */
    public void updateApps(ArrayList<AppInfo> list) {
    	updateAppList(list, TYPE_REMOVE);
    	updateAppList(list, TYPE_ADD);
    	updateWorkspaceView();
    }
    
    public void updateAppsAfterClassify(ArrayList<AppInfo> list) {
    	updateAppList(list, TYPE_CLASSIFY);
    	
    	updateWorkspaceView();
    }
    
    /**
     * Hidden apps are filtered out before any operation, so they are never added, removed or
     * classified through this path.
     */
    private void updateAppList(ArrayList<AppInfo> list, int type) {
    	ArrayList<AppInfo> showList = new ArrayList<AppInfo>();
		for(AppInfo info : list){
			if(!info.isHide) {
				showList.add(info);
			}
		}
        int count = showList.size();
        
        switch (type) {
        case TYPE_ADD:
            for (int i = 0; i < count; i++) {
                AppInfo item = showList.get(i);
                // binarySearch returns -(insertionPoint + 1) when there is no equal element, and
                // this line turns it back into the insertion point. For example, -3 becomes 2. If
                // an equal element exists, the new item goes at its index, before it. Either way
                // the list stays ordered by APP_CATEGORY_COMPARATOR.
                int index = mClassifiedList.binarySearch(item, LauncherModel.APP_CATEGORY_COMPARATOR);
                if (index < 0) {
                    index = - (index + 1);
                }
                
                mClassifiedList.add(index, item);
            }
            break;
        case TYPE_REMOVE:
            for (int i = 0; i < count; i++) {
                AppInfo item = showList.get(i);
                mClassifiedList.remove(item);
            }
            break;
        case TYPE_CLASSIFY:
            for (int i = 0; i < count; i++) {
                AppInfo item = showList.get(i);
                mClassifiedList.classify(item);
            }
            break;
        default:
            break;
        }
    }

    private void initWorkspace() {
        mAppWorkspace.removeAllViews();
    }
    
    /**
     * Removes every page and creates empty ones from the list. In sequential mode the page count
     * comes from the list for the capacity group. In category mode, pages are added per displayed
     * category, app categories first and then user categories, and each is tagged with its code.
     * loadAllApps relies on this order and these tags.
     */
    public void syncScreenNum() {
    	int group = COLUMN * ROW;
    	mAppWorkspace.removeAllViews();
    	if(!classified){
	    	int screenNum = mClassifiedList.getScreenCounts(group);
	        for (int k = 0; k < screenNum; k++) {
	        	RuiScreenLayout layout = (RuiScreenLayout) View.inflate(mLauncher, R.layout.rui_screen, null);
	        	mAppWorkspace.addView(layout);
	        	// The indicator total is raised each time a page is added, so it ends equal to
	        	// screenNum. It is never set when screenNum is 0.
	        	mHomeIndicator.setTotalItems(k + 1);
	        }
    	}else{
    		categoryScreenNumsMap = mClassifiedList.getCategoryScreens(group);
            addCellLayout(AllAppCategoryManager.DISPLAY_APP_CATEGORYS);
            addCellLayout(AllAppCategoryManager.DISPLAY_USER_CATEGORYS);
            mHomeIndicator.setCategoryScreenNumsMap(categoryScreenNumsMap);
    	}
    	mHomeIndicator.fullIndicate(mAppWorkspace.getCurrentScreen());
    	mHomeIndicator.postInvalidate();
    }
    
    /**
     * Zero entries mark categories that are not displayed and are skipped. Every displayed code
     * must have an entry in categoryScreenNumsMap, because the lookup below is unboxed into an
     * int.
     */
    private void addCellLayout(int[] displayCategory) {
        for(int i = 0; i < displayCategory.length; i++){
            if(displayCategory[i] == 0) continue;
        	int num = categoryScreenNumsMap.get(displayCategory[i]);
        	for(int k = 0; k < num; k++){
	        	RuiScreenLayout layout = (RuiScreenLayout) View.inflate(mLauncher, R.layout.rui_screen, null);
	        	layout.setTag(displayCategory[i]);
	        	mAppWorkspace.addView(layout);
        	}
        }
    }
    
    /**
     * Returns the workspace index of the first screen of the category's sub-category that still
     * has fewer than group icons. Screens are counted in the same order syncScreenNum adds them:
     * displayed app categories first, then displayed user categories. For example, with app
     * categories of 2 and 1 screens before it, the category starts at screen 3. If every screen of
     * the category is full, it returns the category's last screen. If the category has
     * no entry in categoryScreenNumsMap, it returns the last workspace screen.
     */
    private int findAvailableScreenByCategory(int category, int group) {
    	// Screens are grouped by sub-category, so the parent code is first reduced to its
    	// sub-category before the map and the arrays are searched.
    	int categorySub = AllAppCategoryManager.getSubCategory(category);
    	boolean inAppCategorys = false;
    	int startScreen = 0;
    	for(int i = 0; i < AllAppCategoryManager.DISPLAY_APP_CATEGORYS.length; i++){
    		if(AllAppCategoryManager.DISPLAY_APP_CATEGORYS[i] == 0) continue;
    		if(AllAppCategoryManager.DISPLAY_APP_CATEGORYS[i] == categorySub){
    			inAppCategorys = true;
    			break;
    		}
    		startScreen += categoryScreenNumsMap.get(AllAppCategoryManager.DISPLAY_APP_CATEGORYS[i]);
    	}
    	
    	if(!inAppCategorys){
	    	for(int i = 0; i < AllAppCategoryManager.DISPLAY_USER_CATEGORYS.length; i++){
	    		if(AllAppCategoryManager.DISPLAY_USER_CATEGORYS[i] == 0) continue;
	    		if(AllAppCategoryManager.DISPLAY_USER_CATEGORYS[i] == categorySub){
	    			break;
	    		}
	    		startScreen += categoryScreenNumsMap.get(AllAppCategoryManager.DISPLAY_USER_CATEGORYS[i]);
	    	}
    	}
    	
    	if(categoryScreenNumsMap.get(categorySub) != null){
	    	// Only pages whose tag matches the sub-category are counted. A page with a different
	    	// tag means the page counts and the workspace are out of step, and it is logged and
	    	// skipped.
	    	for(int i = startScreen; i < categoryScreenNumsMap.get(categorySub) + startScreen; i++){
	    		RuiScreenLayout screenLayout = (RuiScreenLayout) mAppWorkspace.getChildAt(i);
	    		Integer tag = (Integer) screenLayout.getTag();
	    		if(tag != null && tag.intValue() == categorySub){
		    		AppsCellLayout layout = screenLayout.getAppsCellLayout();
		            int count = layout.getChildCount();
		            if (count < group) {
		                startScreen = i;
		                return startScreen;
		            }
	    		}else{
	    			Log.e(TAG, "屏幕分配出现异常  category ");
	    		}
	        }
	    	// Every page of the category is full: its last page is returned, the one callers
	    	// insert after and refill back from.
	    	return startScreen + categoryScreenNumsMap.get(categorySub) - 1;
    	}
    	Log.e(TAG, "错误的分类代号为：" + categorySub);
    	// With no map entry, the last page is used as a fallback.
    	startScreen = mAppWorkspace.getChildCount() - 1;
		return startScreen;
    }
    
    /** 更新Workspace视图 */
    private void updateWorkspaceView() {
    	// Pages must be created first, then filled, and only then can the empty-page prompts be
    	// set, since the prompts check how many icons each page holds.
    	loading.setVisibility(View.VISIBLE);
    	syncScreenNum();
        loadAllApps();
        updateScreenPrompt();
        loading.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 根据更新来更新屏幕的相关提示信息
     */
    private void updateScreenPrompt() {
    	int screenNum = mAppWorkspace.getChildCount();
        for (int i = 0; i < screenNum; i++) {
            RuiScreenLayout screenLayout = (RuiScreenLayout) mAppWorkspace.getChildAt(i);
            AppsCellLayout cellLayout =  screenLayout.getAppsCellLayout();
	        if(cellLayout.getChildCount() == 0){
	        	if(!classified){
		        	if(!RUtilities.isNetworkAvailable(getContext())){
		        		Intent target = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		        		// NEW_TASK allows the settings activity to be started from a context that
		        		// is not an activity.
		        		target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		        		screenLayout.setPrompt(getResources().getString(R.string.empty_prompt_1), target);
		        	}
	        	}else{
	        		Intent intent = new Intent(mContext, AppStoreHome.class);
	        		screenLayout.setPrompt(getResources().getString(R.string.empty_prompt_2), intent);
	        	}
	        }
		}
    }
    
    /**
     * In sequential mode, list index i goes to screen i / group at row (i % group) / COLUMN and
     * column (i % group) % COLUMN. For example, with 4 columns and 5 rows, i = 23 gives screen 1,
     * row 0, column 3. In category mode each app goes to the next free cell of its category's
     * first non-full page. Because the list is sorted by category, the pages fill in order.
     */
    private void loadAllApps() {
        int group = COLUMN * ROW;
        if(!classified){
	        for (int i = 0; i < mClassifiedList.size(); i++) {
	        	int screen = i/group;
	        	int pos = i%group;
	            int row = pos/COLUMN;
	            int col = pos%COLUMN;
	            
	            IconItemInfo app = mClassifiedList.get(i);
	            
	            RuiScreenLayout screenLayout = (RuiScreenLayout) mAppWorkspace.getChildAt(screen);
	            AppsCellLayout layout = screenLayout.getAppsCellLayout();
	            View view = createAppView(layout, app);
	            mAppWorkspace.addInScreen(view, screen, col, row, false);
	        }
    	}else{
    		for (int i = 0; i < mClassifiedList.size(); i++) {
    			IconItemInfo app = mClassifiedList.get(i);
    			int category = app.category;
    			int screen = findAvailableScreenByCategory(category, group);
    			
    			RuiScreenLayout screenLayout = (RuiScreenLayout) mAppWorkspace.getChildAt(screen);
        		AppsCellLayout layout = screenLayout.getAppsCellLayout();
                int count = layout.getChildCount();
            	int row = count/COLUMN;
                int col = count%COLUMN;
                View view = createAppView(layout, app);
                mAppWorkspace.addInScreen(view, screen, col, row, false);
    		}
    	}
    }

    public void surrender() {
    }

    /**
     * Long press works only in touch mode. It clears the new-app badge and its stored mark, and
     * starts a copy drag with this panel as the source. The panel closes unless category edit is
     * on, so the icon can be dropped on the desktop.
     */
    public boolean onLongClick(View v) {
        if (!v.isInTouchMode()) {
            return false;
        }

        IconItemInfo app = (IconItemInfo) v.getTag();
        ((AppIcon)v).setTopRightIconVisibility(false, AppIcon.TYPE_NEW_APP);
        RUtilities.removeNewInstalledApp(getContext(), app.componentName.flattenToShortString());
        mDragController.startDrag(v, this, app, DragController.DRAG_ACTION_COPY);
        if(!mLauncher.getCategoryEdit()){
	        mLauncher.closeAllApps(true);
        }
        mLauncher.desktopSwitcher = true;
        return true;
    }

    /**
     * Only views tagged with an AppInfo start an activity. The new-app badge is cleared first, in
     * the same way as on long press.
     */
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof AppInfo) {
            AppInfo app = (AppInfo) tag;
            ((AppIcon)v).setTopRightIconVisibility(false, AppIcon.TYPE_NEW_APP);
            RUtilities.removeNewInstalledApp(getContext(), app.componentName.flattenToShortString());
            mLauncher.startActivitySafely(app.intent, app);
        }
    }

    /**
     * Inflates against the parent page, without attaching, so the icon gets that page's layout
     * params. The info is stored as the tag, which the click, long-press and drag handlers read
     * back.
     */
    private View createAppView(ViewGroup parent, IconItemInfo info) {
        View app = mLauncher.getLayoutInflater().inflate(R.layout.application_item, parent, false);
        AppIcon appIcon = (AppIcon)app.findViewById(R.id.app_item_view);
        appIcon.changeToAppDemessions();
        if(RUtilities.isNewInstalledApp(getContext(), info.componentName.flattenToShortString())){
            appIcon.setTopRightIconVisibility(true, AppIcon.TYPE_NEW_APP);
        }
        
        appIcon.setIcon(info);
        appIcon.setTitle(info.getTitleByLocale(getContext().getResources().getConfiguration().
        		locale));
        app.setTag(info);
        app.setOnClickListener(this);
        app.setOnLongClickListener(this);
        return app;
    }

    public int getCurrentScreen() {
        return mAppWorkspace.getCurrentScreen();
    }

    public void setCurrentScreen(int screen) {
        mAppWorkspace.setScreen(screen);
    }
    
    public void dumpState() {
    }

    public void refreshWorkSpaceView() {
        updateWorkspaceView();
    }

    public HomeIndicator getHomeIndicator() {
        return mHomeIndicator;
    }

    public RingViewLayout getRingViewLayout() {
        return mRingViewLayout;
    }
    
    public CircleViewLayout getCircleViewLayout() {
        return mCircleViewLayout;
    }

    /**
     * Slides the bar that is about to be shown up from 55 dp below. For example, at density 1.5 it
     * starts 82 px lower. The normal bar animates only while the panel is visible. The
     * add-category button is shown only in edit mode.
     */
    public void changeNavLayout(boolean categoryEdit) {
    	float density = UtiliesDimension.getInstance(mContext).getDensity();
    	int fromY = (int) (55 * density);
		Animation transAnimation = new TranslateAnimation(0, 0, fromY, 0);
		transAnimation.setDuration(100);
		if(categoryEdit){
			mNavEditLayout.startAnimation(transAnimation);
			mCateAddImage.setVisibility(View.VISIBLE);
		}else{
			if(isVisible()){
				mNavLayout.startAnimation(transAnimation);
			}
			mCateAddImage.setVisibility(View.GONE);
		}
		mNavEditLayout.setVisibility(categoryEdit ? View.VISIBLE : View.GONE);
		mNavLayout.setVisibility(categoryEdit ? View.GONE : View.VISIBLE);
		
		mHomeIndicator.setEditState(categoryEdit);
    }
    
    /**
     * Moves an app to a new category after the user picks one. newSum is read before userClassify
     * adds the app. When it is a nonzero multiple of group, every page of the category is full, so
     * a tagged page is inserted right after the category's last page. For example, with group 20
     * and newSum 40, two full pages get a third. If the current page is at or past the insert
     * point, the view snaps one page forward to stay on the same content.
     */
    public void classfyAppByUser(AppInfo appInfo, int oldCategory){
    	int group = ROW * COLUMN;
        
    	int newSum = mClassifiedList.getSumByCategory(appInfo.category);
        int index = findAvailableScreenByCategory(appInfo.category, group) + 1;
        
        if (newSum % group == 0 && newSum / group != 0) {
            RuiScreenLayout layout = (RuiScreenLayout) View.inflate(mLauncher, R.layout.rui_screen, null);
            layout.setTag(appInfo.category);
            mAppWorkspace.addView(layout, index);
            if(getCurrentScreen() >= index){
            	mAppWorkspace.snapToScreen(getCurrentScreen() + 1);
            	Log.i(TAG, "classfyAppByUser====> snapToScreen: " + (getCurrentScreen() + 1));
            }
            categoryScreenNumsMap.put(appInfo.category, categoryScreenNumsMap.get(appInfo.category) + 1);
            mHomeIndicator.setCategoryScreenNumsMap(categoryScreenNumsMap);
        }
        mClassifiedList.userClassify(appInfo, oldCategory);
    }
    
    /**
     * Shows a newly classified app at the end of its sub-category. sumApp is the sub-category's
     * list count minus one. When it is nonzero, the pages from screenEndIndex - sumApp / group
     * through screenEndIndex are rebuilt. For example, with group 20 and sumApp 25, start is end -
     * 1. When it is 0, the icon goes straight into the next free cell of screenEndIndex and the
     * empty-page prompt is hidden.
     */
    public void addInScreen(int screenEndIndex, AppInfo appInfo) {
    	int subCategory = AllAppCategoryManager.getSubCategory(appInfo.category);
    	int sumApp = mClassifiedList.getSumByCategory(subCategory) - 1;
    	int group = ROW * COLUMN;
    	
    	if(sumApp != 0){
    		int sumScreen = sumApp / group;
	        int screenStartIndex = screenEndIndex - sumScreen;
	        
	        Log.i(TAG, "===> addInScreen: screenStartIndex: " + screenStartIndex + " sumApp: " + sumApp + " category: " + appInfo.category);

	        updateScreenView(screenStartIndex, screenEndIndex, subCategory);
    	}else{
    		RuiScreenLayout screenLayout = (RuiScreenLayout) mAppWorkspace.getChildAt(screenEndIndex);
    		AppsCellLayout layout = screenLayout.getAppsCellLayout();
            int count = layout.getChildCount();
            int row = count/COLUMN;
            int col = count%COLUMN;
            appInfo.cellX = col;
    		appInfo.cellY = row;
    		View view = createAppView(layout, appInfo);
            mAppWorkspace.addInScreen(view, screenEndIndex, col, row, false);
            screenLayout.hidePromptText();
    	}
    }
    
    /**
     * Refills a sub-category's pages after an app leaves it. If the remaining count is an exact
     * multiple of group, the refill leaves the last page empty, so that page is removed and the
     * page count drops by one. For example, with group 20 and 20 left, start is end - 1, the first
     * page fills and the end page is removed. Snapping back first keeps the view off a page that
     * no longer exists. With 0 left, the single page is emptied and gets a prompt.
     */
    public void removeInScreen(int screenEndIndex, int category) {
    	int subCategory = AllAppCategoryManager.getSubCategory(category);
    	int sumApp = mClassifiedList.getSumByCategory(subCategory);

    	int group = ROW * COLUMN;

    	if(sumApp != 0){
    		int sumScreen = sumApp / group;
    		int sumTemp = sumApp % group;
    		int screenStartIndex = screenEndIndex - sumScreen;

	        Log.i(TAG, "===> removeInScreen: screenStartIndex: " + screenStartIndex + "  currentScreen: " + getCurrentScreen());

	        updateScreenView(screenStartIndex, screenEndIndex, subCategory);

	        if(sumTemp == 0){
	        	Log.e(TAG, "removeInScreen=====> snapToScreen currentScreen: " + getCurrentScreen() +" screenEndIndex: " + screenEndIndex);
	        	if(getCurrentScreen() >= screenEndIndex){
		        	mAppWorkspace.snapToScreen(screenEndIndex - 1);
		        	Log.w(TAG, "removeInScreen=====> snapToScreen: " + (screenEndIndex - 1));
	        	}
	            
	            mAppWorkspace.removeViewAt(screenEndIndex);
	            categoryScreenNumsMap.put(subCategory, categoryScreenNumsMap.get(subCategory) - 1);
	            mHomeIndicator.setCategoryScreenNumsMap(categoryScreenNumsMap);
	        }
    	}else{
    		RuiScreenLayout screenLayout = (RuiScreenLayout) mAppWorkspace.getChildAt(screenEndIndex);
    		screenLayout.getAppsCellLayout().removeAllViews();
    		updatePrompt(screenLayout);
    	}
    	
	}

	/**
	 * Clears the pages from start to end inclusive. It then walks the whole list in order and
	 * places each app of the sub-category into the next free cell, moving to the next page once
	 * the current one holds group icons. The cell position is also written back to the AppInfo.
	 */
	private void updateScreenView(int screenStartIndex,
			int screenEndIndex, int subCategory) {
		int group = ROW * COLUMN;
		for(int i = screenStartIndex; i <= screenEndIndex; i++){
        	Log.e(TAG, "removeAllView i ==> " + i);
        	RuiScreenLayout screenLayout = (RuiScreenLayout) mAppWorkspace.getChildAt(i);
        	if(screenLayout != null){
        		AppsCellLayout layout = screenLayout.getAppsCellLayout();
                layout.removeAllViews();
        	}
        }
        
        
        int layoutIndex = screenStartIndex;
        for(int i = 0; i < mClassifiedList.size(); i++){
        	IconItemInfo app = mClassifiedList.get(i);
        	if(app instanceof AppInfo){
        		AppInfo info = (AppInfo) app;
	        	int infoSubCategory = AllAppCategoryManager.getSubCategory(info.category);
	        	if(infoSubCategory == subCategory){
	        		RuiScreenLayout screenLayout = (RuiScreenLayout) mAppWorkspace.getChildAt(layoutIndex);
	        		AppsCellLayout layout = screenLayout.getAppsCellLayout();
	                int count = layout.getChildCount();
	                if(count == group){
	                	layoutIndex++;
	                	RuiScreenLayout nextScreenLayout = (RuiScreenLayout) mAppWorkspace.getChildAt(layoutIndex);
	                    layout = nextScreenLayout.getAppsCellLayout();
	                    count = layout.getChildCount();
	                    info.cellY = count/COLUMN;
	                    info.cellX = count%COLUMN;
	                }else{
	                	info.cellY = count/COLUMN;
	        			info.cellX = count%COLUMN;
	                }
	        		View view = createAppView(layout, info);
	        		mAppWorkspace.addInScreen(view, layoutIndex, info.cellX, info.cellY, false);
	        	}
        	}
        }
	}

	/**
	 * Sets the same empty-page prompt as updateScreenPrompt, but for a single page.
	 */
	private void updatePrompt(RuiScreenLayout screenLayout) {
		if(!classified){
	    	if(!RUtilities.isNetworkAvailable(getContext())){
	    		Intent target = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	    		target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    		screenLayout.setPrompt(getResources().getString(R.string.empty_prompt_1), target);
	    	}
    	}else{
    		Intent intent = new Intent(mContext, AppStoreHome.class);
    		screenLayout.setPrompt(getResources().getString(R.string.empty_prompt_2), intent);
    	}
	}
	
	/**
	 * Public form of findAvailableScreenByCategory that uses the current page capacity.
	 */
	public int findScreenByCategory(int category) {
		return findAvailableScreenByCategory(category, COLUMN * ROW);
	}
	
	public NavLayout getNavLayout(){
		return mNavLayout;
	}
	
	public AppsWorkspace getAppWorkspace(){
		return mAppWorkspace;
	}
    public AppWorkspaceCling getAppWorkspaceCling() {
        return appWorkspaceCling;
    }
	
	/**
	 * Changes only the list. The pages stay as they are until a later refresh or a targeted
	 * update.
	 */
	public void removeFromClassifiedList(AppInfo appInfo) {
		mClassifiedList.remove(appInfo);
	}
	
	/**
	 * Recomputes the grid shape for the new orientation, then sizes the picker layouts again and
	 * rebuilds all pages with the new capacity. The nav edit bar is added as a drag listener or
	 * removed depending on whether the window is now 600 px high or less, which requires
	 * setDragController to have run already.
	 */
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Resources res = mContext.getResources();
		int orient = res.getConfiguration().orientation;
		final int longAxisCells = UtiliesDimension.getInstance(mContext, true).getAppLongAxisCells();
	    final int shortAxisCells = UtiliesDimension.getInstance(mContext).getAppShortAxisCells();
	    if (orient == Configuration.ORIENTATION_LANDSCAPE)
	    {
	        ROW = shortAxisCells;
	        COLUMN = longAxisCells;
	    }else if (orient == Configuration.ORIENTATION_PORTRAIT)
	    {
	        ROW = longAxisCells;
	        COLUMN = shortAxisCells;
	    }
	    setRingAndCircleLp();
		updateWorkspaceView();
        if(UtiliesDimension.getInstance(mLauncher).getWindowHeight() <= 600){
        	mDragController.addDragListener(mNavEditLayout);
        }else{
        	mDragController.removeDragListener(mNavEditLayout);
        }
		System.out.println("------------- all apps 2d-------->");
	}
	
	public TextView getHideText() {
         return hideText;
     }
}
