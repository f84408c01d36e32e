package com.calvafen.mid.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvafen.launcher.common.NotiManager;
import com.calvafen.launcher.common.download.DownloadInfo;
import com.calvafen.launcher.common.download.DownloadManager;
import com.calvafen.launcher.common.download.DownloadReceiver;
import com.calvafen.launcher.common.download.DownloadService;
import com.calvafen.launcher.common.utils.RUtilities;
import com.calvafen.mid.launcher.assign.BackupAndRestoreTools;
import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.calvafen.mid.launcher.downloadapps.DownLoadAppsInfo;
import com.calvafen.mid.launcher.downloadapps.IManagerApps;
import com.calvafen.mid.launcher.downloadapps.ManagerAppsImpl;
import com.calvafen.mid.launcher.downloadapps.SessionApps;
import com.calvafen.mid.launcher.iphone.folder.FolderAnimationListener;
import com.calvafen.mid.launcher.iphone.folder.GridViewHelp;
import com.calvafen.mid.launcher.iphone.folder.ParameterHandler;
import com.calvafen.mid.launcher.iphone.folder.RuiFolder;
import com.calvafen.mid.launcher.iphone.folder.RuiFolderAnimationObserver;
import com.calvafen.mid.launcher.iphone.icon.AppIcon;
import com.calvafen.mid.launcher.layoutdesktop.AppsToFoldersReceiverHandler;
import com.calvafen.mid.launcher.layoutdesktop.LayoutDesktopUtil;
import com.calvafen.mid.launcher.menu.MenuManager;
import com.calvafen.mid.launcher.setting.RuiSettingListener;
import com.calvafen.mid.launcher.standard.Alarms;
import com.calvafen.mid.launcher.standard.AllApps2D;
import com.calvafen.mid.launcher.standard.AllAppsView;
import com.calvafen.mid.launcher.theme.ThemeXmlParse;
import com.calvafen.mid.launcher.thumbnail.ScreenEditManager;
import com.calvafen.mid.launcher.thumbnail.ThumbParentGroup;
import com.calvafen.mid.launcher.widget.recentapps.RecentAppsShortcut;
import com.calvafen.mid.launcher.widget.recenttask.RecentTaskShortcut;
import com.calvafen.mid.launcher.widget.search.SearchWidgetView;
import com.calvafen.mid.launcher.widget.switcher.SwitcherHelper;
import com.calvafen.mid.launcher.widget.switcher.SwitcherView;
import com.calvafen.mid.launcher.widget.taskcleaner.CleanerShortcut;
import com.calvafen.mid.launcher.widget.weather.AlarmReceiver;
import com.calvafen.mid.launcher.widget.weather.WeatherView;
import com.umeng.analytics.MobclickAgent;
import com.dorletec.mid.launcher.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default launcher application.
 */
public final class Launcher extends Activity implements View.OnClickListener,
		View.OnLongClickListener, LauncherModel.Callbacks, AllAppsView.Watcher {
	/**
	 * Index of the home screen on first run and the starting value of sScreen; with SCREEN_COUNT
	 * at 5, index 2 is the middle of screens 0 to 4.
	 */
	static final int DEFAULT_SCREEN = 2;
	/**
	 * Grid size for the current orientation, written by setWallpaperDimension: in portrait X takes
	 * the short-axis cell count and Y the long-axis count, and in landscape they swap.
	 */
	public static int NUMBER_CELLS_X;
	public static int NUMBER_CELLS_Y;

	/**
	 * Screen count used on first run and as the fallback for the backup preferences and
	 * restoreLauncher; getCurrentWorkspaceScreen returns SCREEN_COUNT / 2 = 2 when there is no
	 * workspace yet.
	 */
	static final int SCREEN_COUNT = 5;
	/** Type: int */
	private static int sScreen = DEFAULT_SCREEN;

	private static final String PREFERENCES = "launcher.preferences";
	static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

	public static final int CHANGE_NAME = 0;

	// Type: int
	private static final String RUNTIME_STATE_CURRENT_SCREEN = "launcher.current_screen";
	// Type: boolean
	private static final String RUNTIME_STATE_ALL_APPS_VISIBLE = "launcher.all_apps_folder";
	private static final String RUNTIME_STATE_USER_FOLDERS = "launcher.user_folder";
	// Type: int
	private static final String RUNTIME_STATE_PENDING_ADD_SCREEN = "launcher.add_screen";
	// Type: int
	private static final String RUNTIME_STATE_PENDING_ADD_CELL_X = "launcher.add_cellX";
	// Type: int
	private static final String RUNTIME_STATE_PENDING_ADD_CELL_Y = "launcher.add_cellY";
	// Type: int
	private static final String RUNTIME_STATE_PENDING_ADD_SPAN_X = "launcher.add_spanX";
	// Type: int
	private static final String RUNTIME_STATE_PENDING_ADD_SPAN_Y = "launcher.add_spanY";
	// Type: int
	private static final String RUNTIME_STATE_PENDING_ADD_COUNT_X = "launcher.add_countX";
	// Type: int
	private static final String RUNTIME_STATE_PENDING_ADD_COUNT_Y = "launcher.add_countY";
	// Type: boolean[]
	private static final String RUNTIME_STATE_PENDING_ADD_OCCUPIED_CELLS = "launcher.add_occupied_cells";
	// Type: boolean
	private static final String RUNTIME_STATE_PENDING_FOLDER_RENAME = "launcher.rename_folder";
	// Type: long
	private static final String RUNTIME_STATE_PENDING_FOLDER_RENAME_ID = "launcher.rename_folder_id";
	/**
	 * Managed dialog ids for showDialog/onCreateDialog: DIALOG_CREATE_SHORTCUT is the "add to home
	 * screen" list, and DIALOG_FORRUI lists the six built-in widgets.
	 */
	private static final int DIALOG_CREATE_SHORTCUT = 1;
	private static final int DIALOG_FORRUI = 2;
	/**
	 * On pre-ICS devices the suggested wallpaper is at least this many short display sides wide;
	 * see setWallpaperDimension.
	 */
	private static final int WALLPAPER_SCREENS_SPAN = 2;
	public boolean desktopSwitcher = false;
	/**
	 * Request codes passed to startActivityForResult and dispatched in onActivityResult. Any code
	 * of 0 or more marks mWaitingForResult. REQUEST_FOLDER_DISPLAY is only acted on when
	 * cancelled, where it re-enables folder opening.
	 */
	private static final int REQUEST_CREATE_SHORTCUT = 1;
	private static final int REQUEST_FOLDER_DISPLAY = 0;
	private static final int REQUEST_CREATE_LIVE_FOLDER = 4;
	private static final int REQUEST_CREATE_APPWIDGET = 5;
	private static final int REQUEST_PICK_APPLICATION = 6;
	private static final int REQUEST_PICK_SHORTCUT = 7;
	private static final int REQUEST_PICK_LIVE_FOLDER = 8;
	private static final int REQUEST_PICK_APPWIDGET = 9;
	private static final int REQUEST_PICK_WALLPAPER = 10;

	static final boolean PROFILE_STARTUP = false;
	static final boolean DEBUG_RESTORE = false;
	static final boolean DEBUG_USER_INTERFACE = false;

	/**
	 * Host id that LauncherAppWidgetHost registers with the widget service; widget ids are
	 * allocated and deleted through mAppWidgetHost under this host.
	 */
	static final int APPWIDGET_HOST_ID = 1024;
	static final boolean LOGD = false;
	static final boolean DEBUG = false;
	static final String TAG = "Launcher";
	static final String TAG_CAPACITY = "MidTag";
	static final boolean DEBUG_CAPACITY = false;
	static final boolean DEBUG_WIDGETS = false;

	/**
	 * Obtained from LauncherApplication.setLauncher, which also registers this activity as the
	 * model's callback target for the bind methods below.
	 */
	public LauncherModel mModel;

	public DragLayer mDragLayer;
	public Workspace mWorkspace;
	private DesktopIndicator mDesktopIndicator;
	private DeleteZone mDeleteZone;
	private InformationZone mInfoZone;
	private View mHandleViewParent;
	private GestureFunctionSupporter mGestureFunctionSupporter;
	ProgressDialog progressDialog;
	private LocaleChangeSupporter localeChangeSurporter;
	private AppsToFoldersReceiverHandler mAppsToFoldersReceiverHandler;
	RHandleView mHandleView;

	private View bottomCluster;
	private AllApps2D mAllAppsView;

	private RuiDeleteAppZone mRuiDeleteAppZone;

	LayoutInflater mInflater;
	private LauncherAppWidgetHost mAppWidgetHost;
	private AppWidgetManager mAppWidgetManager;
	private DesktopChangeTool mDesktopChangeTool;
	private DownloadReceiver mDlReceiver;
	private ConnectivityReceiverHandler mConnectivityReceiverHandler;
	/**
	 * True while a dialog or picker result is outstanding. It is set by showAddDialog,
	 * showRenameDialog, the dialogs' onShow and startActivityForResult, and cleared by
	 * onActivityResult, failed starts and cancels. It makes isWorkspaceLocked true and gates
	 * saving of the pending add and rename state.
	 */
	private boolean mWaitingForResult;

	DragController mDragController;

	public RuiFolder folder;

	/**
	 * Set by restoreState when a pending add or rename was saved; onCreate then skips the loader
	 * and onResume runs it instead. completeAddShortcut and completeAddAppWidget only write the
	 * database while this is set, leaving view creation to the reload.
	 */
	private boolean mRestoring;
	/**
	 * True from creation and from each loader start until finishBindingItems; while true,
	 * isWorkspaceLocked returns true, so long presses are ignored and folder renames reload
	 * instead of editing the icon.
	 */
	private boolean mWorkspaceLoading = true;

	// External Intent extra
	static final String EXTRA_CUSTOM_WIDGET = "custom_widget";
	// Custom Intent extra
	static final String WEATHER_WIDGET = "weather_widget";
	// Custom Intent extra
	static final String SWITCHER_WIDGET = "switcher_widget";

	/**
	 * Starts true, so any bind callback that arrives before the first onResume makes
	 * setLoadOnResume request a reload.
	 */
	private boolean mPaused = true;
	private boolean mOnResumeNeedsLoad;

	private static final String SOURCE = "source";
	/**
	 * sLock guards only sScreen. sFolders is static, shared by every Launcher instance, keyed by
	 * folder id, replaced wholesale by bindFolders and read for renames and collision checks.
	 */
	private static final Object sLock = new Object();
	private static HashMap<Long, FolderInfo> sFolders = new HashMap<Long, FolderInfo>();
	/**
	 * mSavedState is the creation bundle; findSlot reads its saved occupied-cell array, and
	 * finishBindingItems clears it. mSavedInstanceState holds the bundle from
	 * onRestoreInstanceState until binding has finished.
	 */
	private Bundle mSavedState;
	private Bundle mSavedInstanceState;
	/**
	 * Collects keys typed on the home screen; onKeyDown feeds it through TextKeyListener, and
	 * startSearch uses and then clears it as the initial query.
	 */
	private SpannableStringBuilder mDefaultKeySsb = null;
	/**
	 * Every item bound or added to the desktop or dock here; onDestroy unbinds them, and
	 * ocuppiedArea scans them for overlaps while a widget is resized.
	 */
	ArrayList<ItemInfo> mDesktopItems = new ArrayList<ItemInfo>();
	private boolean mIsEditMode = false;
	private boolean mIsWidgetEditMode = false;
	/**
	 * Widget resize state: the info of the widget being edited and the ResizeViewHandler overlay
	 * added to the drag layer; both are released by stopWidgetEdit.
	 */
	private LauncherAppWidgetInfo mlauncherAppWidgetInfo = null;
	private View mScreensEditor = null;

	private WorkspaceCling workspaceCling;
	private RelativeLayout workspaceFirst;
	private ImageView workspaceFirstPointer;
	private ImageView workspaceThirdKnow;

	public RelativeLayout switchFolderContent;

	private LinearLayout dockbar_bg_linear;
	private View nav_layout;

	private ImageView toHomeImageView;

	private boolean themeLoaded = false;

	private boolean categoryEdit = false;

	/**
	 * Set by onConfigurationChanged and consumed by the next long press on the all-apps button,
	 * which passes it to showThumbView and then resets it.
	 */
	private boolean isConfigchange;

	public View getHandleViewParent() {
		return mHandleViewParent;
	}

	/**
	 * Called when the activity is first created.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Call order matters here: initLauncherData must run before setupViews because it sets
		// workspacescreenNum, defaultWorkspace, mDragController, sessionApps and managerApps, all
		// of which setupViews reads.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.launcher);

		initLauncherData();
		setupViews();
		// Needs dockBar and mWorkspace, so it can only run after setupViews.
		RuiSettingListener mSettingListerer = new RuiSettingListener(mWorkspace, dockBar);
		mSettingListerer.startListener(this);
		mGestureFunctionSupporter = new GestureFunctionSupporter(this);
		mGestureFunctionSupporter.hook();
		localeChangeSurporter = LocaleChangeSupporter.getInstance(this);
		LayoutDesktopUtil.init(this);
		mAppsToFoldersReceiverHandler = new AppsToFoldersReceiverHandler(this);
		mAppsToFoldersReceiverHandler.registerReceiver();
		RuiWidget.init(Launcher.this);

		RuiWidget.locationManager = (LocationManager) Launcher.this.getSystemService(Context.LOCATION_SERVICE);
		Channel.setRecommandAppDoor(this);

		// The download receiver posts to a handler bound to this activity. It and the
		// connectivity, folder and desktop-change receivers registered here are each unregistered
		// in onDestroy.
		Handler mDownloadHandler = new LancherHandlers.DownloadHandler(this);
		mDlReceiver = new DownloadReceiver(mDownloadHandler);
		RUtilities.registerOwnReceiver(this, mDlReceiver, mDlReceiver.getFilter());
		mConnectivityReceiverHandler = new ConnectivityReceiverHandler(this);
		mConnectivityReceiverHandler.registerReceiver();

		Alarms.enableAutoService(Launcher.this);
		// restoreState touches mWorkspace and showAllApps, so it has to run after setupViews.
		mSavedState = savedInstanceState;
		restoreState(mSavedState);

		mDesktopChangeTool = new DesktopChangeTool(Launcher.this);
		mDesktopChangeTool.registerReceiver();

		// The locale-change result is passed as the loader's third argument. When restoreState
		// found pending work, the load is deferred to onResume, which checks mRestoring.
		boolean upgraded = localeChangeSurporter.checkForLocaleChange();
		if (!mRestoring) {
			mModel.startLoader(this, true, upgraded);
		}

		// From API 11 on, disk and network access on the main thread is logged; a leaked SQLite
		// object is logged and, through penaltyDeath, ends the process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().
					detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().
					detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
		}

		// An empty buffer with its cursor at 0, so TextKeyListener can append the first typed key.
		mDefaultKeySsb = new SpannableStringBuilder();
		Selection.setSelection(mDefaultKeySsb, 0);

		// Lets the analytics library fetch its online settings and report uncaught errors;
		// onResume and onPause report the session.
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onError(this);
	}

	/**
	 * Reads the screen count and default screen from the backup preferences, creates the model
	 * link, drag controller and widget host, and computes cell counts; it runs once per creation
	 * before any view is set up.
	 */
	private void initLauncherData() {
		orientation = getResources().getConfiguration().orientation;
		LauncherApplication app = ((LauncherApplication) getApplication());
		SharedPreferences sp = UtiliesDimension.getsPreferences(this);
		SharedPreferences backUpSp = UtiliesDimension
				.getBackUpPreferences(this);
		// Runs only on the first launch, because KEY_FIRST_CREATE defaults to true and is written
		// false at once. It records whether the locale country is "CN", sets currentVersion, which
		// showAppClingFirstView checks, and seeds the backup preferences with 5 screens and
		// default screen 2.
		if (sp.getBoolean(UtiliesDimension.KEY_FIRST_CREATE, true)) {
			sp.edit().putBoolean(UtiliesDimension.KEY_FIRST_CREATE, false).commit();
			String currentCountry = Locale.getDefault().getCountry();
			if (currentCountry.equals("CN")) {
				sp.edit().putBoolean(UtiliesDimension.KEY_IS_CHINESE, true).commit();
			} else {
				sp.edit().putBoolean(UtiliesDimension.KEY_IS_CHINESE, false).commit();
			}
			sp.edit().putBoolean("currentVersion", true).commit();
			workspacescreenNum = SCREEN_COUNT;
			defaultWorkspace = DEFAULT_SCREEN;

			backUpSp.edit().putInt(UtiliesDimension.KEY_WORKSPACE_NUM, workspacescreenNum)
					.commit();
			backUpSp.edit().putInt(UtiliesDimension.KEY_DEFAULT_WORKSPACE, defaultWorkspace)
					.commit();

		}
		// Read on every launch, so counts changed by a restore or by the user persist; setupViews
		// resets the default screen to 0 if it falls outside the count.
		workspacescreenNum = backUpSp.getInt(UtiliesDimension.KEY_WORKSPACE_NUM, SCREEN_COUNT);
		defaultWorkspace = backUpSp.getInt(UtiliesDimension.KEY_DEFAULT_WORKSPACE, DEFAULT_SCREEN);

		mModel = app.setLauncher(this);
		mDragController = new DragController(this);
		mInflater = getLayoutInflater();

		mAppWidgetManager = AppWidgetManager.getInstance(this);
		// The host must be listening for hosted widget views to receive updates; onDestroy stops
		// it.
		mAppWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);
		mAppWidgetHost.startListening();

		// Must run before setupViews, which passes sessionApps and managerApps to the workspace
		// and to GridViewHelp.
		downLoadAppsInit();
		PreferenceManager.getDefaultSharedPreferences(this);

		UtiliesDimension.getInstance(this);
		// Besides the wallpaper hint, this fills NUMBER_CELLS_X/Y for the current orientation.
		setWallpaperDimension();
		AllAppCategoryManager.initHomeIndicatorData(this);
	}

	public Workspace getWorkspace() {
		return mWorkspace;
	}

	/**
	 * Finds the views in the inflated layout, sizes the dock and indicator, creates one CellLayout
	 * per screen and registers every drag source, listener and drop target with the shared
	 * DragController.
	 */
	private void setupViews() {
		final DragController dragController = mDragController;
		DragLayer dragLayer = (DragLayer) findViewById(R.id.drag_layer);
		dragLayer.setDragController(dragController);
		mDragLayer = dragLayer;
		dockbar_bg_linear = (LinearLayout) findViewById(R.id.dockbar_background);
		nav_layout = dragLayer.findViewById(R.id.nav);
		toHomeImageView = (ImageView) nav_layout.findViewById(R.id.appToHome);
		menuMore = (ImageView) nav_layout.findViewById(R.id.menuMore);
		recommend = (ImageView) nav_layout.findViewById(R.id.recommend);

		mAllAppsView = (AllApps2D) dragLayer.findViewById(R.id.all_apps_view);
		mAllAppsView.setLauncher(this);
		mAllAppsView.setDragController(dragController);
		mAllAppsView.setWillNotDraw(false);
		mAllAppsView.setFocusable(false);

		Workspace workspace = (Workspace) dragLayer.findViewById(R.id.workspace);
		mWorkspace = workspace;

		// Clamps a stale default: for example, a stored default of 4 with only 3 screens becomes
		// 0. currentWorkspace starts from the clamped value.
		if (defaultWorkspace < workspacescreenNum) {
			mWorkspace.setDefScreen(defaultWorkspace);
		} else {
			defaultWorkspace = 0;
			mWorkspace.setDefScreen(defaultWorkspace);
		}
		currentWorkspace = defaultWorkspace;
		// Screens are created here rather than in XML, so their count follows workspacescreenNum;
		// restoreLauncher later adds or removes them to match a backup.
		for (int i = 0; i < workspacescreenNum; i++) {
			CellLayout cl = (CellLayout) getLayoutInflater().inflate(
					R.layout.workspace_screen, null);
			mWorkspace.addView(cl);
		}
		mWorkspace.setHapticFeedbackEnabled(false);
		mWorkspace.setIManagerApps(managerApps);

		DeleteZone deleteZone = (DeleteZone) dragLayer
				.findViewById(R.id.delete_zone);
		mDeleteZone = deleteZone;

		RuiDeleteAppZone rDeletePackgeZone = (RuiDeleteAppZone) dragLayer
				.findViewById(R.id.uninstall_zone);
		mRuiDeleteAppZone = rDeletePackgeZone;

		InformationZone infoDropTarget = (InformationZone) dragLayer
				.findViewById(R.id.info_zone);
		mInfoZone = infoDropTarget;

		// Inflated without a parent and exposed through getHandleViewParent for placement
		// elsewhere; its all_apps_button drives onClick (toggle all apps) and onLongClick
		// (thumbnail editor).
		mHandleViewParent = mInflater
				.inflate(R.layout.r_handle_view, null, false);
		mHandleView = (RHandleView) mHandleViewParent
				.findViewById(R.id.all_apps_button);
		mHandleView.setOnClickListener(this);
		mHandleView.setOnLongClickListener(this);
		bottomCluster = findViewById(R.id.bottom_cluster);

		dockBar = (DockBar) dragLayer.findViewById(R.id.dockbar);

		// The dock and its background strip take the same height from UtiliesDimension, so the
		// background always lines up with the dock.
		int dockHeight = UtiliesDimension.getInstance(this).getDockHeight();
		ViewGroup.LayoutParams dockLp = dockBar.getLayoutParams();
		dockLp.height = dockHeight;
		dockBar.setLayoutParams(dockLp);
		mDockBar = dockBar;

		ViewGroup.LayoutParams dockBackgroundLp = dockbar_bg_linear.getLayoutParams();
		dockBackgroundLp.height = dockHeight;
		dockbar_bg_linear.setLayoutParams(dockBackgroundLp);

		DesktopIndicator desktopIndicator = (DesktopIndicator) dragLayer
				.findViewById(R.id.desktop_indicator);
		RelativeLayout.LayoutParams vLp = (RelativeLayout.LayoutParams) desktopIndicator.getLayoutParams();

		int indicatorHeight = UtiliesDimension.getInstance(this)
				.getIndicatorHeight();
		vLp.height = indicatorHeight;
		desktopIndicator.setLayoutParams(vLp);
		mDesktopIndicator = desktopIndicator;

		workspace.setOnLongClickListener(this);
		workspace.setDragController(dragController);
		workspace.setLauncher(this);

		desktopIndicator.setAutoHide(false);
		// One indicator item per workspace screen; finishBindingItems and restoreLauncher update
		// it through setIndicateScreenSize.
		desktopIndicator.setItems(workspace.getChildCount());

		dockBar.setLauncher(this);
		dockBar.setDragController(dragController);

		deleteZone.setLauncher(this);
		infoDropTarget.setLauncher(this);
		rDeletePackgeZone.setLauncher(this);

		deleteZone.setDragController(dragController);
		infoDropTarget.setDragController(dragController);

		rDeletePackgeZone.setDragController(dragController);

		// Listeners are told when a drag starts and ends so they can show or hide themselves; the
		// workspace scrolls pages while an item is dragged near its edges.
		dragController.addDragListener(dockBar);
		dragController.setDragScoller(workspace);
		dragController.addDragListener(deleteZone);
		dragController.addDragListener(infoDropTarget);
		dragController.addDragListener(rDeletePackgeZone);

		// Drops are offered to the workspace, the delete, info and uninstall zones, and the dock;
		// the drag layer is the view the drag image moves in.
		dragController.setScrollView(dragLayer);
		dragController.setMoveTarget(workspace);
		dragController.addDropTarget(workspace);
		dragController.addDropTarget(deleteZone);
		dragController.addDropTarget(infoDropTarget);
		dragController.addDropTarget(rDeletePackgeZone);
		dragController.addDropTarget(dockBar);

		// The folder overlay draws over mDragLayer; GridViewHelp builds the folder contents when
		// onClick opens a folder and is recreated there if missing.
		folder = (RuiFolder) findViewById(R.id.folder);
		mGridViewHelp = new GridViewHelp(Launcher.this, mDragController,
				sessionApps, managerApps);
		folder.setOpenMode(0);
		folder.setBackView(mDragLayer);
		RuiWidget.locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// The thumbnail editor manages screen add and remove through the thumbParent group;
		// MenuManager shares it to open the editor from the menu.
		thumbparentGroup = (ThumbParentGroup) findViewById(R.id.thumbParent);
		screenEditManager = new ScreenEditManager(thumbparentGroup,
				Launcher.this);
		screenEditManager.setDraglayer(mDragLayer);
		mMenuManager = new MenuManager(this, screenEditManager);

		// The guide overlay starts hidden. Its pointer image toggles all apps like the handle
		// button, and the third-step image only hides the guide, both through onClick.
		workspaceCling = (WorkspaceCling) findViewById(R.id.classify_guide);
		workspaceCling.setWorkspace(mWorkspace);
		workspaceCling.setVisibility(View.GONE);

		workspaceFirst = workspaceCling.getWorkspaceFirst();
		workspaceFirstPointer = workspaceCling.getWorkspaceFirstPointer();
		workspaceFirst.setVisibility(View.GONE);

		workspaceThirdKnow = workspaceCling.getWorkspaceThirdKnow();
		workspaceFirstPointer.setOnClickListener(this);
		workspaceThirdKnow.setOnClickListener(this);
	}

	/**
	 * Reapplies the current configuration to the activity, the workspace and every CellLayout,
	 * then redraws them, so sizes are recomputed if the orientation changed while stopped.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		onConfigurationChanged(getResources().getConfiguration());
		System.out.println("mworkspace +++" + (mWorkspace == null));
		if (mWorkspace != null) {
			mWorkspace.onConfigurationChanged(getResources()
					.getConfiguration());
			mWorkspace.postInvalidate();
			for (int i = 0; i < mWorkspace.getChildCount(); i++) {
				CellLayout cellLayout = (CellLayout) mWorkspace.getChildAt(i);
				cellLayout.onConfigurationChanged(getResources()
						.getConfiguration());
				cellLayout.postInvalidate();
			}
		}
	}

	/**
	 * The model may keep its own SessionApps instance, so the one read back from the model is the
	 * one linked in both directions with managerApps.
	 */
	private void downLoadAppsInit() {
		sessionApps = SessionApps.getInstance(Launcher.this);
		mModel.setSessionApps(sessionApps);
		sessionApps = mModel.getSessionApps();
		managerApps = new ManagerAppsImpl(sessionApps);
		managerApps.setLauncher(this);
		sessionApps.setIManager(managerApps);
	}

	/**
	 * currentWorkspace is the screen the back key returns to; defaultWorkspace is the home screen
	 * that setDefaultWorkspace also pushes to the workspace.
	 */
	public int currentWorkspace;
	public int defaultWorkspace;

	public void setCurrentWorkspace(int screen) {
		currentWorkspace = screen;
	}

	public int getCurrentWorkspace() {
		return currentWorkspace;
	}

	public void setDefaultWorkspace(int screen) {
		defaultWorkspace = screen;
		mWorkspace.setDefScreen(screen);
	}

	/**
	 * Static accessors to the last screen index, synchronized on sLock.
	 */
	static int getScreen() {
		synchronized (sLock) {
			return sScreen;
		}
	}

	static void setScreen(int screen) {
		synchronized (sLock) {
			sScreen = screen;
		}
	}

	/**
	 * On devices older than ICS the wallpaper hint is max(short side × 2, long side) by the long
	 * side; a 480×800 display gives 960×800. The cell counts are then oriented: with a short axis
	 * of 4 and a long axis of 5, portrait gives X=4, Y=5 and landscape gives X=5, Y=4.
	 */
	private void setWallpaperDimension() {
		if (Utilities.isUnderICS()) {
			WallpaperManager wpm = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			int maxDim = Math.max(displayMetrics.widthPixels,
					displayMetrics.heightPixels);
			int minDim = Math.min(displayMetrics.widthPixels,
					displayMetrics.heightPixels);
			int wallpaperWidth = Math.max(minDim * WALLPAPER_SCREENS_SPAN,
					maxDim);
			int wallpaperHeight = maxDim;

			wpm.suggestDesiredDimensions(wallpaperWidth, wallpaperHeight);
		}
		int cellCountX = UtiliesDimension.getInstance(this).getShortAxisCells();
		int cellCountY = UtiliesDimension.getInstance(this)
				.getLongAxisCells();

		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (isPortrait) {
			NUMBER_CELLS_X = cellCountX;
			NUMBER_CELLS_Y = cellCountY;
		} else {
			NUMBER_CELLS_X = cellCountY;
			NUMBER_CELLS_Y = cellCountX;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Cleared before dispatch, so the workspace unlocks whatever the outcome.
		mWaitingForResult = false;

		// A successful result is ignored when no target cell was recorded.
		// REQUEST_CREATE_LIVE_FOLDER and REQUEST_PICK_WALLPAPER need nothing more here.
		if (resultCode == RESULT_OK && mAddItemCellInfo != null) {
			switch (requestCode) {
			case REQUEST_PICK_APPLICATION:
				completeAddApplication(this, data, mAddItemCellInfo);
				break;
			case REQUEST_PICK_SHORTCUT:
				processShortcut(data);
				break;
			case REQUEST_CREATE_SHORTCUT:
				completeAddShortcut(data, mAddItemCellInfo);
				break;
			case REQUEST_CREATE_LIVE_FOLDER:
				break;
			case REQUEST_CREATE_APPWIDGET:
				completeAddAppWidget(data, mAddItemCellInfo);
				break;
			case REQUEST_PICK_WALLPAPER:
				break;
			case REQUEST_PICK_LIVE_FOLDER:
				addLiveFolder(data);
				break;
			case REQUEST_PICK_APPWIDGET:
				addAppWidget(data);
				break;
			}
		} else if ((requestCode == REQUEST_PICK_APPWIDGET || requestCode == REQUEST_CREATE_APPWIDGET)
				&& resultCode == RESULT_CANCELED && data != null) {
			// A cancelled widget pick or configure releases the id allocated in
			// CreateShortcut.onClick, so it does not remain allocated to the host with no widget
			// on screen.
			int appWidgetId = data.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			if (appWidgetId != -1) {
				mAppWidgetHost.deleteAppWidgetId(appWidgetId);
			}
		} else if (resultCode == RESULT_CANCELED) {
			// Only this cancelled request re-enables folder opening, through isAnimationEnded.
			if (requestCode == REQUEST_FOLDER_DISPLAY) {
				isAnimationEnded = true;
			}

		}
	}

	/**
	 * Reloads the model when a restore is pending, when a bind arrived while paused, or when a
	 * backup restore is flagged; restoreLauncher first reshapes the screens to match the backup.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		RuiWidget.updateOnResume();
		mPaused = false;
		if (mRestoring || mOnResumeNeedsLoad || BackupAndRestoreTools.dbRestore
				|| BackupAndRestoreTools.dbFirstRestore) {
			if (BackupAndRestoreTools.dbRestore
					|| BackupAndRestoreTools.dbFirstRestore) {
				restoreLauncher();
			}
			// The workspace locks until finishBindingItems. Both flags are cleared so the next
			// resume does not reload again.
			mWorkspaceLoading = true;
			mModel.startLoader(this, true, false);
			mRestoring = false;
			mOnResumeNeedsLoad = false;
		}
		// Asks the switcher widgets to refresh, since system toggles may have changed while away.
		SwitcherHelper.sendRefreshBroadcast(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
		// Any drag in progress is dropped when the activity leaves the foreground, and the weather
		// alarm is cancelled.
		mDragController.cancelDrag();
		cancleAlarm();
		MobclickAgent.onPause(this);
	}

	/**
	 * Stops the loader so no binding reaches this instance while it is replaced, and has the
	 * all-apps view give up its resources; the return value is only a non-null marker.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Flag any binder to stop early before switching
		mModel.stopLoader();
		mAllAppsView.surrender();
		return Boolean.TRUE;
	}

	/**
	 * Typing is only collected for search while the input method is not in full-screen mode.
	 */
	private boolean acceptFilter() {
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		return !inputManager.isFullscreenMode();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);
		// Keys nobody handled, except Enter, go into mDefaultKeySsb; as soon as it holds any text,
		// a search starts with that text as its query.
		if (!handled && acceptFilter() && keyCode != KeyEvent.KEYCODE_ENTER) {
			boolean gotKey = TextKeyListener.getInstance().onKeyDown(
					mWorkspace, mDefaultKeySsb, keyCode, event);
			if (gotKey && mDefaultKeySsb != null && mDefaultKeySsb.length() > 0) {
				// something usable has been typed - start a search
				return onSearchRequested();
			}
		}

		// Eat the long press event so the keyboard doesn't come up.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
			// A long press on Menu is consumed. Back, Menu or Search first close an open folder.
			handled = true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
				&& folder.isFolderOpen()) {
			folder.closeFolder();
		}
		// With all apps showing, Back closes an open folder first and otherwise closes all apps
		// with animation.
		if (keyCode == KeyEvent.KEYCODE_BACK && isAllAppsVisible()) {
			if (folder.isFolderOpen()) {
				folder.closeFolder();
			} else {
				closeAllApps(true);
			}
		}

		// Back outside the thumbnail editor and with no folder open shows the drag layer again and
		// returns to currentWorkspace, in both the static screen and the workspace.
		if (keyCode == KeyEvent.KEYCODE_BACK && !screenEditManager.isVisible()
				&& !folder.isFolderOpen()) {
			screenEditManager.setDraglayerIsVisible(true);
			setScreen(currentWorkspace);
			mWorkspace.setScreen(currentWorkspace);

		}
		return handled;
	}

	private String getTypedText() {
		return mDefaultKeySsb.toString();
	}

	/**
	 * Clears text and spans and resets the cursor to 0, so the next typed key starts a new query.
	 */
	private void clearTypedText() {
		mDefaultKeySsb.clear();
		mDefaultKeySsb.clearSpans();
		Selection.setSelection(mDefaultKeySsb, 0);
	}

	/**
	 * A null bundle means a fresh start, so nothing is restored and mRestoring stays false.
	 */
	private void restoreState(Bundle savedState) {
		if (savedState == null) {
			Log.i("Launcher", "Launcher==>savedState == null");
			return;
		}
		int currentScreen = savedState.getInt(RUNTIME_STATE_CURRENT_SCREEN,
				-1);
		if (currentScreen > -1) {
			mWorkspace.setScreen(currentScreen);
		}

		final boolean allApps = savedState.getBoolean(
				RUNTIME_STATE_ALL_APPS_VISIBLE, false);
		if (allApps) {
			showAllApps(false);
		}

		// A pending add is rebuilt from the saved cell, span, grid size and occupied array, so
		// vacancies are known before any layout is bound; mRestoring then defers loading to
		// onResume.
		final int addScreen = savedState.getInt(RUNTIME_STATE_PENDING_ADD_SCREEN, -1);
		if (addScreen > -1) {
			mAddItemCellInfo = new CellLayout.CellInfo();
			final CellLayout.CellInfo addItemCellInfo = mAddItemCellInfo;
			addItemCellInfo.valid = true;
			addItemCellInfo.screen = addScreen;
			addItemCellInfo.cellX = savedState.getInt(RUNTIME_STATE_PENDING_ADD_CELL_X);
			addItemCellInfo.cellY = savedState.getInt(RUNTIME_STATE_PENDING_ADD_CELL_Y);
			addItemCellInfo.spanX = savedState.getInt(RUNTIME_STATE_PENDING_ADD_SPAN_X);
			addItemCellInfo.spanY = savedState.getInt(RUNTIME_STATE_PENDING_ADD_SPAN_Y);
			addItemCellInfo.findVacantCellsFromOccupied(savedState.getBooleanArray(
					RUNTIME_STATE_PENDING_ADD_OCCUPIED_CELLS), savedState.getInt(
					RUNTIME_STATE_PENDING_ADD_COUNT_X), savedState.getInt(
					RUNTIME_STATE_PENDING_ADD_COUNT_Y));
			mRestoring = true;
		}

		// A pending rename resolves the folder through the model by its saved id.
		boolean renameFolder = savedState.getBoolean(RUNTIME_STATE_PENDING_FOLDER_RENAME, false);
		if (renameFolder) {
			long id = savedState.getLong(RUNTIME_STATE_PENDING_FOLDER_RENAME_ID);
			mFolderInfo = mModel.getFolderById(this, sFolders, id);
			mRestoring = true;
		}
	}

	/**
	 * Dumps the state of the parcelable
	 * 
	 * @param savedState
	 */
	public void dumpState(Bundle savedState) {
		// Logs the all-apps flag, current screen and pending add screen of a saved bundle; -1
		// means the key was absent.
		boolean allApps = savedState.getBoolean(RUNTIME_STATE_ALL_APPS_VISIBLE,
				false);
		Log.d(TAG, "allApps: " + allApps);

		int currentScreen = savedState
				.getInt(RUNTIME_STATE_CURRENT_SCREEN, -1);
		Log.d(TAG, " currentScreen: " + currentScreen);

		int currentAddScreen = savedState.getInt(RUNTIME_STATE_PENDING_ADD_SCREEN,
				-1);
		Log.d(TAG, " addScreen:  " + currentAddScreen);

	}

	/**
	 * The current screen is only the parent used to create layout params; the view is not attached
	 * to it here.
	 */
	public View createShortcut(ShortcutInfo info) {
		return createShortcut_Iphone(R.layout.application_item,
				(ViewGroup) mWorkspace.getChildAt(mWorkspace.getCurrentScreen()),
				info);
	}

	/**
	 * Inflates an icon view for the given shortcut.
	 */
	View createShortcut_Iphone(int layoutResId, ViewGroup group,
			ShortcutInfo info) {
		// Fills an AppIcon with the shortcut's icon, title and info and hands it the drag
		// controller, so the icon can start drags itself.
		View favorite = mInflater.inflate(layoutResId, group, false);

		AppIcon appIcon = (AppIcon) favorite.findViewById(R.id.app_item_view);
		appIcon.setIcon(info);
		appIcon.setTitle(info.title);
		appIcon.setInfo(info);
		appIcon.setLauncher(this);
		appIcon.setDragController(mDragController);

		// Download-app placeholders get neither tag nor click listener here, so onClick never
		// launches them.
		if (!(info instanceof DownLoadAppsInfo)) {
			favorite.setTag(info);
			favorite.setOnClickListener(this);
		}
		return favorite;
	}

	/**
	 * The item always goes to the current screen. findSingleSlot writes a free 1×1 cell into
	 * cellInfo or shows the out-of-space toast and aborts.
	 */
	public void completeAddApplication(Context context, Intent data,
			CellLayout.CellInfo cellInfo) {
		cellInfo.screen = mWorkspace.getCurrentScreen();
		if (!findSingleSlot(cellInfo)) {
			return;
		}

		final ShortcutInfo info = mModel.getShortcutInfo(
				context.getPackageManager(), data, context);
		if (info != null) {
			// The shortcut launches its component in a new task, resetting an existing task if
			// needed.
			info.setActivity(data.getComponent(),
					Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
			mWorkspace.addApplicationShortcut(info, cellInfo, isWorkspaceLocked());
		} else {
			Log.e(TAG,
					"Couldn't find ActivityInfo for selected application: "
							+ data);
		}
	}

	/**
	 * The model stores the shortcut at the found cell. While restoring, only the database is
	 * written and the reload creates the view.
	 */
	public void completeAddShortcut(Intent data,
			CellLayout.CellInfo cellInfo) {
		cellInfo.screen = mWorkspace.getCurrentScreen();
		if (!findSingleSlot(cellInfo)) {
			return;
		}

		final ShortcutInfo info = mModel.addShortcut(this, data, cellInfo,
				false);

		if (!mRestoring) {
			final View view = createShortcut(info);

			mWorkspace.addInCurrentScreen(view, cellInfo.cellX, cellInfo.cellY,
					1, 1, isWorkspaceLocked());
		}
	}

	/**
	 * Adds a configured widget: its minimum size is converted to spans on the target screen, a
	 * free area is searched, and then it is saved and hosted. If no area fits, the allocated
	 * widget id is deleted.
	 */
	private void completeAddAppWidget(Intent data,
			CellLayout.CellInfo cellInfo) {
		Bundle extras = data.getExtras();
		int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		final AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager
				.getAppWidgetInfo(appWidgetId);

		// Calculate the grid spans needed to fit this widget
		CellLayout layout;
		// Spans are measured on cellInfo.screen when that index exists, otherwise on the current
		// screen; the item is always saved with the current screen index.
		final int screen = cellInfo.screen;

		if (screen < mWorkspace.getChildCount() && screen >= 0) {
			layout = (CellLayout) mWorkspace.getChildAt(screen);
		} else {
			// Default to the current screen if the screen does not exist
			layout = (CellLayout) mWorkspace.getChildAt(mWorkspace.getCurrentScreen());
		}
		if (layout != null) {
			int[] spans = layout.rectToCell(appWidgetInfo.minWidth, appWidgetInfo.minHeight);
			// xy is the shared mCellCoordinates buffer; findSlot fills it with the top-left cell
			// of the free area.
			int[] xy = mCellCoordinates;
			if (!findSlot(cellInfo, xy, spans[0], spans[1])) {
				if (appWidgetId != -1) {
					mAppWidgetHost.deleteAppWidgetId(appWidgetId);
				}
				return;
			}

			// Build Launcher-specific widget info and save to database
			LauncherAppWidgetInfo launcherInfo = new LauncherAppWidgetInfo(appWidgetId);
			launcherInfo.spanX = spans[0];
			launcherInfo.spanY = spans[1];

			// Saved before any view exists. Outside a restore, the host view is then created,
			// tagged with its info and added, and the info joins mDesktopItems.
			LauncherModel.addItemToDatabase(this, launcherInfo,
					LauncherSettings.Favorites.CONTAINER_DESKTOP,
					mWorkspace.getCurrentScreen(), xy[0], xy[1], false);

			if (!mRestoring) {
				mDesktopItems.add(launcherInfo);

				// Perform actual inflation because we're live
				launcherInfo.hostView = mAppWidgetHost.createView(this,
						appWidgetId, appWidgetInfo);

				launcherInfo.hostView.setAppWidget(appWidgetId, appWidgetInfo);
				launcherInfo.hostView.setTag(launcherInfo);

				mWorkspace.addInCurrentScreen(launcherInfo.hostView, xy[0], xy[1],
						launcherInfo.spanX, launcherInfo.spanY, isWorkspaceLocked());
			}
		}
	}

	/**
	 * Drops the widget from the tracked list and releases the host view reference; removing the
	 * view itself happens elsewhere.
	 */
	public void removeAppWidget(LauncherAppWidgetInfo launcherInfo) {
		mDesktopItems.remove(launcherInfo);
		launcherInfo.hostView = null;
	}

	public LauncherAppWidgetHost getAppWidgetHost() {
		return mAppWidgetHost;
	}

	/**
	 * dismissDialog throws when the dialog was never shown, so the exception is only printed. Any
	 * pending pick is treated as abandoned.
	 */
	void closeLauncherDialogs() {
		getWindow().closeAllPanels();
		try {
			dismissDialog(DIALOG_CREATE_SHORTCUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Whatever we were doing is hereby canceled.
		mWaitingForResult = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An open folder closes on every new intent.
		folder.closeFolderCurrent();
		if (Intent.ACTION_MAIN.equals(intent.getAction())) {
			// A MAIN intent carrying a "packageName" extra ends the whole process.
			String forceStop = intent.getStringExtra("packageName");
			if (forceStop != null) {
				System.out.println("on new intent   system exit-->");
				System.exit(0);
			} else {
				closeLauncherDialogs();

				// Reapplies the configuration if the orientation changed since it was last
				// recorded.
				if (orientation != getResources().getConfiguration().orientation) {
					onConfigurationChanged(getResources().getConfiguration());
				}
				// True when the activity was already in front, i.e. the intent did not bring it to
				// the front; only then do the screen and all-apps transitions animate.
				final boolean alreadyOnHome = ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

				final boolean allAppsVisible = isAllAppsVisible();
				if (thumbparentGroup.getVisibility() == View.VISIBLE) {
					screenEditManager.setDraglayerIsVisible(true);
				}

				// Home returns to the default screen, animated only if already on home with all
				// apps hidden; all apps closes with animation only if already on home.
				if (!mWorkspace.isDefaultScreenShowing()) {
					mWorkspace.moveToDefaultScreen(alreadyOnHome
							&& !allAppsVisible);
				}

				closeAllApps(alreadyOnHome && allAppsVisible);
				// Hides the soft keyboard if the window is attached.
				final View v = getWindow().peekDecorView();
				if (v != null && v.getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		} else if ("com.dorletec.mid.launcher.action.DOWNLOAD_RUI".equals(intent.getAction())) {
			Object sender = intent.getParcelableExtra("sender");
			// The update dialog only opens when the "sender" extra is a PendingIntent created by
			// this app's own package; the "response" extra must hold the JSON that
			// showRuiUpdateDialog parses.
			if (sender instanceof PendingIntent && getPackageName().equals(((PendingIntent) sender).getCreatorPackage())) {
				String response = intent.getStringExtra("response");
				showRuiUpdateDialog(this, response);
			}
		}
		mMenuManager.closeMenu();
	}

	/**
	 * The framework restore is deferred because views are created only when the model binds;
	 * finishBindingItems applies this bundle.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The state is applied once binding has finished
		mSavedInstanceState = savedInstanceState;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(RUNTIME_STATE_CURRENT_SCREEN, mWorkspace.getCurrentScreen());

		if (isAllAppsVisible()) {
			outState.putBoolean(RUNTIME_STATE_ALL_APPS_VISIBLE, true);
		}
		// The pending add is saved only while a result is awaited and its screen exists. The grid
		// size and occupied array are stored with it, so restoreState can rebuild vacancies
		// without the layout.
		if (mAddItemCellInfo != null && mAddItemCellInfo.valid && mWaitingForResult) {
			final CellLayout.CellInfo addAddItemCellInfo = mAddItemCellInfo;
			final CellLayout layout = (CellLayout) mWorkspace.getChildAt(addAddItemCellInfo.screen);

			if (layout != null) {
				// when the screen id represents an actual screen (as opposed
				// to a
				// rogue id that doesn't exist) we do the normal process ...
				outState.putInt(RUNTIME_STATE_PENDING_ADD_SCREEN, addAddItemCellInfo.screen);
				outState.putInt(RUNTIME_STATE_PENDING_ADD_CELL_X, addAddItemCellInfo.cellX);
				outState.putInt(RUNTIME_STATE_PENDING_ADD_CELL_Y, addAddItemCellInfo.cellY);
				outState.putInt(RUNTIME_STATE_PENDING_ADD_SPAN_X, addAddItemCellInfo.spanX);
				outState.putInt(RUNTIME_STATE_PENDING_ADD_SPAN_Y, addAddItemCellInfo.spanY);
				outState.putInt(RUNTIME_STATE_PENDING_ADD_COUNT_X, layout.getCountX());
				outState.putInt(RUNTIME_STATE_PENDING_ADD_COUNT_Y, layout.getCountY());
				outState.putBooleanArray(RUNTIME_STATE_PENDING_ADD_OCCUPIED_CELLS, layout.getOccupiedCells());
			}
		}

		// A rename in progress is saved by folder id, and restoreState looks the folder up again.
		if (mFolderInfo != null && mWaitingForResult) {
			outState.putBoolean(RUNTIME_STATE_PENDING_FOLDER_RENAME, true);
			outState.putLong(RUNTIME_STATE_PENDING_FOLDER_RENAME_ID,
					mFolderInfo.id);
		}
	}

	/**
	 * Tears down in this order: widget host listening, the key listener, the loader, item
	 * bindings, every receiver registered in onCreate, location updates and the weather alarm. The
	 * widget host may be null if creation failed, hence the caught exception.
	 */
	@Override
	public void onDestroy() {
		try {
			mAppWidgetHost.stopListening();
		} catch (NullPointerException ex) {
			Log.w(TAG,
					"problem while stopping AppWidgetHost during Launcher destruction",
					ex);
		}

		TextKeyListener.getInstance().release();

		mModel.stopLoader();

		unbindDesktopItems();
		try {
			RuiWidget.unregisterReceiver(this);
		} catch (Exception e) {

		}

		mConnectivityReceiverHandler.unregisterReceiver();
		unregisterReceiver(mDlReceiver);
		mAppsToFoldersReceiverHandler.unregisterReceiver();
		RuiWidget.locationManager.removeUpdates(RuiWidget.listener);
		mDesktopChangeTool.unRegisterReceiver();
		cancleAlarm();
		super.onDestroy();
	}

	/**
	 * Rebuilds a broadcast PendingIntent to AlarmReceiver with request code 0; AlarmManager.cancel
	 * matches any alarm set with an equal intent and code.
	 */
	public void cancleAlarm() {
		Intent intent = new Intent(this, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Negative request codes do not lock the workspace. If starting fails, the flag is reset
		// and a toast is shown instead of throwing.
		if (requestCode >= 0)
			mWaitingForResult = true;
		try {
			super.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			mWaitingForResult = false;
			Toast.makeText(this, R.string.activity_not_found,Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (Exception e) {
			mWaitingForResult = false;
			Toast.makeText(this, R.string.activity_not_found,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void startSearch(String initialQuery, boolean selectInitialQuery,
			Bundle appSearchData, boolean globalSearch) {

		closeAllApps(true);

		// A search without a query uses the typed text and clears it. The source extra marks the
		// launcher as origin.
		if (initialQuery == null) {
			// Use any text typed in the launcher as the initial query
			initialQuery = getTypedText();
			clearTypedText();
		}
		if (appSearchData == null) {
			appSearchData = new Bundle();
			appSearchData.putString(SOURCE, "launcher-search");
		}
		final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchManager.startSearch(initialQuery, selectInitialQuery,
				getComponentName(), appSearchData, globalSearch);
	}

	/**
	 * Adds one "add" item to the platform menu; the visible menu comes from MenuManager.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.v("YYF", "==>onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu);
		menu.add(1, CHANGE_NAME, 0, R.string.menu_add)
				.setIcon(android.R.drawable.ic_menu_add)
				.setAlphabeticShortcut('A');
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.v("YYF", "==>onPrepareOptionsMenu");
		boolean superDisplays = super.onPrepareOptionsMenu(menu);
		Log.v("YYF", "==>onPrepareOptionsMenu this flag=" + superDisplays);
		// The custom menu shows when all apps is hidden or opaque. darkBackground is true when it
		// is not opaque, and only then is mMenuAddInfo recomputed from the workspace's vacant
		// cells.
		if (!mAllAppsView.isVisible() || mAllAppsView.isOpaque()) {
			Log.v("YYF", "==>onPrepareOptionsMenu here this");
			final boolean darkBackground = !mAllAppsView.isOpaque();

			if (darkBackground) {
				mMenuAddInfo = mWorkspace.findAllVacantCells(null);
			}
			mMenuManager.showOutside(darkBackground);
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Platform menu opening is redirected to MenuManager's own menu.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		Log.v("YYF", "==>onMenuOpend");
		mMenuManager.displayMenu();
		return false;
	}

	@Override
	public boolean onSearchRequested() {
		startSearch(null, false, null, true);
		return true;
	}

	/**
	 * The workspace is locked while loading or while a result is awaited; long presses are refused
	 * and add calls receive this state.
	 */
	public boolean isWorkspaceLocked() {
		return mWorkspaceLoading || mWaitingForResult;
	}

	/**
	 * mAddItemCellInfo is the target for the pending add, mMenuAddInfo the vacancy found from the
	 * menu, mCellCoordinates a shared two-int buffer for slot searches, and mFolderInfo the folder
	 * awaiting rename.
	 */
	CellLayout.CellInfo mAddItemCellInfo;
	private CellLayout.CellInfo mMenuAddInfo;
	final int[] mCellCoordinates = new int[2];
	private FolderInfo mFolderInfo;

	/**
	 * Targets the first free cell of the current screen, found by getVacentCellInfo, then opens
	 * the add dialog for it.
	 */
	public void addItems() {
		closeAllApps(true);
		mMenuAddInfo = getVacentCellInfo();
		Log.v(TAG_CAPACITY, " mMenuAddInfo screen=" + mMenuAddInfo.screen
				+ " cellX=" + mMenuAddInfo.cellX + " cellY="
				+ mMenuAddInfo.cellY);
		showAddDialog(mMenuAddInfo);
	}

	/**
	 * Weather and switcher widgets marked by the custom extra are built through RuiWidget. Other
	 * widgets go to their configure activity if declared; otherwise the picked result is completed
	 * at once as if configuration had succeeded.
	 */
	void addAppWidget(Intent data) {
		int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		String customWidget = data.getStringExtra(EXTRA_CUSTOM_WIDGET);
		Log.i("Launcher", "customWidget:" + customWidget);
		// Launch over to configure widget, if needed
		if (WEATHER_WIDGET.equals(customWidget)) {
			// weather widget
			RuiWidget.addRuiWidget(LauncherSettings.Favorites.ITEM_TYPE_WIDGET_WEATHER, this);

		} else if (SWITCHER_WIDGET.equals(customWidget)) {
			// switcher widget
			RuiWidget.addRuiWidget(LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SWITHCER, this);
		} else {

			AppWidgetProviderInfo appWidget = mAppWidgetManager
					.getAppWidgetInfo(appWidgetId);

			if (appWidget.configure != null) {
				Intent intent = new Intent(
						AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
				intent.setComponent(appWidget.configure);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetId);
				startActivityForResultSafely(intent, REQUEST_CREATE_APPWIDGET);
			} else {
				// Otherwise just add it
				onActivityResult(REQUEST_CREATE_APPWIDGET,
						Activity.RESULT_OK, data);
			}
		}
	}

	/**
	 * The "Applications" entry of the shortcut picker is turned into an activity picker for
	 * launcher activities, whose result arrives as REQUEST_PICK_APPLICATION; other shortcuts go on
	 * to their creator.
	 */
	void processShortcut(Intent intent) {
		// Handle case where user selected "Applications"
		String applicationName = getResources().getString(
				R.string.group_applications);
		String shortcutName = intent
				.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

		if (applicationName != null
				&& applicationName.equals(shortcutName)) {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
			pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
			pickIntent.putExtra(Intent.EXTRA_TITLE,
					getText(R.string.title_select_application));
			startActivityForResultSafely(pickIntent,
					REQUEST_PICK_APPLICATION);
		} else {
			startActivityForResultSafely(intent, REQUEST_CREATE_SHORTCUT);
		}
	}

	/**
	 * The "Folder" entry creates a user folder directly; any other entry is started for
	 * REQUEST_CREATE_LIVE_FOLDER, whose result onActivityResult does not act on.
	 */
	void addLiveFolder(Intent intent) {
		// Handle case where user selected "Folder"
		String folderName = getResources().getString(R.string.group_folder);
		String shortcutName = intent
				.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

		if (folderName != null && folderName.equals(shortcutName)) {
			addFolder();
		} else {
			startActivityForResultSafely(intent, REQUEST_CREATE_LIVE_FOLDER);
		}
	}

	/**
	 * Needs a recorded target cell; without one, or without a free 1×1 cell on the current screen,
	 * nothing is added.
	 */
	void addFolder() {
		UserFolderInfo folderInfo = new UserFolderInfo();
		folderInfo.title = getText(R.string.folder_name);

		final CellLayout.CellInfo cellInfo = mAddItemCellInfo;
		if (cellInfo == null) {
			return;
		}
		cellInfo.screen = mWorkspace.getCurrentScreen();
		if (!findSingleSlot(cellInfo))
			return;
		addFolderToCellLayout(folderInfo, cellInfo.cellX, cellInfo.cellY);
	}

	/**
	 * Persists the folder on the current screen, registers it in sFolders by id and adds its icon
	 * there, respecting the workspace lock.
	 */
	public FolderIcon addFolderToCellLayout(UserFolderInfo folderInfo, int cellX, int cellY) {
		// Update the model
		LauncherModel.addItemToDatabase(this, folderInfo, LauncherSettings.Favorites.CONTAINER_DESKTOP,
				mWorkspace.getCurrentScreen(), cellX, cellY, false);
		sFolders.put(folderInfo.id, folderInfo);

		// Create the view
		FolderIcon newFolder = FolderIcon.fromXml(R.layout.folder_icon, this,
				(ViewGroup) mWorkspace.getChildAt(mWorkspace.getCurrentScreen()),
				folderInfo);
		mWorkspace.addInCurrentScreen(newFolder, cellX, cellY, 1, 1, isWorkspaceLocked());
		return newFolder;
	}

	/**
	 * Same as addFolderToCellLayout but on an explicit screen, and without passing the lock state.
	 */
	public void addFolderToWorkspace(UserFolderInfo folderInfo, final int screen, int cellX, int cellY) {
		// Update the model
		LauncherModel.addItemToDatabase(this, folderInfo, LauncherSettings.Favorites.CONTAINER_DESKTOP,
				screen, cellX, cellY, false);
		sFolders.put(folderInfo.id, folderInfo);

		// Create the view
		FolderIcon newFolder = FolderIcon.fromXml(R.layout.folder_icon, this,
				(ViewGroup) mWorkspace.getChildAt(screen),
				folderInfo);
		mWorkspace.addInScreen(newFolder, screen, cellX, cellY, 1, 1);
	}

	void removeFolder(FolderInfo folder) {
		sFolders.remove(folder.id);
	}

	/**
	 * A 1×1 search; on success the found cell is copied into cellInfo.
	 */
	private boolean findSingleSlot(final CellLayout.CellInfo cellInfo) {
		final int[] xy = new int[2];
		if (findSlot(cellInfo, xy, 1, 1)) {
			cellInfo.cellX = xy[0];
			cellInfo.cellY = xy[1];
			return true;
		}
		return false;
	}

	/**
	 * First tries the vacancies already in cellInfo. If none fits, it rescans the whole workspace,
	 * using the saved occupied array when one exists. Only xy is returned to the caller; the
	 * rescanned CellInfo is not passed back. A null cellInfo returns false without a toast.
	 */
	boolean findSlot(CellLayout.CellInfo cellInfo, int[] xy, int spanX,
			int spanY) {
		if (cellInfo == null) {
			return false;
		}
		if (!cellInfo.findCellForSpan(xy, spanX, spanY)) {
			boolean[] occupied = mSavedState != null ? mSavedState
					.getBooleanArray(RUNTIME_STATE_PENDING_ADD_OCCUPIED_CELLS)
					: null;
			cellInfo = mWorkspace.findAllVacantCells(occupied);
			if (!cellInfo.findCellForSpan(xy, spanX, spanY)) {
				Toast.makeText(this, getString(R.string.out_of_space), Toast.LENGTH_SHORT)
						.show();
				return false;
			}
		}
		return true;
	}

	/**
	 * The chooser's result arrives as REQUEST_PICK_WALLPAPER, which onActivityResult ignores.
	 */
	public void startWallpaper() {
		closeAllApps(true);

		final Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
		Intent chooser = Intent.createChooser(pickWallpaper,
				getText(R.string.wallpaper_chooser));
		startActivityForResult(chooser, REQUEST_PICK_WALLPAPER);
	}

	/**
	 * @param event
	 *            : the current event
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Home key events are consumed here and never reach super. Back key-up is consumed too, so
		// Activity.onKeyUp and onBackPressed never run; Back behaviour lives in onKeyDown, plus
		// ending widget edit mode here.
		boolean handled = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {

			// as we dont deal with this event now, just return;
			case KeyEvent.KEYCODE_HOME: {
				return handled;
			}
			default: {
				break;
			}
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {

			case KeyEvent.KEYCODE_HOME: {
				return handled;
			}

			case KeyEvent.KEYCODE_BACK: {
				if (!event.isCanceled() && mIsWidgetEditMode) {
					stopWidgetEdit();
				}
				return handled;
			}
			default: {
				break;
			}
			}
		}

		// for other events, pass it to super.dispatchKeyEvent() for further
		// dealing
		handled = super.dispatchKeyEvent(event);
		return handled;
	}

	/**
	 * Called from onDestroy so bound items release their views.
	 */
	private void unbindDesktopItems() {
		for (ItemInfo item : mDesktopItems) {
			item.unbind();
		}
	}

	/**
	 * Allows one folder open at a time; onClick sets it false when a folder opens, and a cancelled
	 * REQUEST_FOLDER_DISPLAY sets it back.
	 */
	public boolean isAnimationEnded = true;

	/**
	 * Launches the intent referred by the clicked shortcut.
	 * 
	 * @param v
	 *            The view representing the clicked shortcut.
	 */
	public void onClick(View v) {
		// Shortcuts launch with the view's screen bounds as source bounds: a 80×90 view at (100,
		// 200) gives Rect(100, 200, 180, 290).
		Object tag = v.getTag();
		if (tag instanceof ShortcutInfo) {
			// Open shortcut
			final Intent intent = ((ShortcutInfo) tag).intent;
			int[] pos = new int[2];
			v.getLocationOnScreen(pos);
			intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0]
					+ v.getWidth(), pos[1] + v.getHeight()));
			startActivitySafely(intent, tag);
		} else if (tag instanceof FolderInfo) {
			// Opening a folder builds its content with GridViewHelp (creating it if missing),
			// opens the overlay at the content height, publishes the folder info through
			// ParameterHandler and registers an animation listener.
			if (isAnimationEnded) {
				isAnimationEnded = false;
				currentFolderView = v;
				folder.setOpenMode(0);
				folder.setBackView(mDragLayer);
				if (mGridViewHelp == null) {
					mGridViewHelp = new GridViewHelp(Launcher.this,
							mDragController, mModel.getSessionApps(), managerApps);
				}
				RelativeLayout contentview = mGridViewHelp
						.createFolderContent(v);
				folder.openFolder(v, contentview, mGridViewHelp
						.getFolderContentHeight(v));

				ParameterHandler.getInstance().setTag(tag);
				folder_listener = new FolderAnimationListenerImpl(this);
				RuiFolderAnimationObserver.getInstance()
						.registerOnRuiFolderAnimationListener(folder_listener);
			}
		} else if (v == mHandleView || v == workspaceFirstPointer) {
			// The handle button and the guide pointer toggle all apps; opening hides the guide and
			// stops the handle's alpha animation. Each toggle counts toward the second-visit
			// guide.
			if (isAllAppsVisible()) {
				closeAllApps(true);
			} else {
				workspaceCling.setVisibility(View.GONE);
				mHandleView.stopAlphaAnimation();
				showAllApps(true);
			}
			showAppClingFirstView();
		} else if (v == workspaceThirdKnow) {
			workspaceCling.setVisibility(View.GONE);
		}

	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK and turns a missing activity, a permission refusal or any other
	 * failure into the same toast; only the first two are logged.
	 */
	public void startActivitySafely(Intent intent, Object tag) {
		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Unable to launch. tag=" + tag + " intent=" + intent, e);
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Launcher does not have the permission to launch "
					+ intent
					+ ". Make sure to create a MAIN intent-filter for the corresponding activity "
					+ "or use the exported attribute for this activity. "
					+ "tag=" + tag + " intent=" + intent,
							e);
		} catch (Exception e) {
			Toast.makeText(this, R.string.activity_not_found,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Goes through the overridden startActivityForResult, which already turns start failures into
	 * a toast and resets mWaitingForResult.
	 */
	void startActivityForResultSafely(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.activity_not_found,
					Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.activity_not_found,
					Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Launcher does not have the permission to launch "
					+ intent
					+ ". Make sure to create a MAIN intent-filter for the corresponding activity "
					+ "or use the exported attribute for this activity.", e);
		}
	}

	/**
	 * Always returns true, except when the workspace is locked, where it returns false.
	 */
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		// Long-pressing the all-apps button opens the thumbnail editor when all apps is hidden,
		// passing whether the configuration changed, then clears that flag.
		case R.id.all_apps_button:
			if (!isAllAppsVisible()) {
				screenEditManager.setDraglayerIsVisible(false);
				screenEditManager.showThumbView(isConfigchange);
				setConfigChange(false);
			}
			break;
		default:
			if (isWorkspaceLocked()) {
				return false;
			}
			// The cell info is the tag of the CellLayout itself, or of the parent for a view
			// inside one.
			final CellLayout.CellInfo cellInfo;
			if (v instanceof CellLayout) {
				cellInfo = (CellLayout.CellInfo) v.getTag();
			} else {
				cellInfo = (CellLayout.CellInfo) ((View) v.getParent())
						.getTag();
			}
			if (cellInfo != null) {
				// An empty valid cell opens the add dialog and an occupied one starts a drag.
				// Haptics ignore the view setting because setupViews turned workspace haptics off.
				if (cellInfo.cell == null) {
					if (cellInfo.valid) {
						// User long pressed on empty space
						mWorkspace.performHapticFeedback(
								HapticFeedbackConstants.LONG_PRESS,
								HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);

						showAddDialog(cellInfo);
					}
				} else {
					mWorkspace.performHapticFeedback(
							HapticFeedbackConstants.LONG_PRESS,
							HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
					mWorkspace.startDrag(cellInfo);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * The popup is the anchor's tag; its image group and bitmap list are stored under the
	 * workspace and icon ids. On dismiss the images are emptied before their bitmaps are recycled,
	 * then the extra tags and the listener are cleared.
	 */
	private void dismissPreview(final View v) {
		final PopupWindow window = (PopupWindow) v.getTag();
		if (window != null) {
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					ViewGroup group = (ViewGroup) v
							.getTag(R.id.workspace);
					int count = group.getChildCount();
					for (int i = 0; i < count; i++) {
						((ImageView) group.getChildAt(i)).setImageDrawable(null);
					}

					ArrayList<Bitmap> bitmaps = (ArrayList<Bitmap>) v
							.getTag(R.id.icon);
					for (Bitmap bitmap : bitmaps) {
						bitmap.recycle();
					}
					v.setTag(R.id.workspace, null);
					v.setTag(R.id.icon, null);
					window.setOnDismissListener(null);
				}
			});
			window.dismiss();
		}
		v.setTag(null);
	}

	/**
	 * Clicking a preview snaps to the screen index stored as the view's Integer tag; the dismissal
	 * is posted so it runs after the click has been handled. Focusing a preview also snaps.
	 */
	class PreviewTouchHandler implements View.OnClickListener, Runnable,
			View.OnFocusChangeListener {
		private final View mAnchor;

		public PreviewTouchHandler(View anchor) {
			mAnchor = anchor;
		}

		public void onClick(final View v) {
			mWorkspace.snapToScreen((Integer) v.getTag());
			v.post(this);
		}

		public void run() {
			dismissPreview(mAnchor);
		}

		public void onFocusChange(final View v, final boolean hasFocus) {
			if (hasFocus) {
				mWorkspace.snapToScreen((Integer) v.getTag());
			}
		}
	}

	/**
	 * Managed dialogs are built once per id and reused until removeDialog, which the bindApps
	 * methods and locale changes call so adapters are rebuilt.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_CREATE_SHORTCUT:
			CreateShortcut cs = new CreateShortcut();
			dialog = cs.createDialog();
			break;
		case DIALOG_FORRUI:
			RUIDialog rd = new RUIDialog();
			dialog = rd.createDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_CREATE_SHORTCUT:
			break;
		}
	}

	/**
	 * Lists the built-in widgets: positions 0 to 5 add weather, switcher, cleaner, recent tasks,
	 * recent apps and search through RuiWidget. mWaitingForResult follows the dialog being shown.
	 */
	private class RUIDialog implements DialogInterface.OnClickListener,
			DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
			DialogInterface.OnShowListener {
		private IsAddapter mAdapter;

		Dialog createDialog() {

			mAdapter = new IsAddapter(Launcher.this);

			RuiAlertDialog.Builder builder = new RuiAlertDialog.Builder(
					Launcher.this);
			String title = Launcher.this
					.getString(R.string.menu_item_add_item);
			builder.setTitle(title);
			builder.setAdapter(mAdapter, this);
			builder.setInverseBackgroundForced(true);

			RuiAlertDialog dialog = builder.create();
			dialog.setOnCancelListener(this);
			dialog.setOnDismissListener(this);
			dialog.setOnShowListener(this);
			return dialog;
		}

		@Override
		public void onShow(DialogInterface arg0) {
			mWaitingForResult = true;

		}

		@Override
		public void onDismiss(DialogInterface arg0) {
			mWaitingForResult = false;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mWaitingForResult = false;
			cleanup();

		}

		private void cleanup() {
			try {
				dismissDialog(DIALOG_FORRUI);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(DialogInterface arg0, int position) {
			switch (position) {
			case 0:
				// weather
				RuiWidget.addRuiWidget(LauncherSettings.Favorites.ITEM_TYPE_WIDGET_WEATHER, Launcher.this);

				break;
			case 1:
				// switcher
				RuiWidget.addRuiWidget(LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SWITHCER, Launcher.this);
				break;
			case 2:
				// cleaner
				RuiWidget.addRuiWidget(LauncherSettings.Favorites.ITEM_TYPE_WIDGET_CLEANER, Launcher.this);
				break;
			case 3:
				// recent tasks
				RuiWidget.addRuiWidget(LauncherSettings.Favorites.ITEM_TYPE_WIDGET_RECENTTASK, Launcher.this);
				break;
			case 4:
				// recent apps
				RuiWidget.addRuiWidget(LauncherSettings.Favorites.ITEM_TYPE_WIDGET_RECENTAPPS, Launcher.this);
				break;
			case 5:
				// search
				RuiWidget.addRuiWidget(LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SEARCH, Launcher.this);
				break;
			}
			cleanup();

		}
	}

	/**
	 * The add menu. Its onDismiss does nothing, so mWaitingForResult, set by showAddDialog and
	 * onShow, stays set through cleanup until a result arrives or a choice clears it.
	 */
	private class CreateShortcut implements DialogInterface.OnClickListener,
			DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
			DialogInterface.OnShowListener {

		private AddAdapter mAdapter;

		Dialog createDialog() {
			mAdapter = new AddAdapter(Launcher.this);

			RuiAlertDialog.Builder builder = new RuiAlertDialog.Builder(
					Launcher.this);
			String title = Launcher.this
					.getString(R.string.menu_item_add_item);
			builder.setTitle(title);
			builder.setAdapter(mAdapter, this);
			builder.setInverseBackgroundForced(true);

			RuiAlertDialog dialog = builder.create();
			dialog.setOnCancelListener(this);
			dialog.setOnDismissListener(this);
			dialog.setOnShowListener(this);

			return dialog;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mWaitingForResult = false;
			cleanup();
		}

		public void onDismiss(DialogInterface dialog) {
		}

		private void cleanup() {
			try {
				dismissDialog(DIALOG_CREATE_SHORTCUT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Handle the action clicked in the "Add to homescreen" dialog.
		 */

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Entries 0 to 4 are: widget picker with a newly allocated id, new folder, wallpaper,
			// built-in widget dialog, and app to desktop. A folder needs no result, so the lock is
			// released right away.
			cleanup();
			switch (which) {
			case 0: {
				int appWidgetId = mAppWidgetHost.allocateAppWidgetId();

				Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
				pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET);
				break;
			}
			case 1:
				addFolder();
				mWaitingForResult = false;
				break;
			case 2:
				startWallpaper();
				break;
			case 3: {
				showDialog(DIALOG_FORRUI);
				break;
			}
			case 4:
				addAppToDesktop();
				break;
		}
		}

		@Override
		public void onShow(DialogInterface dialog) {
			mWaitingForResult = true;
		}
	}

	/**
	 * Offers every app not marked hidden. With no apps at all, nothing is shown.
	 */
	public void addAppToDesktop() {
		Log.v(TAG_CAPACITY, " mAddItemCellInfo=" + mAddItemCellInfo);
		ArrayList<AppInfo> data = mModel.getAllAppsList().data;
		if (data.size() == 0) {
			return;
		}
		final ArrayList<AppInfo> showList = new ArrayList<AppInfo>();
		for (AppInfo a: data) {
			if (!a.isHide) {
				showList.add(a);
			}
		}
		AppToDockAdapter adapter = new AppToDockAdapter(Launcher.this,
				showList);
		Dialog dialog = new RuiAlertDialog.Builder(this).setTitle(
				R.string.title_select_application).setAdapter(adapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The chosen app goes to mAddItemCellInfo's cell on the current screen
						// with the AppInfo's spans, is written to the database as a desktop item,
						// joins mDesktopItems and releases the lock.
						CellLayout.CellInfo cellInfo = mAddItemCellInfo;
						AppInfo info = showList.get(which);

						ShortcutInfo shortcut = new ShortcutInfo(info);
						View view = createShortcut(shortcut);
						int screen = mWorkspace.getCurrentScreen();
						mWorkspace.addInScreen(view, screen, cellInfo.cellX,
								cellInfo.cellY, info.spanX, info.spanY);
						LauncherModel.addOrMoveItemInDatabase(Launcher.this,
								shortcut,
								LauncherSettings.Favorites.CONTAINER_DESKTOP,
								screen, cellInfo.cellX, cellInfo.cellY);
						mDesktopItems.add(shortcut);
						mWaitingForResult = false;
					}
				}).create();
		dialog.show();
	}

	/**
	 * Only cellX and cellY are filled. getOccupiedLocation is called on the current layout before
	 * its mOccupied grid is scanned.
	 */
	public CellLayout.CellInfo getVacentCellInfo() {
		CellLayout.CellInfo cellInfo = new CellLayout.CellInfo();
		CellLayout currentLayout = (CellLayout) mWorkspace.getChildAt(mWorkspace.getCurrentScreen());
		currentLayout.getOccupiedLocation();
		int[] loc = getVancenttLocation(currentLayout);
		cellInfo.cellX = loc[0];
		cellInfo.cellY = loc[1];
		return cellInfo;
	}

	/**
	 * Scans row by row, left to right within each row, with mOccupied indexed [x][y]. If row 0 is
	 * full and (2, 1) is the first free cell of row 1, it returns {2, 1}; if no cell is free, it
	 * returns {0, 0}.
	 */
	private int[] getVancenttLocation(CellLayout layout) {
		int[] loc = new int[2];
		boolean isVancent = false;
		for (int j = 0; j < layout.mOccupied[0].length; j++) {
			for (int i = 0; i < layout.mOccupied.length; i++) {
				boolean isOccupied = layout.mOccupied[i][j];
				if (!isOccupied) {
					loc[0] = i;
					loc[1] = j;
					isVancent = true;
					break;
				}
			}
			if (isVancent) {
				break;
			}
		}
		return loc;
	}

	/**
	 * Same hidden-app filter as addAppToDesktop; the chosen app fills the given dock slot.
	 */
	public void pickAppToDockBar(final int positionInDockBar) {

		ArrayList<AppInfo> data = mModel.getAllAppsList().data;
		if (data.size() == 0) {
			return;
		}
		final ArrayList<AppInfo> showList = new ArrayList<AppInfo>();
		for (AppInfo a: data) {
			if (!a.isHide) {
				showList.add(a);
			}
		}
		AppToDockAdapter adapter = new AppToDockAdapter(Launcher.this,
				showList);
		Dialog dialog = new RuiAlertDialog.Builder(this).setTitle(
				R.string.title_select_application).setAdapter(adapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppInfo info = showList.get(which);
						completeAddAppToDockBar(info, positionInDockBar);
					}
				}).create();
		dialog.show();

	}

	/**
	 * The dock slot index is stored in cellX; that slot's empty frame is hidden and the app joins
	 * mDesktopItems.
	 */
	private void completeAddAppToDockBar(AppInfo info, int positionInDockBar) {
		info.cellX = positionInDockBar;
		mDockBar.addInDockBar(info);
		mDockBar.getDockViewArray()[positionInDockBar].showFrame(false);
		mDesktopItems.add(info);
	}

	/**
	 * Only records the folder and locks the workspace, so onSaveInstanceState keeps the rename
	 * pending.
	 */
	void showRenameDialog(FolderInfo info) {
		mFolderInfo = info;
		mWaitingForResult = true;
	}

	/**
	 * The cell becomes the target for whatever the add dialog's choice completes.
	 */
	private void showAddDialog(CellLayout.CellInfo cellInfo) {
		mAddItemCellInfo = cellInfo;
		mWaitingForResult = true;
		showDialog(DIALOG_CREATE_SHORTCUT);
	}

	public void changeIFolderName(String name, long folderInfoId) {
		// A null or empty name is ignored. The folder must already be in sFolders.
		if (name != null && !TextUtils.isEmpty(name)) {
			FolderInfo folderInfo = sFolders.get(folderInfoId);
			folderInfo.title = name;
			if (this == null) {
				Log.v(Launcher.TAG + "_SYL",
						"changeIFolderName context == null ");
			}
			LauncherModel.updateItemInDatabase(this, folderInfo);

			// While loading, the loader is restarted to pick up the new title. Otherwise the
			// visible icon is relabelled; if it is not on the workspace, a reload is started.
			if (mWorkspaceLoading) {
				mModel.startLoader(this, false, false);
			} else {
				final FolderIcon folderIcon = (FolderIcon) mWorkspace
						.getViewForTag(folderInfo);
				if (folderIcon != null) {
					folderIcon.setText(name);
					getWorkspace().requestLayout();
				} else {
					// The folder is on a different page of the workspace,
					// so reload to update it
					mWorkspaceLoading = true;
					mModel.startLoader(this, false, false);
				}
			}
		}
	}

	@Override
	public boolean isAllAppsVisible() {
		return (mAllAppsView != null) ? mAllAppsView.isVisible() : false;
	}

	/**
	 * A zoom of 1.0 means all apps fully shown, so the workspace is hidden.
	 */
	@Override
	public void zoomed(float zoom) {
		if (zoom == 1.0f) {
			mWorkspace.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the all apps view.
	 */
	void showAllApps(boolean animated) {
		// Hides the workspace, dock cluster and indicator, zooms all apps in, gives it focus and
		// hides the drop zones.
		hideWorkSpace();
		mAllAppsView.zoom(1.0f, animated);
		mAllAppsView.setFocusable(true);
		mAllAppsView.requestFocus();
		mDeleteZone.setVisibility(View.GONE);
		mRuiDeleteAppZone.setVisibility(View.GONE);
		mInfoZone.setVisibility(View.GONE);
	}

	/**
	 * Hides the workspace, the bottom cluster and the indicator.
	 */
	void hideWorkSpace() {
		bottomCluster.setVisibility(View.INVISIBLE);
		mWorkspace.setVisibility(View.GONE);
		mDesktopIndicator.setVisibility(View.GONE);
	}

	/**
	 * Zoom the camera back into the workspace, hiding 'extra' views.
	 * 
	 * @param animated
	 *            If true, the transition will be animated.
	 */
	public void closeAllApps(boolean animated) {
		// Does nothing if all apps is already hidden. Otherwise it restores the dock and
		// workspace, zooms out, focuses the current screen, closes any folder and leaves category
		// edit mode.
		if (mAllAppsView.isVisible()) {
			showHotseat(false);
			mWorkspace.setVisibility(View.VISIBLE);
			mAllAppsView.zoom(0.0f, animated);
			mAllAppsView.setFocusable(false);
			mWorkspace.getChildAt(mWorkspace.getCurrentScreen()).requestFocus();
			if (folder != null)
				folder.closeFolderCurrent();
			setCategoryEdit(false);
		}
	}

	/**
	 * Shows the hotseat area.
	 */
	void showHotseat(boolean hideHandle) {
		// The dock cluster, handle, workspace and indicator fade back in together.
		bottomCluster.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_slow));
		bottomCluster.setVisibility(View.VISIBLE);
		mHandleView.setVisibility(View.VISIBLE);
		mWorkspace.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_slow));
		mWorkspace.setVisibility(View.VISIBLE);
		mDesktopIndicator.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_slow));
		mDesktopIndicator.setVisibility(View.VISIBLE);
	}

	void lockAllApps() {
	}

	void unlockAllApps() {
	}

	/**
	 * Bind callbacks call this; while paused, the next onResume reloads, so binds that arrive in
	 * the background are replayed. Returns whether a reload was flagged.
	 */
	public boolean setLoadOnResume() {
		if (mPaused) {
			mOnResumeNeedsLoad = true;
			return true;
		} else {
			return false;
		}
	}

	public int getCurrentWorkspaceScreen() {
		if (mWorkspace != null) {
			return mWorkspace.getCurrentScreen();
		} else {
			return SCREEN_COUNT / 2;
		}
	}

	/**
	 * Refreshes the shortcuts shown on the workspace.
	 */
	public void startBinding() {
		// Empties every screen before a load rebinds it and clears the weather widget registry so
		// stale views are dropped.
		final Workspace workspace = mWorkspace;
		final int count = workspace.getChildCount();
		for (int i = 0; i < count; i++) {
			// Use removeAllViewsInLayout() to avoid an extra requestLayout()
			// and
			// invalidate().
			((ViewGroup) workspace.getChildAt(i)).removeAllViewsInLayout();
		}
		RuiWidget.weatherWidgets.clear();
	}

	/**
	 * Given a list of ItemInfos passed in
	 * 
	 * @param shortcuts
	 *            , we add them to the workspace one by one.
	 */
	public void bindItems(ArrayList<ItemInfo> shortcuts, int start, int end) {
		// Binds shortcuts[start, end). A start past the last item returns at once.
		setLoadOnResume();
		final Workspace workspace = mWorkspace;
		if (start > shortcuts.size() - 1)
			return;
		for (int i = start; i < end; i++) {
			final ItemInfo item = shortcuts.get(i);
			UtiliesDimension uti = UtiliesDimension.getInstance(this);
			int longOrientationCells = uti.getLongAxisCells();
			int shortOrientationCells = uti.getShortAxisCells();
			boolean isPortrait = uti.isPortrait();
			// skip items that lie outside the current grid
			final int cellXCount = isPortrait ? shortOrientationCells
					: longOrientationCells;
			final int cellYCount = isPortrait ? longOrientationCells
					: shortOrientationCells;
			// Items outside the grid are skipped: with a short axis of 4 and a long axis of 5 in
			// portrait, cellX 4 or cellY 5 is skipped. Skipped items are also kept out of
			// mDesktopItems.
			if (item.cellX >= cellXCount) {
				continue;
			}
			if (item.cellY >= cellYCount) {
				continue;
			}
			mDesktopItems.add(item);
			switch (item.itemType) {
			case LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION: // application
			case LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT: // shortcut
				final View shortcut = createShortcut((ShortcutInfo) item);
				workspace.addInScreen(shortcut, item.screen, item.cellX,
						item.cellY, 1, 1, false);
				break;
			// Folder icons are inflated against the current screen for layout params and placed on
			// the item's own screen.
			case LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER: // user folder
				FolderIcon newFolder = FolderIcon.fromXml(
						R.layout.folder_icon,
						this,
						(ViewGroup) workspace.getChildAt(workspace.getCurrentScreen()),
						(UserFolderInfo) item);
				workspace.addInScreen(newFolder, item.screen, item.cellX,
						item.cellY, 1, 1, false);
				newFolder = FolderIcon.fromXml(
						R.layout.folder_icon,
						this,
						(ViewGroup) workspace.getChildAt(workspace.getCurrentScreen()),
						(UserFolderInfo) item);
				break;
			// The search widget spans the full row width: the short-axis count in portrait, the
			// long-axis count in landscape.
			case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SEARCH: // search widget
				SearchWidgetView v = (SearchWidgetView) mInflater.inflate(
						R.layout.widget_search, null);

				final CustomWidget search = (CustomWidget) item;
				v.setTag(search);
				int span = UtiliesDimension.getInstance(this).isPortrait() ? UtiliesDimension
						.getInstance(this).getShortAxisCells()
						: UtiliesDimension.getInstance(this).getLongAxisCells();
				workspace.addInScreen(v, item.screen, item.cellX, item.cellY,
						span, item.spanY);
				RuiWidget.addSearchWidget(v);
				break;
			case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_WEATHER: // weather widget
				int wScreen = workspace.getCurrentScreen();
				View wView = mInflater.inflate(R.layout.widget_weather,
						(ViewGroup) workspace.getChildAt(wScreen), false);
				WeatherView weather = (WeatherView) wView
						.findViewById(R.id.widget_weather);
				weather.setLauncher(this);
				final CustomWidget wWidget = (CustomWidget) item;
				wView.setTag(wWidget);
				// On medium-small screens the weather widget is widened to 4 columns before
				// placement.
				if (LauncherApplication.screenType == LauncherApplication.MEDIUM_SMALL_SCREEN) {
					item.spanX = 4;
				}
				workspace.addInScreen(wView, item.screen, item.cellX,
						item.cellY, item.spanX, item.spanY);
				RuiWidget.addWeather(weather, wWidget.id);
				break;
			case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SWITHCER: // switcher widget
				int switcherScreen = workspace.getCurrentScreen();

				View switcherView = mInflater.inflate(
						R.layout.widget_switcher_small,
						(ViewGroup) workspace.getChildAt(switcherScreen), false);

				SwitcherView switcher = (SwitcherView) switcherView
						.findViewById(R.id.switcherContainer);
				switcher.setIconResouce(R.drawable.widget_switcher_icon);

				final CustomWidget sWidget = (CustomWidget) item;
				switcherView.setTag(sWidget);
				workspace.addInScreen(switcherView, item.screen, item.cellX,
						item.cellY, 1, 1, false);
				// The switcher is registered both under SWITCH_ID plus its item id and in the
				// general switcher list.
				RuiWidget.addSwither(RuiWidget.SWITCH_ID + item.id, switcher);

				RuiWidget.addSwither(switcher);
				break;
			// Cleaner, recent-task and recent-app views are tagged with their CustomWidget and
			// route clicks to onClick; the cleaner is also registered under CLEAN_ID plus its id.
			case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_CLEANER: // cleaner widget
				int cScreen = workspace.getCurrentScreen();

				View view = mInflater
						.inflate(R.layout.cleaner_view_desktop,
								(ViewGroup) workspace.getChildAt(cScreen),
								false);

				CleanerShortcut cleanerShortcut = (CleanerShortcut) view
						.findViewById(R.id.desktop_cleaner_view);

				final CustomWidget cWidget = (CustomWidget) item;
				view.setTag(cWidget);
				view.setOnClickListener(this);
				workspace.addInScreen(view, item.screen, item.cellX, item.cellY, 1, 1, false);
				RuiWidget.addCleaner(RuiWidget.CLEAN_ID + cWidget.id, cleanerShortcut);

				break;
			case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_RECENTTASK: // recent tasks widget
				int rtScreen = workspace.getCurrentScreen();

				View recenttaskView = mInflater.inflate(
						R.layout.widget_recenttask,
						(ViewGroup) workspace.getChildAt(rtScreen), false);

				RecentTaskShortcut recentTaskShortcut = (RecentTaskShortcut) recenttaskView
						.findViewById(R.id.desktop_recenttask_view);
				recentTaskShortcut.setDrawable(ThemeXmlParse.getInstance().getWidget_recenttask_icon());
				final CustomWidget rtWidget = (CustomWidget) item;
				recenttaskView.setTag(rtWidget);

				recenttaskView.setOnClickListener(this);

				workspace.addInScreen(recenttaskView, item.screen, item.cellX,
						item.cellY, 1, 1, false);

				break;
			case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_RECENTAPPS: // recent apps widget
				int rScreen = workspace.getCurrentScreen();
				View recentappsView = mInflater.inflate(
						R.layout.widget_recentapps,
						(ViewGroup) workspace.getChildAt(rScreen), false);

				RecentAppsShortcut recentAppsShortcut = (RecentAppsShortcut) recentappsView
						.findViewById(R.id.desktop_recentapps_view);
				recentAppsShortcut.setDrawable(ThemeXmlParse.getInstance().getWidget_recentapps_icon());
				recentAppsShortcut.setDragController(mDragController);
				final CustomWidget rWidget = (CustomWidget) item;
				recentappsView.setTag(rWidget);

				recentappsView.setOnClickListener(this);
				workspace.addInScreen(recentappsView, item.screen, item.cellX,
						item.cellY, 1, 1, false);
				break;

			case LauncherSettings.Favorites.ITEM_TYPE_WIDGET_DOWNLOADAPPS: // download apps
				DownLoadAppsInfo info = (DownLoadAppsInfo) item;
				View downlaodapps = managerApps.getAppsView(info);
				// Recommendation entries, identified by their indicator image, are left off the
				// screen when Channel says recommendations are hidden; they still join
				// mDesktopItems.
				if (info.imgres == R.drawable.essential_recommend_indiactor
						|| info.imgres == R.drawable.app_recommend_indiactor) {
					if (!Channel.needHideRecommends(this)) {
						workspace.addInScreen(downlaodapps, info.screen, info.cellX,
								info.cellY, 1, 1, false);
					}
				} else {
					workspace.addInScreen(downlaodapps, info.screen, info.cellX,
							info.cellY, 1, 1, false);
				}
			break;
			}
		}
		workspace.requestLayout();
	}

	/**
	 * The loaded folders replace the whole static map.
	 */
	public void bindFolders(HashMap<Long, FolderInfo> folders) {
		setLoadOnResume();
		sFolders.clear();
		sFolders.putAll(folders);
	}

	/**
	 * Recreates the host view for a saved widget id, tags it with its info and places it at the
	 * saved cell and span.
	 */
	public void bindAppWidget(LauncherAppWidgetInfo item) {
		setLoadOnResume();

		final Workspace workspace = mWorkspace;
		final int appWidgetId = item.appWidgetId;

		final AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager
				.getAppWidgetInfo(appWidgetId);
		item.hostView = mAppWidgetHost.createView(this, appWidgetId,
				appWidgetInfo);
		item.hostView.setAppWidget(appWidgetId, appWidgetInfo);
		item.hostView.setTag(item);
		workspace.addInScreen(item.hostView, item.screen, item.cellX,
				item.cellY, item.spanX, item.spanY, false);
		workspace.requestLayout();
		mDesktopItems.add(item);
	}

	/**
	 * Callback saying that we are done loading.
	 */
	public void finishBindingItems() {
		// Runs once loading is complete: focuses the current screen if a creation bundle exists,
		// applies the deferred framework restore (errors are printed and ignored), then unlocks
		// the workspace.
		setLoadOnResume();
		if (mSavedState != null) {
			if (!mWorkspace.hasFocus()) {
				mWorkspace.getChildAt(
						mWorkspace.getCurrentScreen())
						.requestFocus();
			}
			mSavedState = null;
		}

		if (mSavedInstanceState != null) {
			try {
				super.onRestoreInstanceState(mSavedInstanceState);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSavedInstanceState = null;
		}
		mWorkspaceLoading = false;

		int currentScreen = mWorkspace.getCurrentScreen();
		int screenCounts = mWorkspace.getChildCount();
		// An out-of-range current screen falls back to 0: current 4 with 3 screens shows screen 0,
		// and the indicator follows.
		mWorkspace.setScreen(currentScreen < screenCounts ? currentScreen : 0);
		mDesktopIndicator.setCurrent(currentScreen < screenCounts ? currentScreen : 0);
		setIndicateScreenSize(mWorkspace.getChildCount());

		// Time, weather and cleaner services start only after items are bound; then the desktop
		// layout utility runs and a theme-install notice is sent.
		RuiWidget.startTimeAndWeatherServices(Launcher.this);

		RuiWidget.startCleanerStateServices(Launcher.this);

		LayoutDesktopUtil.layoutDesktop(this);

		LayoutDesktopUtil.sendThemeInstall(Launcher.this);

	}

	/**
	 * Add the icons for all apps.
	 * 
	 * @param apps
	 *            All the apps.
	 */
	public void bindAllApplications(ArrayList<AppInfo> apps, boolean isClassified) {
		// On the first bind after install, "ClassifySecond" defaults to true, so classification is
		// requested once; the flags written afterwards stop it from repeating.
		mAllAppsView.setApps(apps, isClassified);

		if (UtiliesDimension.getsPreferences(this).getBoolean("ClassifySecond", true)) {
			LauncherApplication.requestClassify(Launcher.this, false, null);
			UtiliesDimension.getsPreferences(this).edit().putBoolean("ClassifySecond", false).commit();
			UtiliesDimension.getsPreferences(this).edit().putBoolean("YYF_KEY", true).commit();
		}
	}

	/**
	 * Packages were installed.
	 * 
	 * @param apps
	 *            The apps that were added.
	 */
	public void bindAppsAdded(ArrayList<AppInfo> apps) {
		setLoadOnResume();

		// The add dialog is dropped so it is rebuilt with current data the next time it opens.
		removeDialog(DIALOG_CREATE_SHORTCUT);
		mAllAppsView.addApps(apps);
	}

	/**
	 * Packages were updated.
	 * 
	 * @param apps
	 *            The apps that were updated.
	 */
	public void bindAppsUpdated(ArrayList<AppInfo> apps) {
		setLoadOnResume();

		removeDialog(DIALOG_CREATE_SHORTCUT);
		mWorkspace.updateShortcuts(apps);
		mAllAppsView.updateApps(apps);
	}

	/**
	 * Packages were uninstalled.
	 * 
	 * @param apps
	 *            The apps that were removed.
	 */
	public void bindAppsRemoved(final ArrayList<AppInfo> apps, boolean permanent) {

		// Workspace shortcuts are removed only for a permanent removal; the all-apps view and the
		// dock drop the apps in every case.
		removeDialog(DIALOG_CREATE_SHORTCUT);

		if (permanent) {
			mWorkspace.removeItems(apps);
		}

		mAllAppsView.removeApps(apps);
		mDockBar.removeItems(apps);
	}

	/**
	 * Logs the loading and waiting flags, the saved bundles and the tracked counts, then asks the
	 * model and all-apps view to log their own state.
	 */
	public void dumpState() {
		Log.d(TAG, "BEGIN launcher2 dump state for launcher " + this);
		Log.d(TAG, "mSavedState=" + mSavedState);
		Log.d(TAG, "mWorkspaceLoading=" + mWorkspaceLoading);
		Log.d(TAG, "mRestoring=" + mRestoring);
		Log.d(TAG, "mWaitingForResult=" + mWaitingForResult);
		Log.d(TAG, "mSavedInstanceState=" + mSavedInstanceState);
		Log.d(TAG, "mDesktopItems.size=" + mDesktopItems.size());
		Log.d(TAG, "sFolders.size=" + sFolders.size());
		mModel.dumpState();
		mAllAppsView.dumpState();
		Log.d(TAG, "END launcher2 dump state");
	}

	/**
	 * Both fields refer to the same dock view set in setupViews.
	 */
	private DockBar mDockBar;
	private DockBar dockBar;
	private ImageView menuMore;
	private ImageView recommend;
	public int workspacescreenNum;

	@Override
	public void bindDockItems(ArrayList<ItemInfo> dockitems) {
		setLoadOnResume();
		DockBar dockbar = mDockBar;
		// Rebuilds the dock from scratch. Items are sorted by cellX, so slots fill in order, and
		// only applications and shortcuts whose container is the dock are placed; then empty slots
		// are filled and frames shown.
		dockbar.clear();
		dockbar.createLayout();
		int N = dockitems.size();
		Collections.sort(dockitems, LauncherModel.getItemCellXComperator());
		for (int i = 0; i < N; i++) {
			final ItemInfo item = dockitems.get(i);
			switch (item.itemType) {
			case LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION: // application
			case LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT: // shortcut
				if (item.container == LauncherSettings.Favorites.CONTAINER_DOCK) {
					dockbar.addInDockBar(item);
				}
				break;
			}
		}
		mDockBar.fillToDockBar();
		mDockBar.showFrame();
	}

	public void indicateSreen(int pos) {
		if (mDesktopIndicator != null) {
			mDesktopIndicator.fullIndicate(pos);
		}
	}

	public void setIndicateScreenSize(int size) {
		if (mDesktopIndicator != null) {
			mDesktopIndicator.setItems(size);
		}
	}

	public void addInScreen(View child, int screen, int x, int y) {
		mWorkspace.addInScreen(child, screen, x, y, 1, 1);
	}

	public LauncherModel getModel() {
		return mModel;
	}

	protected boolean isEditMode() {
		return mIsEditMode;
	}

	/**
	 * Opens the resize overlay for a hosted widget. Cell size is the workspace size minus padding,
	 * divided by the cell count: width 480 with 10-pixel side paddings and 4 columns gives minw
	 * 115.
	 */
	protected void editWidget(View widget) {
		if (mWorkspace != null) {
			mIsWidgetEditMode = true;
			final CellLayout screen = (CellLayout) mWorkspace.getChildAt(mWorkspace.getCurrentScreen());
			if (screen != null) {
				mlauncherAppWidgetInfo = (LauncherAppWidgetInfo) widget.getTag();
				final int appWidgetId = ((AppWidgetHostView) widget).getAppWidgetId();
				int minw = (mWorkspace.getWidth() - screen.getLeftPadding()
						- screen.getRightPadding()) / screen.getCountX();
				int minh = (mWorkspace.getHeight() - screen.getBottomPadding()
						- screen.getTopPadding()) / screen.getCountY();
				mScreensEditor = new ResizeViewHandler(Launcher.this);

				// The widget's pixel rectangle follows from its cell and span: cellX 1, spanX 2
				// gives x = 1·115 + 10 = 125 and width 230. The minimum resize is one cell less 10
				// pixels.
				int width = mlauncherAppWidgetInfo.spanX
						* minw;
				int height = mlauncherAppWidgetInfo.spanY
						* minh;
				final Rect screenRect = new Rect(screen.getLeftPadding(),
						screen.getTopPadding(), screen.getWidth()
								- screen.getRightPadding(),
						screen.getHeight() - screen.getBottomPadding());
				final int x = mlauncherAppWidgetInfo.cellX * minw
						+ screen.getLeftPadding();
				final int y = mlauncherAppWidgetInfo.cellY * minh
						+ screen.getTopPadding();

				// Starts at {1, 1}, so the first resize event at a different cell or span counts
				// as a change.
				final int[] spans = { 1, 1 };
				final int[] position = { 1, 1 };
				final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) widget.getLayoutParams();
				final RectF widgetRect = new RectF(x, y, x + width, y + height);
				((ResizeViewHandler) mScreensEditor).setup(null, screenRect,
						widgetRect, false, false, minw - 10, minh - 10);

				mDragLayer.addView(mScreensEditor);
				// Snap the sizing rectangle to the cell grid
				((ResizeViewHandler) mScreensEditor)
						.setOnValidateSizingRect(new ResizeViewHandler.OnSizeChangedListener() {

							@Override
							public void onTrigger(RectF r) {
								// Snaps the dragged rectangle to the grid: left 250 gives
								// round((250 − 10) / 115) = 2, i.e. 2·115 + 10 = 240. Width and
								// height round to whole cells of at least 1.
								float left = (float) Math
										.round((r.left - screen.getLeftPadding()) / minw)
										* minw + screen.getLeftPadding();
								float top = (float) Math
										.round((r.top - screen.getTopPadding()) / minh)
										* minh + screen.getTopPadding();
								float right = left
										+ Math.max(Math.round(r.width() / minw), 1) * minw;
								float bottom = top
										+ Math.max(Math.round(r.height() / minh), 1) * minh;
								r.set(left, top, right, bottom);
							}
						});

				final Rect checkRect = new Rect();
				((ResizeViewHandler) mScreensEditor)
						.setOnSizeChangedListener(new ResizeViewHandler.OnSizeChangedListener() {

							@Override
							public void onTrigger(RectF r) {
								// Converts the snapped rectangle back to cells and checks it
								// against the other items on this screen; an overlap only marks
								// the overlay as colliding.
								int newSpans[] = { Math.max(Math.round(r
										.width() / minw), 1),
										Math.max(Math.round(r.height() / minh), 1) };
								int newPosition[] = {
										Math.round((r.left - screen.getLeftPadding()) / minw),
										Math.round((r.top - screen.getTopPadding()) / minh) };
								checkRect.set(newPosition[0], newPosition[1],
										newPosition[0] + newSpans[0],
										newPosition[1] + newSpans[1]);

								boolean occupied = ocuppiedArea(screen.getScreen(),
										appWidgetId, checkRect);
								if (!occupied)
									((ResizeViewHandler) mScreensEditor)
											.setColliding(false);
								else {
									((ResizeViewHandler) mScreensEditor)
											.setColliding(true);
								}

								// A changed, free placement is written into the layout params and
								// the widget info at once; stopWidgetEdit saves it to the
								// database.
								if ((newPosition[0] != position[0]
										|| newPosition[1] != position[1]
										|| newSpans[0] != spans[0] || newSpans[1] != spans[1])
										&& !occupied) {
									position[0] = newPosition[0];
									position[1] = newPosition[1];
									spans[0] = newSpans[0];
									spans[1] = newSpans[1];

									lp.cellX = position[0];
									lp.cellY = position[1];
									lp.cellHSpan = spans[0];
									lp.cellVSpan = spans[1];
									widget.setLayoutParams(lp);
									mlauncherAppWidgetInfo.cellX = lp.cellX;
									mlauncherAppWidgetInfo.cellY = lp.cellY;
									mlauncherAppWidgetInfo.spanX = lp.cellHSpan;
									mlauncherAppWidgetInfo.spanY = lp.cellVSpan;
									widget.setTag(mlauncherAppWidgetInfo);
								}
							}

						});

			}
		}

	}

	/**
	 * Saves the edited widget's final cell and span as a desktop item, then removes the resize
	 * overlay.
	 */
	private void stopWidgetEdit() {
		mIsWidgetEditMode = false;
		if (mlauncherAppWidgetInfo != null) {
			LauncherModel.resizeItemInDatabase(this, mlauncherAppWidgetInfo,
					LauncherSettings.Favorites.CONTAINER_DESKTOP,
					mlauncherAppWidgetInfo.screen, mlauncherAppWidgetInfo.cellX,
					mlauncherAppWidgetInfo.cellY, mlauncherAppWidgetInfo.spanX,
					mlauncherAppWidgetInfo.spanY);
			mlauncherAppWidgetInfo = null;
		}
		if (mScreensEditor != null) {
			mDragLayer.removeView(mScreensEditor);
			mScreensEditor = null;
		}
	}

	public void addItemInDesktop(ItemInfo item) {
		mDesktopItems.add(item);
	}

	public void removeItemInDesktop(ItemInfo item) {
		mDesktopItems.remove(item);
	}

	/**
	 * Removes the view, the tracked entry and the database row, in that order.
	 */
	public void removeAndUpdateInDesktop(ItemInfo item) {
		removeViewByItemInfo(item);
		mDesktopItems.remove(item);
		LauncherModel.deleteItemFromDatabase(this, item);
	}

	public void removeViewByItemInfo(ItemInfo info) {
		if (info != null) {
			switch ((int) info.container) {
			// Dock items are removed by their slot index in cellX. Desktop items are found by id
			// among the children of their screen; a missing view is only logged.
			case LauncherSettings.Favorites.CONTAINER_DOCK: // dock bar
				final int position = info.cellX;
				mDockBar.deleteItemAt(position);
				mDockBar.showFrame();
				break;
			case LauncherSettings.Favorites.CONTAINER_DESKTOP: // desktop
				View targetView = null;
				CellLayout layout = (CellLayout) mWorkspace.getChildAt(info.screen);
				for (int i = 0; i < layout.getChildCount(); i++) {
					View view = layout.getChildAt(i);
					ItemInfo item = (ItemInfo) view.getTag();
					if (item.id == info.id) {
						targetView = view;
						break;
					}
				}
				if (targetView != null) {
					targetView.clearAnimation();
					layout.removeView(targetView);
				}
				Log.i(TAG, "targetView = " + targetView);
				break;
			}
		}
	}

	/**
	 * Returns true when rect, in cells, overlaps any tracked item or folder on the given screen.
	 * The widget with the given id is skipped so it does not collide with itself. Rect.intersect
	 * changes rect only when it returns true, and the method returns immediately then.
	 */
	boolean ocuppiedArea(int screen, int id, Rect rect) {
		ArrayList<ItemInfo> desktopItems = mDesktopItems;
		int count = desktopItems.size();
		Rect r = new Rect();

		for (int i = 0; i < count; i++) {

			if (desktopItems.get(i).screen == screen) {
				ItemInfo it = desktopItems.get(i);
				if (it instanceof LauncherAppWidgetInfo) {
					LauncherAppWidgetInfo item = (LauncherAppWidgetInfo) it;
					if (id != item.appWidgetId) {
						r.set(item.cellX, item.cellY, item.cellX + item.spanX,
								item.cellY + item.spanY);
					} else
						continue;
				} else
					r.set(it.cellX, it.cellY, it.cellX + it.spanX,
							it.cellY + it.spanY);
				if (rect.intersect(r)) {
					return true;
				}
			}

		}
		// Folders in sFolders are checked separately, because folders are not necessarily in
		// mDesktopItems.
		Collection<FolderInfo> list = sFolders.values();
		Iterator<FolderInfo> iterator = list.iterator();
		while (iterator.hasNext()) {
			FolderInfo info = iterator.next();
			if (info.screen == screen) {
				r.set(info.cellX, info.cellY, info.cellX + info.spanX, info.cellY
						+ info.spanY);
				if (rect.intersect(r)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void bindClassifiedsAdded(List<AppInfo> apps) {
		mAllAppsView.updateAppsAfterClassify((ArrayList<AppInfo>) apps);
	}

	public DockBar getDockBar() {
		return mDockBar;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Parses the JSON response for "downloadUrl" and "describe". A missing key throws
	 * JSONException, which is printed, and no dialog appears.
	 */
	void showRuiUpdateDialog(final Context context, String response) {

		try {
			final JSONObject resObj = new JSONObject(response);
			final String url = resObj.getString("downloadUrl");
			String describe = resObj.getString("describe");
			Log.i(TAG, " url" + url);
			Log.i(TAG, " describe" + describe);
			RuiAlertDialog.Builder adBuilder = new RuiAlertDialog.Builder(context);
			adBuilder.setMessage(describe);
			adBuilder.setTitle("RUI\u66f4\u65b0\u63d0\u9192");
			adBuilder.setPositiveButton("\u73b0\u5728\u4e0b\u8f7d",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// With a network, the update downloads through DownloadService with a
							// component pointing back to Launcher; without one, an invalid-network
							// notice is shown.
							try {
								if (url != null) {
									if (RUtilities.isNetworkAvailable(context)) {
										Log.i("", "RUI download ...");
										DownloadInfo di = new DownloadInfo("RUI", url, DownloadManager.DOWNLOAD_TYPE_RUI);
										di.component = new ComponentName(Launcher.this
												.getApplication(), Launcher.class);
										DownloadService.startDownload(Launcher.this.getApplication(), di);
									} else {
										NotiManager.showInvalidNetwork(
												context, false);
									}
								}
							} catch (Exception e) {
								Log.v("err", e.toString());
							}
						}
					});
			adBuilder.setNegativeButton("\u4ee5\u540e\u518d\u8bf4",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
			adBuilder.create().show();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Last applied orientation; onNewIntent compares it to decide whether to reapply the
	 * configuration.
	 */
	private int orientation;

	@Override
	public void bindMainHomeCapacity() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// UtiliesDimension is fetched with true before anything else, so the wallpaper and cell
		// counts below use fresh dimensions. The flag set next tells the thumbnail editor the
		// configuration changed.
		UtiliesDimension.getInstance(this, true);
		try {
			super.onConfigurationChanged(newConfig);
			setWallpaperDimension();
			setConfigChange(true);
			orientation = getResources().getConfiguration().orientation;
		} catch (Exception e) {
			e.printStackTrace();
		}
		localeChangeSurporter.onConfigurationChanged(newConfig);
	}

	/**
	 * Both add targets point at the first free cell of the current screen before the built-in
	 * widget list opens.
	 */
	public void showRuiDialog() {
		mAddItemCellInfo = mMenuAddInfo = getVacentCellInfo();
		mWaitingForResult = true;
		showDialog(DIALOG_FORRUI);
	}

	private ScreenEditManager screenEditManager;
	private ThumbParentGroup thumbparentGroup;
	private MenuManager mMenuManager;

	public void showMenu(boolean isShow) {
		mMenuManager.showOutside(isShow);
		mMenuManager.displayMenu();
	}

	public DeleteZone getDeleteZone() {
		return mDeleteZone;
	}

	public AllApps2D getAllApps2D() {
		return mAllAppsView;
	}

	public void setCategoryEdit(boolean edit) {
		categoryEdit = edit;
		mDragController.setCategoryEdit(edit);
		// The all-apps background darkens in category edit: black at alpha 0xaf (175 of 255)
		// instead of 0x6f (111 of 255).
		mAllAppsView.setBackgroundColor(edit ? 0xaf000000 : 0x6f000000);
		mAllAppsView.changeNavLayout(edit);
		if (edit) {
			mAllAppsView.getRingViewLayout().initChildView();
			mAllAppsView.getCircleViewLayout().initChildView();
		}
	}

	public boolean getCategoryEdit() {
		return categoryEdit;
	}

	public WorkspaceCling getWorkspaceCling() {
		return workspaceCling;
	}

	/**
	 * Counts handle toggles. The all-apps guide shows only when the count reaches exactly 2 with
	 * all apps visible, it has not been shown yet, and currentVersion was set on first run.
	 */
	private void showAppClingFirstView() {
		workspaceCling
				.saveHomeToAppCount(workspaceCling.getHomeToAppCount() + 1);
		SharedPreferences sp = UtiliesDimension.getsPreferences(this);
		boolean isFirstShowClassfy = sp.getBoolean("isFirstShowClassfy", true);
		boolean isCurrentVesrion = sp.getBoolean("currentVersion", false);
		if (workspaceCling.getHomeToAppCount() == 2 && isAllAppsVisible()
				&& isFirstShowClassfy && isCurrentVesrion) {
			mAllAppsView.getAppWorkspaceCling().showFirstView();
		}
	}

	public HashMap<Long, FolderInfo> getFolders() {
		return sFolders;
	}

	/**
	 * Reloads with the locale flag, rebuilds the menu and relabels the drop zones and edit-back
	 * text in the new language.
	 */
	public void launcherLocaleChanged() {
		mModel.startLoader(this, false, true);
		mMenuManager = new MenuManager(this, screenEditManager);

		mDeleteZone.setText(R.string.detele_text);
		mInfoZone.setText(R.string.information);
		mRuiDeleteAppZone.setText(R.string.uninstall_text);
		((TextView) findViewById(R.id.edit_back_text))
				.setText(R.string.nav_edit_back);
	}

	public RHandleView getHandleView() {
		return mHandleView;
	}

	public MenuManager getMenuManager() {
		return mMenuManager;
	}

	public DragLayer getDragLayer() {
		return mDragLayer;
	}

	private View currentFolderView;
	private FolderAnimationListener folder_listener;
	private GridViewHelp mGridViewHelp;
	public SessionApps sessionApps;
	private IManagerApps managerApps;

	public FolderAnimationListener getFolderListener() {
		return folder_listener;
	}

	public GridViewHelp getGridViewHelp() {
		return mGridViewHelp;
	}

	public View getCurrentFolderView() {
		return currentFolderView;
	}

	/**
	 * Drops both managed dialogs so they are rebuilt with the new language.
	 */
	public void removeDialogForLocalChange() {
		removeDialog(DIALOG_CREATE_SHORTCUT);
		removeDialog(DIALOG_FORRUI);
	}

	/**
	 * Rebuilds the category rings only while in category edit mode, and relabels the hide-app
	 * text.
	 */
	public void refreshCircleForLocalChange() {
		if (categoryEdit) {
			mAllAppsView.getRingViewLayout().initChildView();
			mAllAppsView.getCircleViewLayout().initChildView();
		}
		mAllAppsView.getHideText().setText(R.string.menu_hide_app);
	}

	private class ConnectivityReceiver extends BroadcastReceiver {
		String tag = "ConnectivityReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(tag, "onReceiver action:" + intent.getAction());
			// On a connectivity change with a network available, requests app classification and
			// an update check.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (RUtilities.isNetworkAvailable(context)) {
					LauncherApplication.requestClassify(context, true, null);
					LauncherApplication.requestRUIUpdate(Launcher.this, true);
				}
			}
		}

	}

	@Override
	public void bindTheme(String packageName) {
		// A theme is applied at most once per activity; the flag is set before parsing, so a
		// failed attempt is not retried.
		if (themeLoaded) {
			return;
		}

		themeLoaded = true;

		try {
			ThemeXmlParse mThemeXmlParse = ThemeXmlParse.getInstance();
			// Theme drawables come from the theme package's own context; an unknown package ends
			// in NameNotFoundException, which is printed.
			Context context = createPackageContext(packageName,
					Context.CONTEXT_IGNORE_SECURITY);
			mThemeXmlParse.parseXml(context);
			dockbar_bg_linear.setBackgroundDrawable(ThemeXmlParse.getInstance()
					.getDockbar_bg());
			nav_layout.setBackgroundDrawable(ThemeXmlParse.getInstance()
					.getNav_background());
			toHomeImageView.setImageDrawable(ThemeXmlParse.getInstance().getApp_to_home());

			ImageView toAppImageView = (ImageView)mHandleViewParent.findViewById(R.id.all_apps_image);
			toAppImageView.setImageDrawable(ThemeXmlParse.getInstance().getHome_to_app());
			menuMore.setImageDrawable(ThemeXmlParse.getInstance().getMenu_more());
			recommend.setImageDrawable(ThemeXmlParse.getInstance().getRecommend());

			SharedPreferences sp = UtiliesDimension.getsPreferences(this);
			String lastThemePackage = "lastThemePackage";
			// The wallpaper changes only when the theme differs from the last recorded one (this
			// app's own package by default), the theme provides a wallpaper (-1 means none), and
			// this activity's own preferences do not already record that package. The stream is
			// closed in every case.
			if (!packageName.equals(sp.getString(lastThemePackage,
					getPackageName()))) {

				WallpaperManager wpm = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);
				int wallpaperId = ThemeXmlParse.getInstance().getwallpaperId();
				if (wallpaperId != -1) {
					SharedPreferences pre = getPreferences(MODE_PRIVATE);
					String lastPackageName = pre.getString("theme_package",
							null);
					if (!packageName.equals(lastPackageName)) {
						InputStream is = null;
						try {
							is = context.getResources().openRawResource(
									wallpaperId);
							wpm.setStream(is);
							pre.edit()
									.putString("theme_package", packageName)
									.commit();
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

					}
				}
			}
			// Records the theme package as last applied after every successful parse.
			sp.edit().putString(lastThemePackage, packageName).commit();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public interface to the model.
	 */
	public LauncherModel getLauncherModel() {
		return mModel;
	}

	public void setMenuDispaly(boolean display) {
		mMenuManager.setMenuDisplay(display);
	}

	/**
	 * Reshapes the workspace after a database restore: a backup restore uses the saved screen
	 * count, and a first restore uses 5.
	 */
	private void restoreLauncher() {
		int screenNum = SCREEN_COUNT;
		if (BackupAndRestoreTools.dbRestore == true) {
			screenNum = UtiliesDimension.getBackUpPreferences(this).getInt(
					UtiliesDimension.KEY_BACKUP_SCREEN_NUM, SCREEN_COUNT);
		}
		// Extra screens are removed from the end: going from 7 to 5 removes index 6, then 5.
		// Missing ones are appended. The new count is saved.
		if (screenNum < workspacescreenNum) {
			for (int k = 0; k < workspacescreenNum - screenNum; k++) {
				mWorkspace.removeCellLayout(workspacescreenNum - 1 - k);
			}
		} else if (screenNum > workspacescreenNum) {
			for (int i = 0; i < screenNum - workspacescreenNum; i++) {
				mWorkspace.addCellLayout();
			}
		}
		workspacescreenNum = screenNum;
		UtiliesDimension.getBackUpPreferences(this).edit()
				.putInt(UtiliesDimension.KEY_WORKSPACE_NUM, screenNum).commit();

		// All screens are emptied because the following load rebinds them; only the layout at
		// index 3 gets setAllAppsToFolders(true).
		for (int i = mWorkspace.getChildCount(); i > 0; i--) {
			CellLayout cLayout = (CellLayout) mWorkspace.getChildAt(i - 1);
			cLayout.removeAllViewsInLayout();
		}

		for (int n = 0; n < mWorkspace.getChildCount(); n++) {
			CellLayout cLayout = (CellLayout) mWorkspace.getChildAt(n);
			if (n == 3) {
				cLayout.setAllAppsToFolders(true);
			} else {
				cLayout.setAllAppsToFolders(false);
			}
		}
		// Both restore flags are cleared so onResume restores only once, and tracked items are
		// dropped before the reload.
		BackupAndRestoreTools.dbFirstRestore = false;
		BackupAndRestoreTools.dbRestore = false;
		mDesktopItems.clear();
	}

	public boolean getConfigChange() {
		return isConfigchange;
	}

	public void setConfigChange(boolean isconfig) {
		isConfigchange = isconfig;
	}

}
