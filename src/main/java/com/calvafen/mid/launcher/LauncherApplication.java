/*
 * Sets up process-wide launcher state when the application starts and routes update and
 * classification events to the user. On the first run after install it deletes the theme thumbnail
 * download folder. It then sorts the screen into a size class, creates the shared bitmap cache and
 * LauncherModel, and registers the model for package and external-app broadcasts. A content
 * observer on the favorites table reloads the model after writes. A private receiver turns
 * classify and update broadcasts into ClassifyClient and RUIUpdateCheckExecutor runs. Update
 * results come back as messages to RHandler, which shows notifications, toasts or the download
 * screen.
 */
package com.calvafen.mid.launcher;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.calvafen.launcher.common.DeviceType;
import com.calvafen.launcher.common.NotiManager;
import com.calvafen.launcher.common.RContentHelper;
import com.calvafen.launcher.common.services.ClassifiedInfo;
import com.calvafen.launcher.common.services.ClassifyClient;
import com.calvafen.launcher.common.services.RUIUpdateCheckExecutor;
import com.calvafen.launcher.common.utils.RUtilities;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCache;
import com.dorletec.mid.launcher.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LauncherApplication extends Application {
    // 定义屏幕类型：小屏与中其他屏
	public static final int OTHER_OTHER_SCREEN = 9;
	/**
	 * Screen classes returned by getScreenType and stored in screenType.
	 */
	public static final int MEDIUM_OTHER_SCREEN = 1;
	public static final int MEDIUM_SMALL_SCREEN = 2;

	/**定义屏幕类型**/
    public static int screenType;
    /**
     * Set in onCreate, so it is null until the application has been created.
     */
    public static Resources resources;
	final String tag = "LauncherApplication";
	boolean DEBUG = true;
	/**
	 * Path under the external storage root that onCreate deletes once, on first run.
	 */
	public static final String EXT_DOWNLOAD="/rui/downloads/theme_thumbnail";
	//Icon cache
	public BitmapCache sBitmapCache;
	/**
	 * Both this field and sIsScreenLarge are filled in onCreate and read through the static
	 * getters below.
	 */
	public static int sScreenDensityDpi;
	private static boolean sIsScreenLarge;
	public LauncherModel mModel;
	private Handler mHandler;
	private RIntentBroadcastReceiver mRBroadcastReceiver;
	/**
	 * Held weakly and set through setLauncherProvider, which must be called before
	 * getLauncherProvider because this field starts out null.
	 */
	WeakReference<com.calvafen.mid.launcher.LauncherProvider> mLauncherProvider;
	/**
	 * A single instance is created with the application and handed out by getMywmParams to every
	 * caller.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	/**
	 * 写操作后需要更新 桌面
	 */
	private final ContentObserver mFavoritesObserver = new ContentObserver(new Handler()) {
		// The observer's Handler is built during field initialisation, so changes are delivered on
		// the looper of the thread that creates the application.
		@Override
		public void onChange(boolean selfChange) {
			if (DEBUG)
				Log.i(" Launcher application onChange", "===>startLoader");
			// Any write to a favorites URI that notifies observers triggers a full model reload.
			mModel.startLoader(LauncherApplication.this, false, false);
		}
	};
	/**
	 * Becomes true in onCreate when classification already happened, or in the receiver after the
	 * first successful classification.
	 */
	private static boolean isClassified = false;
	public void onCreate(){
		super.onCreate();
		// The flag lives in its own preferences file, so the download folder is wiped only once
		// per data lifetime; commit writes synchronously before startup continues.
		SharedPreferences cachePrefs = this.getSharedPreferences("app_first_create", Context.MODE_PRIVATE);	
		boolean isFirstCreate = cachePrefs.getBoolean("isFirst", true);
		if(isFirstCreate) {
			File downloadFile = new File(Environment.getExternalStorageDirectory() + EXT_DOWNLOAD);
			deleteFolder(downloadFile);
			cachePrefs.edit().putBoolean("isFirst", false).commit();
		}
		resources = getResources();
		final Configuration configuration = resources.getConfiguration();
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		// True only for the LARGE size bucket; XLARGE screens give false.
		sIsScreenLarge = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE;
        sScreenDensityDpi = metrics.densityDpi;
    	// Worked values are given at getScreenType.
    	screenType = getScreenType(metrics);

		sBitmapCache = BitmapCache.getInstance(getApplicationContext());
		mModel = new LauncherModel(this, sBitmapCache);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		// Package broadcasts carry a package: URI, so their filter needs the data scheme.
		registerReceiver(mModel, filter);
		
		IntentFilter sdfilter = new IntentFilter();
		sdfilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		sdfilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		// External-applications broadcasts carry no data URI and would not match a filter with a
		// scheme, so the same receiver is registered a second time with a separate filter.
		registerReceiver(mModel, sdfilter);
		
		ContentResolver resolver = getContentResolver();
		// notifyForDescendants is true, so changes to per-row URIs such as favorites/5 also reach
		// the observer.
		resolver.registerContentObserver(LauncherSettings.Favorites.CONTENT_URI, true, mFavoritesObserver);
		// Runs on the main looper; it is passed to RUIUpdateCheckExecutor as the target for
		// update-check results.
		mHandler = new RHandler(this);
		DeviceType.setMyDeviceType(1);
		mRBroadcastReceiver = new RIntentBroadcastReceiver();
		// Registers the filter that the receiver's constructor assembled from its action list.
		RUtilities.registerOwnReceiver(this, mRBroadcastReceiver, mRBroadcastReceiver.getFilter());
		// Before the first classification the model prepares the classified tables; otherwise the
		// static flag is raised at once.
		if (!RContentHelper.isClassified(this)) {
			mModel.initTableClassifieds(this);
		} else {
			isClassified = true;
		}
	}
	/**
	 * 获取屏幕类型
	 */
    private int getScreenType(DisplayMetrics metrics)
    {
    	//获得小边
    	int width = Math.min(metrics.widthPixels, metrics.heightPixels);
    	// Only the shorter edge is compared, so orientation does not change the result.
    	boolean isSmallScreenMedium = width < 550; //小边小于550视为小屏
    	int sType;
    	// Worked examples: 480x800 at 160 dpi gives MEDIUM_SMALL_SCREEN, 480x800 at 240 dpi gives
    	// OTHER_OTHER_SCREEN, and 600x1024 at 160 dpi gives MEDIUM_OTHER_SCREEN.
    	if(isSmallScreenMedium && metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
    	{
    		sType = MEDIUM_SMALL_SCREEN ;
    	}
    	else if(isSmallScreenMedium || metrics.densityDpi > DisplayMetrics.DENSITY_MEDIUM)
    	{
    		sType = OTHER_OTHER_SCREEN;
    	}
    	else
    	{
    		sType = MEDIUM_OTHER_SCREEN;
    	}
    	return sType;
    }

    public void onTerminate(){
		super.onTerminate();
		// Unregisters once, yet both filters registered in onCreate belong to this same receiver,
		// so the model stops getting both kinds of broadcast.
		unregisterReceiver(mModel);
		ContentResolver resolver = getContentResolver();
		resolver.unregisterContentObserver(mFavoritesObserver);
	}

	/**
	 * Binds the activity to the shared model and returns that model for the caller's use.
	 */
	LauncherModel setLauncher(Launcher launcher) {
		mModel.initialize(launcher);
		return mModel;
	}

	public BitmapCache getIconCache() {
		return sBitmapCache;
	}

	LauncherModel getModel() {
		return mModel;
	}

	public static boolean isScreenLarge() {
        return sIsScreenLarge;
    }

    public static int getScreenDensity() {
        return sScreenDensityDpi;
    }

    public static boolean isClassfied(){
    	return isClassified;
    }

	/**
	 * Message fields: what is an update or recommendation state, arg1 a flag, arg2 equal to 1 for
	 * auto mode, and obj the response string for a new version.
	 */
	private class RHandler extends Handler {
		RHandler(Context context) {
			super(Looper.getMainLooper());
			this.mContext = context;
			mNm = NotiManager.getInstance(context);
		}

		private Context mContext;
		private NotiManager mNm;

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			int flag = msg.arg1;
			int isAutoMode = msg.arg2;
			Object obj = msg.obj;
			PendingIntent contentIntent;
			switch (what) {

			case RUIUpdateCheckExecutor.STATE_CHECKING: {
				Intent noIntent = new Intent("Nothing");
				// In auto mode the check runs without showing a notification.
				if (isAutoMode != 1) {
					contentIntent = PendingIntent.getActivity(mContext, 0, noIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					mNm.showUpdateNotification(msg, contentIntent);
				}
				break;
			}
			case RUIUpdateCheckExecutor.STATE_NO_UPDATE: {
				// The no-update notice and toast appear only for a manual check with flag 0.
				if (flag == 0 && isAutoMode != 1) {
					contentIntent = PendingIntent.getActivity(mContext, flag, new Intent("Nothing"),
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					mNm.showUpdateNotification(msg, contentIntent);
					// 查询，无更新
					mNm.showToast(R.string.rui_no_update);
				}
				break;
			}
			case RUIUpdateCheckExecutor.STATE_NEW_VERSION: {
				// The preferences file "SP" keeps a counter under today's date string, so
				// auto-mode prompts are limited to one per day while manual checks ignore the
				// counter.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date curDate = new Date(System.currentTimeMillis());
				String date = formatter.format(curDate);
				SharedPreferences sp = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);
				int i = sp.getInt(date, 0);
				// 自动模式下每天只提示一次
				if (isAutoMode == 1 && i > 0) {
					break;
				}
				if (flag == 0) {
					// Drops the earlier update notification before opening the download screen in
					// Launcher, which receives the server response and a PendingIntent back to
					// Launcher.
					mNm.cancel(NotiManager.ID_RUI_UPDATE);
					Intent intent = new Intent("com.dorletec.mid.launcher.action.DOWNLOAD_RUI");
					intent.putExtra("response", (String) obj);
					intent.putExtra("sender", PendingIntent.getActivity(mContext, 0, new Intent(mContext, Launcher.class),
							PendingIntent.FLAG_IMMUTABLE));
					intent.setClass(mContext, Launcher.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					// The notification reuses the same intent, so tapping it reopens the download
					// screen.
					mNm.showUpdateNotification(msg,
							PendingIntent.getActivity(mContext, flag, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
					// Only auto-mode prompts increase the counter; for example, the first auto
					// prompt of a day stores 1 and later auto messages that day stop at the i > 0
					// check.
					if (isAutoMode == 1) {
						SharedPreferences.Editor e = sp.edit();
						e.putInt(date, i + 1);
						e.commit();
					}
				}
				break;
			}
			case NotiManager.MSG_REC_UPDATE_DONE:
			// Recommendation-update done and fail share one path: a notification in manual mode,
			// only a debug log in auto mode.
			case NotiManager.MSG_REC_UPDATE_FAIL: {
				Intent noIntent = new Intent("Nothing");
				if (isAutoMode != 1) {
					contentIntent = PendingIntent.getActivity(mContext, 0, noIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					mNm.showUpdateNotification(msg, contentIntent);
				} else {
					if (DEBUG) {
						Log.i("LauncherApplication", "推荐更新完成 ， 模式：自动");
					}
				}
				break;
			}
			case RUIUpdateCheckExecutor.STATE_NETWORK_ERROR:
			case RUIUpdateCheckExecutor.STATE_SERVER_ERROR: {
				if (isAutoMode != 1) {
					contentIntent = PendingIntent.getActivity(mContext, flag, new Intent("Nothing"),
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					mNm.showUpdateNotification(msg, contentIntent);
				}
				break;
			}
			}

		}

	}

	/**
	 * Requests go out as broadcasts, which RIntentBroadcastReceiver picks up through the actions
	 * in its filter.
	 */
	public static void requestClassify(Context mContext, boolean isAutoMode, ArrayList<Parcelable> classifyList) {
		Intent intent = new Intent("com.dorletec.mid.launcher.action.CLASSIFY_REQUEST");
		intent.putExtra("autoMode", isAutoMode);
		intent.putParcelableArrayListExtra("classifiedData", classifyList);
		mContext.sendBroadcast(intent);
	}
	public static void requestRUIUpdate(Context mContext, boolean isAutoMode) {
		Intent intent = new Intent("com.dorletec.mid.launcher.action.RUI_UPDATE_REQUEST");
		intent.putExtra("autoMode", isAutoMode);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Holds its own filter, filled in the constructor; onReceive dispatches on the action string.
	 */
	private class RIntentBroadcastReceiver extends BroadcastReceiver {
		private IntentFilter mFilter = new IntentFilter();


		public RIntentBroadcastReceiver() {
			addAction("com.dorletec.mid.launcher.action.SET_NETWORK");
			addAction("com.dorletec.mid.launcher.action.RUI_UPDATE_REQUEST");
			addAction("com.dorletec.mid.launcher.action.CLASSIFY_REQUEST");
			addAction("com.dorletec.mid.launcher.action.CLASSIFY_START", "com.dorletec.mid.launcher.action.CLASSIFY_DONE");
			addAction("com.dorletec.mid.launcher.action.CLASSIFY_FAIL");

		}

		/**
		 * Varargs let one call add several actions; a null array is ignored.
		 */
		public void addAction(String... action) {
			if (action != null) {
				for (String s : action) {
					mFilter.addAction(s);
				}
			}
		}


		public IntentFilter getFilter() {
			return mFilter;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null)
				return;
			String action = intent.getAction();
			Log.e("LauncherApplication", "pad  收到了广播："+action);
			// A missing autoMode extra counts as manual, so the user sees notifications and
			// toasts.
			boolean isAutoMode = intent.getBooleanExtra("autoMode", false);
			if (DEBUG)
				Log.i("LauncherApplication", "Receive a action:" + action + " auto:" + isAutoMode);
			if ("com.dorletec.mid.launcher.action.CLASSIFY_REQUEST".equals(action)) {
				boolean isClassifyFirst = intent.getBooleanExtra("isClassify_first", false);
				// The class loader has to be set before the parcelable list is read so that
				// ClassifiedInfo items can be unmarshalled.
				intent.setExtrasClassLoader(ClassifiedInfo.class.getClassLoader());
				List<ClassifiedInfo> classifiedInfos = intent.getParcelableArrayListExtra("classifiedData");
				ClassifyClient c = new ClassifyClient(context, isAutoMode, classifiedInfos,isClassifyFirst);
				c.execute();
			} else if ("com.dorletec.mid.launcher.action.CLASSIFY_START".equals(action)) {
				if (!isAutoMode) {
					int state = intent.getIntExtra("state", -1);
					NotiManager.showClassifyNotifaction(context, action, state);
				}

			} else if ("com.dorletec.mid.launcher.action.CLASSIFY_DONE".equals(action)) {
				// A missing state reads as -1, which takes the failure path below.
				int state = intent.getIntExtra("state", -1);
				if(ClassifyClient.STATE_DONE == state){
					intent.setExtrasClassLoader(ClassifiedInfo.class.getClassLoader());
					List<ClassifiedInfo> classifiedInfos = intent.getParcelableArrayListExtra("classifiedData");
					//first
					if(!RContentHelper.isClassified(context)){
						UtiliesDimension.getsPreferences(context).edit().putBoolean("first_classify_done", true).commit();
						RContentHelper.setClassified(context, true);
						//model flush view
						if(mModel.getAllAppsList().isClassified()){
							mModel.getAllAppsList().setClassified(false);
						}
						isClassified = true;
						mModel.bindAllAppsAfterClassify();
					}else{
						//add to db , than flush
						mModel.addClassifieds(LauncherApplication.this,classifiedInfos);
					}

				}else{
					// Auto-mode failures return here, so neither a toast nor the notification
					// further down is shown.
					if(isAutoMode){
						return;
					}else{
						if(ClassifyClient.STATE_UNNECESSARY == state){
							Toast.makeText(LauncherApplication.this, getString(R.string.classify_unnecessary), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(LauncherApplication.this, getString(R.string.classify_failed), Toast.LENGTH_SHORT).show();
						}
					}
				}
				if (!isAutoMode) {
				NotiManager.showClassifyNotifaction(context, action, state);
				}

			} else if ("com.dorletec.mid.launcher.action.CLASSIFY_FAIL".equals(action)) {
				int state = intent.getIntExtra("state", -1);
				if (!isAutoMode) {
				NotiManager.showClassifyNotifaction(context, action, state);
				}
			} else if ("com.dorletec.mid.launcher.action.SET_NETWORK".equals(action)) {
				NotiManager.showInvalidNetwork(context, false);
			} else if ("com.dorletec.mid.launcher.action.RUI_UPDATE_REQUEST".equals(action)) {
				// The check runs only with a network; without one, only a manual request shows the
				// invalid-network notice.
				if (RUtilities.isNetworkAvailable(context)) {
					RUIUpdateCheckExecutor.execute(context, mHandler, isAutoMode);
				} else {
					if (!isAutoMode) {
						NotiManager.showInvalidNetwork(context, false);
					}
				}

			}
		}

	}

	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}

	void setLauncherProvider(com.calvafen.mid.launcher.LauncherProvider lp) {
		mLauncherProvider = new WeakReference<com.calvafen.mid.launcher.LauncherProvider>(lp);
	}

	com.calvafen.mid.launcher.LauncherProvider getLauncherProvider() {
		return mLauncherProvider.get();
	}
	
	/**
	 * Deletes depth-first because File.delete fails on a non-empty directory; if listFiles returns
	 * null the children are skipped, and delete results are not checked.
	 */
	private void deleteFolder(File folder) {
		if(folder.exists()) {
			if (folder.isDirectory()) {
 				File[] files = folder.listFiles();
 				if (files != null) {
 					int length = files.length;
 					for(int i = 0; i < length; i++) {
						deleteFolder(files[i]);
 					}
 				}
			} 
			folder.delete();
		}
    }
}
