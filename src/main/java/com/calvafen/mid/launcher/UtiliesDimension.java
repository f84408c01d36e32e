/*
 * Computes and holds the pixel sizes a launcher uses for its outer home grid and its inner app
 * grid: cell sizes, paddings, cell counts, icon, dock, navigation, indicator and weather sizes.
 * One shared instance is built by getInstance; its constructor runs loadData, which reads display
 * metrics and dimension resources, then computeItem, which reads cell counts and derives every
 * item size from the cell sizes. Cell counts come from integer resources, from a fallback that
 * fits cells into the window, or from counts saved in a backup preferences file when a per-grid
 * change tag is set. The setters and tag methods write to that same file with commit, and
 * computeItem reads it back on the next rebuild.
 */
package com.calvafen.mid.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dorletec.mid.launcher.R;

public class UtiliesDimension {
	private int windowWidth;
	private int windowHeight;

	private float density;

	// 外层默认状态下控制
	private int cellWidth;
	private int cellHeight;

	private int shortAxisStartPadding;
	private int shortAxisEndPadding;
	private int longAxisStartPadding;
	private int longAxisEndPadding;

	private int shortAxisCells;
	private int longAxisCells;

	private int indicatorHeight;

	private int shortcutItemWidth;
	private int shortcutItemHeight;

	private int shortcutIconWidth;
	private int shortcutIconHeight;

	private int downLoadIconWidth;
	private int downLoadIconHeight;
	private int downLoadPaddintTop;

	private int dockHeight;

	private int dockItemWidth;
	private int dockItemHeight;

	private int dockIconWidth;
	private int dockIconHeight;

	// 应用层状态下控制
	private int appCellWidth;
	private int appCellHeight;

	private int appShortStartPadding;
	private int appShortEndPadding;
	private int appLongStartPadding;
	private int appLongEndPadding;

	private int appShortAxisCells;
	private int appLongAxisCells;

	private int appNavHeight;
	private int navItemHeight;
	private int navItemWidth;
	private int navIconWidth;
	private int navIconHeight;
	
	private int appGarpHeight;
	private int appIndicatorHeight;

	private int appItemWidth;
	private int appItemHeight;

	private int appIconWidth;
	private int appIconHeight;

	private int appdownLoadIconWidth;
	private int appdownLoadIconHeight;
	private int appdownLoadPaddintTop;
	
	private int weatherWidth;
	private int weatherHeight;
	
	private Context context;
	/**
	 * True only when the width is strictly less than the height, so a square display counts as
	 * landscape.
	 */
	private boolean isPortrait = false;

	private int updownEndPadding;
	private int updownStartPadding;
	private int appUpDownStartPadding;
	private int appUpDownEndPadding;
	/**
	 * Side margin in pixels; it is assigned only in the fallback branch of loadData and keeps its
	 * default of 0 when every dimension resource is found.
	 */
	private int padding;

	public static final String KEY_WORKSPACE_NUM = "workspacenum";
	public static final String KEY_FIRST_CREATE = "firstcreate"; // 第一次创建默认化显示标志
	public static final String KEY_DEFAULT_WORKSPACE = "defaultworkspace";

	public static final String KEY_LAUNCHER_ORIENTATION = "launcher_orientation";

	public static final String KEY_BACKUP_SHORT_CELLS = "shortCells";
	public static final String KEY_BACKUP_LONG_CELLS = "longCells";
	public static final String KEY_BACKUP_SCREEN_NUM = "backup_screen_num";

	//首次是否中文语言
	public static final String KEY_IS_CHINESE = "firstischinese";
	
	/**
	 * Instance constants that clamp the fallback cell counts.
	 */
	public final int MAX_SHORT_CELLS = 6;
	public final int MAX_LONG_CELLS = 10;

	/**
	 * Shared instance; it is replaced whenever getInstance is called with isRefresh set.
	 */
	private static UtiliesDimension utiliDime = null;

	/**
	 * Synchronized so two threads can't build separate instances; isRefresh discards the cached
	 * instance and recomputes all sizes from the current metrics and preferences.
	 */
	public static synchronized UtiliesDimension getInstance(Context context,
			boolean isRefresh) {
		if (utiliDime == null || isRefresh) {
			utiliDime = new UtiliesDimension(context);
		}
		return utiliDime;
	}

	public static UtiliesDimension getInstance(Context context) {
		return getInstance(context, false);
	}

	/**
	 * loadData must run before computeItem, because computeItem divides the window by the cell
	 * sizes and paddings that loadData sets.
	 */
	private UtiliesDimension(Context context) {
		this.context = context;
		loadData(context);
		computeItem();
	}

	/**
	 * Any dimension lookup that throws NotFoundException sends control to the catch block, which
	 * reassigns every cell size and padding from the smaller window side and the density.
	 */
	public void loadData(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		windowWidth = metrics.widthPixels;
		windowHeight = metrics.heightPixels;
		density = metrics.density;
		// The orientation is taken from the metrics at load time, so it stays fixed until the
		// instance is rebuilt.
		isPortrait = windowWidth < windowHeight;
		try {
			// Outer and app cells start from the same two dimensions; they differ only if
			// computeItem later resizes one grid.
			cellWidth = (int) context.getResources().getDimension(
					R.dimen.workspace_cell_width);
			appCellWidth = (int) context.getResources().getDimension(
					R.dimen.workspace_cell_width);
			cellHeight = (int) context.getResources().getDimension(
					R.dimen.workspace_cell_height);
			appCellHeight = (int) context.getResources().getDimension(
					R.dimen.workspace_cell_height);

			shortAxisStartPadding = (int) context.getResources().getDimension(
					R.dimen.short_start_padding);
			shortAxisEndPadding = (int) context.getResources().getDimension(
					R.dimen.short_end_padding);
			longAxisStartPadding = (int) context.getResources().getDimension(
					R.dimen.long_start_padding);
			longAxisEndPadding = (int) context.getResources().getDimension(
					R.dimen.long_end_padding);
			appShortStartPadding = (int) context.getResources().getDimension(
					R.dimen.appshort_start_padding);
			appShortEndPadding = (int) context.getResources().getDimension(
					R.dimen.appshort_end_padding);
			appLongStartPadding = (int) context.getResources().getDimension(
					R.dimen.applong_start_padding);
			appLongEndPadding = (int) context.getResources().getDimension(
					R.dimen.applong_end_padding);

		} catch (Resources.NotFoundException e) {
			// Brackets on the smaller side in pixels: up to 480, 481 to 549, 550 to 600, 601 to
			// 1400 and above 1400. The two largest brackets scale by density. For example, 720 at
			// density 2.0 gives a 150 by 170 cell.
			int miniWidth = Math.min(windowWidth, windowHeight);
			if (miniWidth <= 480) {
				cellWidth = 50;
				appCellWidth = 50;
				cellHeight = 60;
				appCellHeight = 60;
			} else if ((miniWidth < 550) && (miniWidth > 480)) {
				cellWidth = 65;
				appCellWidth = 65;
				cellHeight = 75;
				appCellHeight = 75;
			} else if (miniWidth >= 550 && miniWidth <= 600) {
				cellWidth = 80;
				appCellWidth = 80;
				cellHeight = 95;
				appCellHeight = 95;
			} else if (miniWidth > 600 && miniWidth <= 1400) {
				// Exact float comparison, so only densities of exactly 1.5 or 2.0 take the special
				// sizes; every other density uses the else branch.
				if (density == 1.5) {
					cellWidth = (int) (90 * density);
					appCellWidth = (int) (90 * density);
					cellHeight = (int) (100 * density);
					appCellHeight = (int) (100 * density);
				} else if (density == 2.0) {
					cellWidth = (int) (75 * density);
					appCellWidth = (int) (75 * density);
					cellHeight = (int) (85 * density);
					appCellHeight = (int) (85 * density);
				} else {
					cellWidth = (int) (density * 100);
					appCellWidth = (int) (density * 100);
					cellHeight = (int) (density * 110);
					appCellHeight = (int) (density * 110);
				}
			} else if (miniWidth > 1400) {
				if (density == 1.5) {
					cellWidth = (int) (120 * density);
					appCellWidth = (int) (120 * density);
					cellHeight = (int) (130 * density);
					appCellHeight = (int) (130 * density);
				} else if (density == 2.0) {
					cellWidth = (int) (100 * density);
					appCellWidth = (int) (100 * density);
					cellHeight = (int) (110 * density);
					appCellHeight = (int) (110 * density);
				} else {
					cellWidth = (int) (160 * density);
					appCellWidth = (int) (160 * density);
					cellHeight = (int) (190 * density);
					appCellHeight = (int) (190 * density);
				}
			}
			// Top and bottom margins derive from the cell height. For a 170-pixel cell they are 51
			// and 170.
			updownStartPadding = (int) (0.3f * cellHeight);
			updownEndPadding = (int) (1.0f * cellHeight);

			appUpDownStartPadding = (int) (0.4f * cellHeight);
			appUpDownEndPadding = (int) (0.9f * cellHeight);

			// With a 150-pixel cell, the side margin is 52 in portrait (52.5 truncated) and 75 in
			// landscape.
			padding = (int) (cellWidth * (isPortrait ? 0.35f : 0.5f));

			// In portrait the short axis runs horizontally and gets the side margin, while the
			// long axis runs vertically and gets the top and bottom margins; in landscape the
			// roles swap.
			shortAxisStartPadding = isPortrait ? padding : updownStartPadding;
			shortAxisEndPadding = isPortrait ? padding : updownEndPadding;
			longAxisStartPadding = isPortrait ? updownStartPadding : padding;
			longAxisEndPadding = isPortrait ? updownEndPadding : padding;

			appShortStartPadding = isPortrait ? padding : appUpDownStartPadding;
			appShortEndPadding = isPortrait ? padding : appUpDownEndPadding;
			appLongStartPadding = isPortrait ? appUpDownStartPadding : padding;
			appLongEndPadding = isPortrait ? appUpDownEndPadding : padding;

		}
	}

	/**
	 * Reads the change tags from the backup preferences, so the counts it picks depend on earlier
	 * calls to setChangeTag and the cell-count setters.
	 */
	public void computeItem() {
		SharedPreferences sPreference = getBackUpPreferences(context);
		// When the outer tag is unset, the grid uses the resource counts, or, if those are
		// missing, counts that fit the window.
		if (!getWorkspaceChangeTag(context)) {
			try {
				shortAxisCells = context.getResources().getInteger(
						R.integer.outside_short_cells);
				longAxisCells = context.getResources().getInteger(
						R.integer.outside_long_cells);
			} catch (Resources.NotFoundException e) {
				// Both axes use the same two quotients, and each takes the smaller one, so both
				// fallback counts come out equal. For a portrait window of 720 by 1280 with 150 by
				// 170 cells: (720-104)/150 = 4 and (1280-51-170)/170 = 6, so both counts are 4.
				int shortCellX = (windowWidth - padding - padding) / cellWidth;
				int shortCelly = (windowHeight - updownStartPadding - updownEndPadding)
						/ cellHeight;
				int longCellY = (windowHeight - updownStartPadding - updownEndPadding)
						/ cellHeight;
				int longCellX = (windowWidth - padding - padding) / cellWidth;
				shortAxisCells = shortCelly > shortCellX ? shortCellX
						: shortCelly;
				longAxisCells = longCellY > longCellX ? longCellX
						: longCellY;

				if (shortAxisCells > MAX_SHORT_CELLS) {
					shortAxisCells = MAX_SHORT_CELLS;
				}
				if (longAxisCells > MAX_SHORT_CELLS) {
					longAxisCells = MAX_SHORT_CELLS;
				}
				if (longAxisCells != shortAxisCells) {
					longAxisCells = shortAxisCells;
				}

			}
		} else {
			// Saved counts default to -1 when absent. -1 never exceeds the original layout, so the
			// cell sizes stay as loaded.
			shortAxisCells = sPreference.getInt(KEY_BACKUP_SHORT_CELLS, -1);
			longAxisCells = sPreference.getInt(KEY_BACKUP_LONG_CELLS, -1);
			int[] rowCol = getOriginalLayout(true);
			// Index 0 holds the long-axis count and index 1 the short-axis count. Only when a
			// saved count is larger than the default are the cells shrunk so that the larger count
			// fits along both window sides.
			if (longAxisCells > rowCol[0] || shortAxisCells > rowCol[1]) {
				int maxCells = longAxisCells >= shortAxisCells ? longAxisCells : shortAxisCells;
				if (isPortrait) {
					cellWidth = (windowWidth - shortAxisStartPadding - shortAxisEndPadding)
							/ maxCells;
					cellHeight = (windowHeight - longAxisStartPadding - longAxisEndPadding)
							/ maxCells;
				} else {
					
					cellWidth = (windowWidth - longAxisStartPadding - longAxisEndPadding)
							/ maxCells;
					cellHeight = (windowHeight - shortAxisStartPadding - shortAxisEndPadding)
							/ maxCells;
					// In landscape the cell is kept no wider than it is tall. For example, 200 by
					// 150 becomes 150 by 180, since 200 exceeds 1.2 times 150, while 160 by 150 is
					// swapped to 150 by 160.
					if (cellWidth > cellHeight) {
						if (cellWidth > cellHeight * 1.2f) {
							cellWidth = cellHeight;
							cellHeight = (int) (1.2f * cellWidth);
						} else {
							int cell = cellWidth;
							cellWidth = cellHeight;
							cellHeight = cell;
						}
					}
				}
			}
			
		}
		// The app grid follows the same scheme under its own tag and preference keys, with
		// different top and bottom margins and separate limits per axis.
		if (!getAppWorkspaceChangeTag(context)) {
			try {
				appShortAxisCells = context.getResources().getInteger(
						R.integer.inside_short_cells);
				appLongAxisCells = context.getResources().getInteger(
						R.integer.inside_long_cells);
			} catch (Resources.NotFoundException e) {

				int shortCellX = (windowWidth - padding - padding)
						/ appCellWidth;
				int shortCelly = (windowHeight - appUpDownStartPadding - appUpDownEndPadding)
						/ appCellHeight;
				int longCellY = (windowHeight - appUpDownStartPadding - appUpDownEndPadding)
						/ appCellHeight;
				int longCellX = (windowWidth - padding - padding)
						/ appCellWidth;

				// Unlike the outer grid, each axis keeps its own quotient. In portrait at 720 by
				// 1280 with 170-pixel cells, the margins are 68 and 153, which gives 4 short and
				// (1280-221)/170 = 6 long.
				appShortAxisCells = isPortrait ? shortCellX : shortCelly;
				appLongAxisCells = isPortrait ? longCellY : longCellX;
				if (appShortAxisCells > MAX_SHORT_CELLS) {
					appShortAxisCells = MAX_SHORT_CELLS;
				}
				if (appLongAxisCells > MAX_LONG_CELLS) {
					appLongAxisCells = MAX_LONG_CELLS;
				}
			}
		} else {
			appShortAxisCells = sPreference.getInt(
					"appShortCells", -1);
			appLongAxisCells = sPreference.getInt(
					"appLongCells", -1);
			int[] rowCol = getOriginalLayout(false);
			if (appLongAxisCells > rowCol[0] || appShortAxisCells > rowCol[1]) {
				int maxCells = appLongAxisCells >= appShortAxisCells ? appLongAxisCells
						: appShortAxisCells;
				if (isPortrait) {
					appCellWidth = (windowWidth - appShortStartPadding - appShortEndPadding)
							/ maxCells;
					appCellHeight = (windowHeight - appLongStartPadding - appLongEndPadding)
							/ maxCells;
				} else {
					appCellWidth = (windowWidth - appLongStartPadding - appLongEndPadding)
							/ maxCells;
					appCellHeight = (windowHeight - appShortStartPadding - appShortEndPadding)
							/ maxCells;
					if (appCellWidth > appCellHeight) {
						if (appCellWidth > appCellHeight * 1.2f) {
							appCellWidth = appCellHeight;
							appCellHeight = (int) (1.2f * appCellWidth);
						} else {
							int cell = appCellWidth;
							appCellWidth = appCellHeight;
							appCellHeight = cell;
						}
					}
				}
			}
			
		}

		// Every size from here on derives from the final cell sizes, so any change to the cell
		// sizes above reaches the shortcut, dock, app and weather sizes.
		shortcutItemWidth = cellWidth;
		shortcutItemHeight = cellHeight;
		// Icons are square at 70% of the item width. The download badge takes 35% of the width and
		// 25% of the height, and its top offset is 22% of the badge height.
		shortcutIconWidth = (int) (0.7f * shortcutItemWidth);
		shortcutIconHeight = shortcutIconWidth;
		downLoadIconWidth = (int) (0.35f * shortcutItemWidth);
		downLoadIconHeight = (int) (0.25f * shortcutItemHeight);
		downLoadPaddintTop = (int) (0.22f * downLoadIconHeight);
		// The page indicator occupies the start margin of whichever axis runs vertically.
		indicatorHeight = isPortrait ? longAxisStartPadding
				: shortAxisStartPadding;

		dockItemWidth = cellWidth;
		dockItemHeight = cellHeight;
		// keep five dock items within the window width
		if((dockItemWidth*5)>windowWidth) {
			// For example, a 720-pixel window with 150-pixel cells needs 750, so dock items become
			// 144 wide and (int)172.8 = 172 tall.
			dockItemWidth = windowWidth/5;
			dockItemHeight = (int) (dockItemWidth *1.2);
		}
		dockIconWidth = shortcutIconWidth;
		dockIconHeight = shortcutIconHeight;

		// The dock occupies the end margin of the vertical axis.
		dockHeight = isPortrait ? longAxisEndPadding : shortAxisEndPadding;

		appItemWidth = appCellWidth;
		appItemHeight = appCellHeight;
		appIconWidth = (int) (0.7f * appItemWidth);
		appIconHeight = appIconWidth;
		appdownLoadIconWidth = (int) (0.35f * appItemWidth);
		appdownLoadIconHeight = (int) (0.25f * appItemHeight);
		appdownLoadPaddintTop = (int) (0.22f * appdownLoadIconHeight);
		// The app indicator and app navigation bar take 75% of the start and end margins on the
		// vertical axis. The navigation item is a square of that height, and its icon fills 80% of
		// it.
		appIndicatorHeight = isPortrait?(int)(0.75f * appLongStartPadding):(int)(0.75f * appShortStartPadding);
		appNavHeight = isPortrait?(int)(0.75f * appLongEndPadding):(int)(0.75f * appShortEndPadding);

		navItemHeight = appNavHeight;
		navItemWidth = appNavHeight;
		navIconWidth = (int) (0.8f * navItemWidth);
		navIconHeight = navIconWidth;

		// This changes the cellWidth field itself, so getCellWidth returns the clamped value after
		// computeItem has run.
		if (cellWidth > cellHeight) {
			int width = cellWidth;
			cellWidth = cellHeight;
		}
		// With 150 by 170 cells the weather area is (int)540.0 = 540 by (int)238.0 = 238.
		weatherWidth = (int) (3.6 * cellWidth);
		weatherHeight = (int) (1.4 * cellHeight);

	}

	public Context getContext() {
		return context;
	}

	public int getWindowWidth() {
		return windowWidth;
	}

	public int getWindowHeight() {
		return windowHeight;
	}

	public float getDensity() {
		return density;
	}

	public int getShortAxisStartPadding() {
		return shortAxisStartPadding;
	}

	public int getShortAxisEndPadding() {
		return shortAxisEndPadding;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public int getLongAxisStartPadding() {
		return longAxisStartPadding;
	}

	public int getLongAxisEndPadding() {
		return longAxisEndPadding;
	}

	public int getShortAxisCells() {
		return shortAxisCells;
	}

	public int getLongAxisCells() {
		return longAxisCells;
	}

	public int getIndicatorHeight() {
		return indicatorHeight;
	}

	public int getDockHeight() {
		return dockHeight;
	}

	public int getShortcutItemWidth() {
		return shortcutItemWidth;
	}

	public int getShortcutItemHeight() {
		return shortcutItemHeight;
	}

	public int getShortcutIconWidth() {
		return shortcutIconWidth;
	}

	public int getShortcutIconHeight() {
		return shortcutIconHeight;
	}

	public int getDownLoadIconWidth() {
		return downLoadIconWidth;
	}

	public int getDownLoadIconHeight() {
		return downLoadIconHeight;
	}

	public int getDownLoadPaddintTop() {
		return downLoadPaddintTop;
	}

	public int getDockItemHeight() {
		return dockItemHeight;
	}

	public int getDockItemWidth() {
		return dockItemWidth;
	}

	public int getDockIconHeight() {
		return dockIconHeight;
	}

	public int getDockIconWidth() {
		return dockIconWidth;
	}

	public int getAppShortStartPadding() {
		return appShortStartPadding;
	}

	public int getAppShortEndPadding() {
		return appShortEndPadding;
	}

	public int getAppCellWidth() {
		return appCellWidth;
	}

	public int getAppCellHeight() {
		return appCellHeight;
	}

	public int getAppLongStartPadding() {
		return appLongStartPadding;
	}

	public int getAppLongEndPadding() {
		return appLongEndPadding;
	}

	public int getAppShortAxisCells() {
		return appShortAxisCells;
	}

	public int getAppLongAxisCells() {
		return appLongAxisCells;
	}

	public int getAppGarpHeight() {
		return appGarpHeight;
	}

	public int getAppIndicatorHeight() {
		return appIndicatorHeight;
	}

	public int getAppNavHeight() {
		return appNavHeight;
	}

	public int getNavItemHeight() {
		return navItemHeight;
	}

	public int getNavItemWidth() {
		return navItemWidth;
	}

	public int getNavIconWidth() {
		return navIconWidth;
	}

	public int getNavIconHeight() {
		return navIconHeight;
	}

	public int getAppItemWidth() {
		return appItemWidth;
	}

	public int getAppItemHeight() {
		return appItemHeight;
	}

	public int getAppIconWidth() {
		return appIconWidth;
	}

	public int getAppIconHeight() {
		return appIconHeight;
	}

	public int getAppdownLoadIconWidth() {
		return appdownLoadIconWidth;
	}

	public int getAppdownLoadIconHeight() {
		return appdownLoadIconHeight;
	}

	public int getAppdownLoadPaddintTop() {
		return appdownLoadPaddintTop;
	}

	public int getWeatherWidth() {
		return weatherWidth;
	}

	public int getWeatherHeight() {
		return weatherHeight;
	}

	public boolean isPortrait() {
		return isPortrait;
	}

	/**
	 * Returns the short-axis start padding.
	 */
	public int getContentPadding() {
		return shortAxisStartPadding;
	}

	/**
	 * Lazily opened shared preference files, cached statically for the life of the process; the
	 * first caller's context opens each file.
	 */
	private static SharedPreferences sPreferences = null;
	private static SharedPreferences sBackUpPreferences = null;
	private static String preWorkspace = "workspace_Name";
	private static String backUpWorkspace = "backUp_WorkSpace_Name";

	public static synchronized SharedPreferences getsPreferences(Context context) {
		if (sPreferences == null) {
			sPreferences = context.getSharedPreferences(preWorkspace,
					Context.MODE_PRIVATE);
		}
		return sPreferences;
	}

	public static synchronized SharedPreferences getBackUpPreferences(
			Context context) {
		if (sBackUpPreferences == null) {
			sBackUpPreferences = context.getSharedPreferences(backUpWorkspace,
					Context.MODE_PRIVATE);
		}
		return sBackUpPreferences;
	}

	/**
	 * Recomputes the default grid counts using local variables that shadow the fields, so the
	 * instance's sizes are left unchanged. It returns {long, short}. The fallback mirrors loadData
	 * and computeItem: the outer grid takes the smaller quotient for both axes and clamps both to
	 * MAX_SHORT_CELLS, while the app grid keeps the per-axis quotients and clamps the long axis to
	 * MAX_LONG_CELLS.
	 */
	public int[] getOriginalLayout(boolean isOutSide) {
		int[] rowCol = new int[2];
		if (isOutSide) {
			try {
				rowCol[1] = context.getResources().getInteger(
						R.integer.outside_short_cells);
				rowCol[0] = context.getResources().getInteger(
						R.integer.outside_long_cells);
			} catch (Resources.NotFoundException e) {
				int miniWidth = Math.min(windowWidth, windowHeight);
				int cellWidth = 0;
				int cellHeight = 0;
				if (miniWidth <= 480) {
					cellWidth = 50;
					cellHeight = 60;
				} else if ((miniWidth < 550)) {
					cellWidth = 65;
					cellHeight = 75;
				} else if (miniWidth >= 550 && miniWidth <= 600) {
					cellWidth = 80;
					cellHeight = 95;
				} else if (miniWidth > 600 && miniWidth <= 1400) {
					if (density == 1.5) {
						cellWidth = (int) (90 * density);
						cellHeight = (int) (100 * density);
					} else if (density == 2.0) {
						cellWidth = (int) (75 * density);
						cellHeight = (int) (85 * density);
					} else {
						cellWidth = (int) (100 * density);
						cellHeight = (int) (110 * density);
					}
				} else if (miniWidth > 1400) {
					if (density == 1.5) {
						cellWidth = (int) (120 * density);
						cellHeight = (int) (130 * density);
					} else if (density == 2.0) {
						cellWidth = (int) (100 * density);
						cellHeight = (int) (110 * density);
					} else {
						cellWidth = (int) (160 * density);
						cellHeight = (int) (190 * density);
					}
				}
				int paddingEdge1 = (int) (0.3f * cellHeight);
				int paddingEdge2 = (int) (1.0f * cellHeight);
				int padding = (int) (cellWidth * (isPortrait ? 0.35f : 0.5f));
				int shortCellX = (windowWidth - padding - padding) / cellWidth;
				int shortCelly = (windowHeight - paddingEdge1 - paddingEdge2)
						/ cellHeight;
				int longCellY = (windowHeight - paddingEdge1 - paddingEdge2)
						/ cellHeight;
				int longCellX = (windowWidth - padding - padding) / cellWidth;
				rowCol[0] = longCellY > longCellX ? longCellX : longCellY;
				rowCol[1] = shortCelly > shortCellX ? shortCellX
						: shortCelly;

				if (rowCol[1] > MAX_SHORT_CELLS) {
					rowCol[1] = MAX_SHORT_CELLS;
				}
				if (rowCol[0] > MAX_SHORT_CELLS) {
					rowCol[0] = MAX_SHORT_CELLS;
				}
			}
		} else {
			try {
				rowCol[1] = context.getResources().getInteger(
						R.integer.inside_short_cells);
				rowCol[0] = context.getResources().getInteger(
						R.integer.inside_long_cells);
			} catch (Resources.NotFoundException e) {
				int miniWidth = Math.min(windowWidth, windowHeight);
				int cellWidth = 0;
				int cellHeight = 0;
				if (miniWidth <= 480) {
					cellWidth = 50;
					cellHeight = 60;
				} else if ((miniWidth < 550)) {
					cellWidth = 65;
					cellHeight = 75;
				} else if (miniWidth >= 550 && miniWidth <= 600) {
					cellWidth = 80;
					cellHeight = 95;
				} else if (miniWidth > 600 && miniWidth <= 1400) {
					if (density == 1.5) {
						cellWidth = (int) (90 * density);
						cellHeight = (int) (100 * density);
					} else if (density == 2.0) {
						cellWidth = (int) (75 * density);
						cellHeight = (int) (85 * density);
					} else {
						cellWidth = (int) (100 * density);
						cellHeight = (int) (110 * density);
					}
				} else if (miniWidth > 1400) {
					if (density == 1.5) {
						cellWidth = (int) (120 * density);
						cellHeight = (int) (130 * density);
					} else if (density == 2.0) {
						cellWidth = (int) (100 * density);
						cellHeight = (int) (110 * density);
					} else {
						cellWidth = (int) (160 * density);
						cellHeight = (int) (190 * density);
					}
				}
				// These use the app grid's top and bottom margin ratios (0.4 and 0.9 of the cell
				// height) rather than the outer grid's 0.3 and 1.0.
				int paddingEdge1 = (int) (0.4f * cellHeight);
				int paddingEdge2 = (int) (0.9f * cellHeight);
				int padding = (int) (cellWidth * (isPortrait ? 0.35f : 0.5f));
				int shortCellX = (windowWidth - padding - padding) / cellWidth;
				int shortCelly = (windowHeight - paddingEdge1 - paddingEdge2)
						/ cellHeight;
				int longCellY = (windowHeight - paddingEdge1 - paddingEdge2)
						/ cellHeight;
				int longCellX = (windowWidth - padding - padding) / cellWidth;

				rowCol[1] = isPortrait ? shortCellX : shortCelly;
				rowCol[0] = isPortrait ? longCellY : longCellX;

				if (rowCol[1] > MAX_SHORT_CELLS) {
					rowCol[1] = MAX_SHORT_CELLS;
				}
				if (rowCol[0] > MAX_LONG_CELLS) {
					rowCol[0] = MAX_LONG_CELLS;
				}
			}
		}
		return rowCol;
	}

	/**
	 * True only when both counts equal the defaults that getOriginalLayout computes for the chosen
	 * grid.
	 */
	public boolean isOrigalLayout(boolean isOutSide, int longCell, int shortCell) {
		int[] rowCol = getOriginalLayout(isOutSide);
		return rowCol[0] == longCell && rowCol[1] == shortCell;
	}

	/**
	 * Stores the flag in the backup file with a synchronous commit. getShowWhichHome reads it back
	 * and defaults to false.
	 */
	public void setWhichHomeFlag(Context context, boolean isAllapps) {
		SharedPreferences sPreferences = getBackUpPreferences(context);
		String KEY_WHICH_HOME = "Which_Home_key";
		sPreferences.edit().putBoolean(KEY_WHICH_HOME, isAllapps).commit();
	}

	public boolean getShowWhichHome(Context context) {
		SharedPreferences sPreferences = getBackUpPreferences(context);
		String KEY_WHICH_HOME = "Which_Home_key";
		return sPreferences.getBoolean(KEY_WHICH_HOME, false);
	}

	/**
	 * Converts the title dimension from pixels back to a density-independent value. When the
	 * current long-axis count exceeds the default, it is cut by 10% and truncated to a whole
	 * number; for example, 28 px at density 2.0 gives 14, then 12.6, then 12.
	 */
	public float getTextTitleSize(boolean isOutSide) {
		int axis = isOutSide ? getLongAxisCells() : getAppLongAxisCells();
		int[] rowCol = getOriginalLayout(isOutSide);
		float textsize = context.getResources().getDimension(
				R.dimen.app_title_size)
				/ getDensity();
		if (axis > rowCol[0]) {
			textsize = (int) (textsize * 0.9f);
		}
		Log.v("MidTag", "textSize=" + textsize);
		return textsize;
	}

	/**
	 * Each setter updates the field and commits the count to the backup file, but the cell sizes
	 * are not recomputed. computeItem reads the saved count only when the matching change tag is
	 * set and the instance is rebuilt.
	 */
	public void setShortAxisCells(int shortCells) {
		this.shortAxisCells = shortCells;
		getBackUpPreferences(context).edit().putInt(KEY_BACKUP_SHORT_CELLS, shortAxisCells)
				.commit();
	}

	public void setLongAxisCells(int longCells) {
		this.longAxisCells = longCells;
		getBackUpPreferences(context).edit().putInt(KEY_BACKUP_LONG_CELLS, longAxisCells)
				.commit();
	}
	
	public void setAppShortAxisCells(int shortCells) {
		this.appShortAxisCells = shortCells;
		getBackUpPreferences(context).edit().putInt("appShortCells", appShortAxisCells)
				.commit();
	}

	public void setAppLongAxisCells(int longCells) {
		this.appLongAxisCells = longCells;
		getBackUpPreferences(context).edit().putInt("appLongCells", appLongAxisCells)
				.commit();
	}
	
	
	/**
	 * Chooses between the outer and app tag keys. A true tag makes the next computeItem use the
	 * saved counts instead of the defaults.
	 */
	public void setChangeTag(Context context, boolean isOutSide, boolean isChange) {
		if (isOutSide) {
			setWorkspaceChangeTag(context, isChange);
		} else {
			setAppWorkspaceChangeTag(context, isChange);
		}
	}

	private void setWorkspaceChangeTag(Context context, boolean isChange) {
		getBackUpPreferences(context).edit().putBoolean("workspace_change_tag", isChange)
				.commit();
	}

	private void setAppWorkspaceChangeTag(Context context, boolean isChange) {
		getBackUpPreferences(context).edit().putBoolean("appWorkspace_change_tag", isChange)
				.commit();
	}

	/**
	 * Both tags default to false when never written.
	 */
	public boolean getChangeTag(Context context, boolean isOutSide) {
		boolean isChange = false;
		if (isOutSide) {
			isChange = getWorkspaceChangeTag(context);
		} else {
			isChange = getAppWorkspaceChangeTag(context);
		}
		return isChange;
	}
	public boolean getWorkspaceChangeTag(Context context) {
		return getBackUpPreferences(context).getBoolean(
				"workspace_change_tag", false);
	}

	public boolean getAppWorkspaceChangeTag(Context context) {
		return getBackUpPreferences(context).getBoolean(
				"appWorkspace_change_tag", false);
	}

}
