/*
 * A popup menu with a row of tab titles on top, a thin indicator strip under it, and a
 * horizontally scrolling container whose two screens are four-column item grids. Swiping the
 * container to a screen calls back setTitleSelect, which highlights the matching title through the
 * title adapter and shows only that screen's indicator bar. Item adapters come from the array
 * given to setMenuAdapter, and showOutside swaps both grids between the pair at indices 0 and 1
 * and the pair at 2 and 3. Indices 0 and 1 line up across screens, indicator bars and adapters.
 */
package com.calvafen.mid.launcher.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.menu.ScrollLayout.OnScrollToScreenListener;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;

public class TabMenu extends PopupWindow {
	
	private Context mContext;
	
	private LinearLayout mLayout;
	
	/**
	 * menuTitle
	 */
	private GridView menuTitle;
	
	/**
	 * GridView Container
	 */
	private ScrollLayout viewContainer;
	
	/**
	 * menuGroupsCommon
	 */
	private GridView menuGroupsComm;
	
	/**
	 * menuGroupsRui
	 */
	private GridView menuGroupsRui;

	
	/**
	 * listener
	 */
	private OnScrollToScreenListener scrollListener;
	private MenuTitleAdapter titleAdapter;
	
	/**
	 * the indication under menuTitle
	 */
	private LinearLayout indicationContainer;
	
	/**
	 * indicationItem
	 */
	private ArrayList<View> indicationItem = new ArrayList<View>(3);

	/**
	 * GridView's ItemHeight
	 */
	private static final int MENU_ITEM_HEIGHT = 70;
	
	/**
	 * Pixel height of one grid row, set once in the constructor; the title row takes 40% of it and
	 * the scroll area two rows.
	 */
	private int menuItemHeight=0;
	
	/**
	 * MenuItemAdapter
	 */
	private MenuItemAdapter menuItemAdapterArray[] = new MenuItemAdapter[4];
	
	/**
	 * menuTitleClick receives clicks on titles, menuItemClick those on either grid, and
	 * titleAdapter's count sets the number of title columns.
	 */
	public TabMenu(Context context, OnItemClickListener menuTitleClick, OnItemClickListener menuItemClick, MenuTitleAdapter titleAdapter) {
		super(context);
		this.mContext = context;

		// Converts 70 density-independent units to pixels. At density 1.5 this gives 105 px, so
		// the title row is 42 px, the grid area 210 px and the popup, with the 2 px strip, 254 px.
		menuItemHeight = (int) (MENU_ITEM_HEIGHT * UtiliesDimension.getInstance(context).getDensity());
		
		mLayout = new LinearLayout(mContext);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		
		menuTitle = new GridView(mContext);
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (menuItemHeight * 0.4));
		menuTitle.setLayoutParams(titleLp);
		menuTitle.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// One column per title, so all titles sit side by side in a single row.
		menuTitle.setNumColumns(titleAdapter.getCount());
		menuTitle.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		menuTitle.setVerticalSpacing(1);
		menuTitle.setHorizontalSpacing(1);
		menuTitle.setGravity(Gravity.CENTER);
		menuTitle.setOnItemClickListener(menuTitleClick);
		menuTitle.setAdapter(titleAdapter);
		this.titleAdapter = titleAdapter;
		
		
		// Screen 0 is menuGroupsComm and screen 1 is menuGroupsRui, by the order they are added
		// below.
		viewContainer = new ScrollLayout(mContext);
		LinearLayout.LayoutParams scrollLayoutLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, menuItemHeight * 2);
		viewContainer.setLayoutParams(scrollLayoutLp);
		menuGroupsComm = new GridView(mContext);
		LinearLayout.LayoutParams comLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		menuGroupsComm.setLayoutParams(comLp);
		menuGroupsComm.setSelector(new ColorDrawable(Color.TRANSPARENT));
		menuGroupsComm.setNumColumns(4);
		menuGroupsComm.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		menuGroupsComm.setHorizontalSpacing(10);
		menuGroupsComm.setGravity(Gravity.CENTER);
		menuGroupsComm.setOnItemClickListener(menuItemClick);
		viewContainer.addView(menuGroupsComm);
		menuGroupsRui = new GridView(mContext);
		LinearLayout.LayoutParams ruiLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		menuGroupsRui.setLayoutParams(ruiLp);
		menuGroupsRui.setSelector(new ColorDrawable(Color.TRANSPARENT));
		menuGroupsRui.setNumColumns(4);
		menuGroupsRui.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		menuGroupsRui.setHorizontalSpacing(10);
		menuGroupsRui.setGravity(Gravity.CENTER);
		menuGroupsRui.setOnItemClickListener(menuItemClick);
		viewContainer.addView(menuGroupsRui);
		
		// Keeps the highlighted title and indicator bar in step when the user swipes between
		// screens.
		scrollListener = new OnScrollToScreenListener() {
			
			@Override
			public void doAction(int whichScreen) {
				TabMenu.this.setTitleSelect(whichScreen);
			}
		};
		viewContainer.setOnScrollToScreen(scrollListener);
		viewContainer.setDefaultScreen(0);
	
		
		// Weight 1.0 on both bars splits the strip into two equal halves; both bars share this one
		// params object.
		LinearLayout.LayoutParams indicationItemLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 2, 1.0f);

		View indicationComm = new View(mContext);
		indicationComm.setBackgroundColor(0xFF56B208);
		View indicationRui = new View(mContext);
		indicationRui.setBackgroundColor(0xFF56B208);
		indicationItem.add(indicationComm);
		indicationItem.add(indicationRui);
		indicationContainer = new LinearLayout(mContext);
		indicationContainer.setHorizontalGravity(Gravity.NO_GRAVITY);
		LinearLayout.LayoutParams indicationContainerLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 2);
		indicationContainer.setLayoutParams(indicationContainerLp);
		indicationContainer.setBackgroundResource(R.drawable.indicator_bottom_back);
		indicationContainer.addView(indicationComm, indicationItemLp);
		indicationContainer.addView(indicationRui, indicationItemLp);
		
		// The order of addition gives the vertical order: titles, indicator strip, then grids.
		mLayout.addView(menuTitle);
		mLayout.addView(indicationContainer);
		mLayout.addView(viewContainer);
		mLayout.setBackgroundResource(R.drawable.rui_dialog_top);
		setContentView(mLayout);

		setWidth(LayoutParams.FILL_PARENT);
		// The title row, the 2-pixel indicator strip and the grid area.
		setHeight((int) (menuItemHeight * 0.4) + 2 + menuItemHeight * 2);

		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setAnimationStyle(R.style.PopupAnimation);
		setFocusable(true);
	}

	/**
	 * An index above 1 still reaches the adapter but hides both bars, since showIndication shows
	 * only an exact match.
	 */
	public void setTitleSelect(int index) {
		menuTitle.setSelection(index);
		titleAdapter.SetFocus(index);
		
		showIndication(index);
	}
	
	/**
	 * Hidden bars use INVISIBLE rather than GONE, so each keeps its half of the strip and the
	 * visible bar stays under its own title.
	 */
	public void showIndication(int index) {
		for (int i = 0; i < indicationItem.size(); i++) {
			if (i == index) {
				indicationItem.get(i).setVisibility(View.VISIBLE);
			} else {
				indicationItem.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Needs at least two entries; showOutside(false) later reads indices 2 and 3 from the same
	 * array.
	 */
	public void setMenuAdapter(MenuItemAdapter[] menuItemAdapterArr) {
		this.menuGroupsComm.setAdapter(menuItemAdapterArr[0]);
		this.menuGroupsRui.setAdapter(menuItemAdapterArr[1]);
		this.menuItemAdapterArray = menuItemAdapterArr;
	}

	public void snapToScreen(int indext) {
		viewContainer.snapToScreen(indext);
	}
	
	/**
	 * true restores adapters 0 and 1, false switches to 2 and 3; both grids change together.
	 */
	public void showOutside(boolean visiable) {
		if (visiable) {
			menuGroupsComm.setAdapter(menuItemAdapterArray[0]);
			menuGroupsRui.setAdapter(menuItemAdapterArray[1]);
		}
		else {
			menuGroupsComm.setAdapter(menuItemAdapterArray[2]);
			menuGroupsRui.setAdapter(menuItemAdapterArray[3]);
		}
	}
	
	@Override
	public void dismiss() {
		getContentView().invalidate();
		super.dismiss();
	}
}
