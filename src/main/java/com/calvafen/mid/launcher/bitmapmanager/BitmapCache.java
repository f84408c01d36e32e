/*
 * Loads launcher icons and thumbnails off the main thread, keeps them in a shared memory cache,
 * and hands results to callers through callbacks on the main thread. Each getter builds a string
 * key with createBitmapKey and returns the cached bitmap on a hit. On a miss it records the
 * caller's callback under that key and, if no load for the key is already running, submits a
 * decode task to a three-thread pool. Finished tasks go through handlerBackBitmap, which stores
 * the bitmap and then, on the main looper, calls every registered callback and clears the key with
 * cancelCallback. Failed loads call cancelCallback directly, or handlerBackLoadError for network
 * theme thumbnails, and waitForLoadEnd lets a thread block until a key's load ends.
 */
package com.calvafen.mid.launcher.bitmapmanager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.calvafen.mid.launcher.AppInfo;
import com.calvafen.mid.launcher.ItemInfo;
import com.calvafen.mid.launcher.LauncherApplication;
import com.calvafen.mid.launcher.LauncherSettings;
import com.calvafen.mid.launcher.ShortcutInfo;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.Utilities;
import com.calvafen.mid.launcher.appstore.RecommendIconLoadTask;
import com.calvafen.mid.launcher.appstore.RecommendItemInfo;
import com.calvafen.mid.launcher.downloadapps.DownLoadAppsInfo;
import com.calvafen.mid.launcher.iphone.icon.IconView;
import com.calvafen.mid.launcher.iphone.icon.ImageTool;
import com.calvafen.mid.launcher.theme.ThemeLocalData;
import com.calvafen.mid.launcher.theme.ThemeNetWorkJsonThemesData;
import com.calvafen.mid.launcher.theme.ThemeThumbnailLoadTask;
import com.calvafen.mid.launcher.theme.ThemeXmlParse;
import com.calvafen.mid.launcher.theme.TimesOutException;
import com.calvafen.mid.launcher.widget.switcher.SwitcherHelper;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Only one instance exists, made on the first getInstance call with that call's Context. Every
 * getter returns null on a cache miss, and the result arrives later through the callback.
 */
public class BitmapCache {
	
	/**
	 * Receives the default weather drawable from getWeatherDefaultIcon, always on the main thread.
	 */
	public interface WeaterCallback {
		public void callback(Drawable bd);
	}
	
	/**
	 * Receives the composed folder drawable from getFolderBitmap, on the main thread.
	 */
	public interface FolderCallback {
		public void callback(Drawable bd);
	}
	
	private static BitmapCache mBitmapCache;
	/**
	 * Created in the constructor and shared by all threads. Every read or write of callbackCache
	 * and waitLock in this class happens while holding it.
	 */
	private static Object callbackLock;
	/**
	 * At most three loads run at once. Further tasks, including the network retries that
	 * processLoadNetWorkBitmap resubmits, queue behind them.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Maps a key to the callbacks waiting for it. A key being present means a load for it has
	 * started and not yet ended, which is how duplicate requests join one load instead of starting
	 * another.
	 */
	private static final HashMap<String, ArrayList<BitmapCallback>> callbackCache = new HashMap<String, ArrayList<BitmapCallback>>();
	/**
	 * Monitor objects for threads blocked in waitForLoadEnd, one per key. Each is made lazily and
	 * removed when the key's load ends.
	 */
	private static final HashMap<String, Object> waitLock = new HashMap<String, Object>();
	/**
	 * Counts failed thumbnail downloads per network theme key. It is a ConcurrentHashMap because
	 * pool threads update it outside callbackLock.
	 */
	private static final ConcurrentHashMap<String, Integer> loadThemeErrorCancel = new ConcurrentHashMap<String, Integer>();
	/**
	 * Once a key has failed this many times, retries stop and getBitmapFromNetWorkInfo reports an
	 * error at once.
	 */
	private static final int LOAD_ERROR_NUMS = 20;
	private Context mContext;
	private MemoryCache mMemoryCache;
	private Handler handler;
	private PackageManager pm;
	//image type
	public static final int FILE_TYPE = 1;
	public static final int App_TYPE = 2;
	public static final int SWITCH_TYPE = 3;
    public static final int WEATHER_TYPE = 5;
    /**
     * The numbers THEME_NETWORK_TYPE and RECOMMEND_ICON_TYPE are themselves used as key prefixes
     * in createBitmapKey, unlike the other types, which use the string constants below.
     */
    public static final int THEME_NETWORK_TYPE = 17;
    public static final int RECENTTASK_ICON_TYPE = 6;
    public static final int CLEANER_ICON_TYPE = 7;
    public static final int RECENTAPPS_ICON_TYPE = 8;
	public static final int SWITCHER_ICON_TYPE = 9;
	public static final int THEME_ICON_TYPE = 16;
	public static final int RECOMMEND_ICON_TYPE = 18;
	/**
	 * Prefixes keep the different sources apart in the one cache, so a weather name and a cleaner
	 * key with the same text can't collide.
	 */
	private static final String PACKAGE = "package:";
	private static final String REC = "rec:";
	private static final String SWITCH = "switch:";
	private static final String WEATHER = "weather:";
	private static final String RECENTTASK_ICON = "recenttask_icon:";
	private static final String RECENTAPPS_ICON = "recentapps_icon:";
	private static final String CLEANER_ICON = "cleaner_icon:";
    private static final String SWITCHER_ICON = "switcher_icon:";
	private static final String THEME_ICON = "theme_icon:";
	
	private BitmapCache(Context context){
	    int memClass = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Sizes the cache from the per-app memory class, which is in megabytes. For 64 this is
        // 64*1024*1024 = 67108864 bytes, and shifting right by 3 gives 8388608, one eighth.
        int maxSize =1024*1024*memClass;
        maxSize = maxSize>>3;
		mMemoryCache = MemoryCache.getInstance(maxSize);
		// Callbacks are posted through this main-looper handler, so listeners may touch views.
		handler = new Handler(context.getMainLooper());
		callbackLock = new Object();
		mContext = context;
		pm = context.getPackageManager();
	}
	
	/**
	 * Synchronized so two threads can't each build an instance. The Context from the first call is
	 * kept and later ones are ignored.
	 */
	public static synchronized BitmapCache getInstance(Context context){
		if(mBitmapCache == null){
			mBitmapCache = new BitmapCache(context);
		}
		return mBitmapCache;
	}

	private Bitmap getBitmapFromKey(String key){
		return mMemoryCache.getBitmap(key);
	}
	
	/**
	 * Returns the cached icon at once, or null while it loads; callback gets the bitmap later
	 * through handlerBackBitmap. The check-and-register step runs under callbackLock, so two
	 * callers that miss at the same time can't both start a load. The same pattern repeats in
	 * every getter below.
	 */
	public Bitmap getBitmapFromApplicationInfo(final ApplicationInfo app, BitmapCallback callback){
        final String key = createBitmapKey(app, App_TYPE);
        Bitmap bitmap = getBitmapFromKey(key);
        // A cached bitmap that has been recycled is treated like a miss and loaded again.
        if(bitmap == null || bitmap.isRecycled()){
            synchronized (callbackLock) {
                // A load for this key is already in flight, so the caller joins it instead of
                // starting another. The same callback is never added twice.
                if(callbackCache.containsKey(key)){
                    if(!callbackCache.get(key).contains(callback)){
                        callbackCache.get(key).add(callback);
                    }
                    return null;
                }else{
                    ArrayList<BitmapCallback> calls = new ArrayList<BitmapCallback>();
                    calls.add(callback);
                    callbackCache.put(key, calls);
                }
            }
            // Submitted after leaving the lock, so the decode never holds callbackLock.
            executorService.execute(new Runnable() {
                
                @Override
                public void run() {
                	String packageName = app.packageName;
					String className = app.getClass().getName();
					ComponentName cn = new ComponentName(packageName, className);
					// Resolves the package's launch entry and builds the launcher-styled icon.
					// Whatever comes back goes to handlerBackBitmap, which stores it and notifies
					// the listeners.
					ResolveInfo info = Utilities.getResolveInfoByPackageName(mContext, packageName);
					android.graphics.Bitmap  map = Utilities.getAndChangeIcon(mContext, packageName, info, cn);
                    handlerBackBitmap(key, map);
                }
            });
        }
        return bitmap;
    }
	
	/**
	 * Loads a drawable by resource name, keyed as "weather:" plus the name.
	 */
	public Bitmap getBitmapFromResName(final String name,BitmapCallback callback){
		final String key = createBitmapKey(name, WEATHER_TYPE);
		Bitmap bitmap = getBitmapFromKey(key);
		if(bitmap == null || bitmap.isRecycled()){
			synchronized (callbackLock) {
				if(callbackCache.containsKey(key)){
					if(!callbackCache.get(key).contains(callback)){
						callbackCache.get(key).add(callback);
					}
					return null;
				}else{
					ArrayList<BitmapCallback> calls = new ArrayList<BitmapCallback>();
					calls.add(callback);
					callbackCache.put(key, calls);
				}
			}
			executorService.execute(new Runnable() {
				@Override
				public void run() {
				    Resources res = mContext.getResources();
	                // The name is looked up among the drawable resources of this app's own
	                // package.
	                int id = res.getIdentifier(name, "drawable", mContext.getPackageName());
	                Bitmap bitmap = BitmapFactory.decodeResource(res,id);
	                handlerBackBitmap(key, bitmap);
				}
			});
		}
		return bitmap;
	}
	
	/**
	 * Returns the cached recommend icon, or null while it loads from the source that
	 * info.iconLoadState selects.
	 */
	public Bitmap getRecommendIcon(final RecommendItemInfo info,BitmapCallback callback){
		final String key = createBitmapKey(info, RECOMMEND_ICON_TYPE);
		Bitmap bitmap = getBitmapFromKey(key);
		if(bitmap == null || bitmap.isRecycled()){
			synchronized (callbackLock) {
				if(callbackCache.containsKey(key)){
					if(!callbackCache.get(key).contains(callback)){
						callbackCache.get(key).add(callback);
					}
					return null;
				}else{
					ArrayList<BitmapCallback> calls = new ArrayList<BitmapCallback>();
					calls.add(callback);
					callbackCache.put(key, calls);
				}
			}
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					// 0 means the icon comes from the network and 1 that it is stored in the
					// recommend table. Any other value drops the callbacks without a result.
					int iconLoadState = info.iconLoadState;	
					switch(iconLoadState){
						// icon loaded from the network
						case 0:{
							RecommendIconLoadTask task = new RecommendIconLoadTask(info);
							try {
								// The downloaded image is resized to the launcher icon size before
								// it is cached.
								Bitmap bitmap = task.getBitmap(mContext);
								Bitmap back = Utilities.changedBitmapToRuiSize(mContext,bitmap);
								handlerBackBitmap(key, back);
							} catch (Exception e) {
								// On failure the state goes back to 0 and the key is cleared, so
								// the next request starts a fresh network load.
								info.iconLoadState = 0;
								cancelCallback(key);
								e.printStackTrace();
							}
							break;
						}
						// icon stored in the database
						case 1:{
							ContentResolver resolver = mContext.getContentResolver();
							// Reads the icon blob for info.iconName from the table that
							// info.tableName names.
							Cursor cursor = resolver.query(LauncherSettings.RuiRecommend.getContentUri(info.tableName,false), new String[]{"icon"}, "iconName=?", new String[]{info.iconName}, null);
							try {
								if(cursor.moveToFirst()){
									byte[] array = cursor.getBlob(0);
									if(array!=null){
										Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0,array.length);
										Bitmap back = Utilities.changedBitmapToRuiSize(mContext,bitmap);
										handlerBackBitmap(key, back);
										// This break leaves the switch from inside try, and the
										// finally block still closes the cursor.
										break;
									}
								}
								// With no row or a null blob the callbacks are dropped, so a later
								// request can try again.
								cancelCallback(key);
							} finally{
								cursor.close();
							}
							break;
						}
						default:
							cancelCallback(key);
							break;
					}
				}
			});
		}
		return bitmap;
	}

	/**
	 * Returns the cached icon for a shortcut or app entry, or null while it loads.
	 */
	public Bitmap getBitmapFromItemInfo(final ItemInfo itemInfo, BitmapCallback callback){
		// A shortcut without a component can't be keyed, because createBitmapKey reads the
		// component. It gets null and no load is started.
		if(itemInfo instanceof ShortcutInfo && ((ShortcutInfo)itemInfo).getIntent().getComponent()==null){			
			return null;
		}
		final String key = createBitmapKey(itemInfo, App_TYPE);
		Bitmap bitmap = getBitmapFromKey(key);
		if(bitmap == null || bitmap.isRecycled()){
			synchronized (callbackLock) {
				if(callbackCache.containsKey(key)){
					if(!callbackCache.get(key).contains(callback)){
						callbackCache.get(key).add(callback);
					}
					return null;
				}else{
					ArrayList<BitmapCallback> calls = new ArrayList<BitmapCallback>();
					calls.add(callback);
					callbackCache.put(key, calls);
				}
			}
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					if(itemInfo instanceof ShortcutInfo){
						// Download entries take their image from imgres rather than from the
						// component.
						if(itemInfo instanceof DownLoadAppsInfo){
							DownLoadAppsInfo dInfo = (DownLoadAppsInfo) itemInfo;
							boolean isSuccess = false;
							// The workspace-theme entry uses the current theme's drawable. If the
							// theme has none, isSuccess stays false and the resource fallback
							// below runs.
							if(dInfo.imgres==R.drawable.theme_workspace){
								 Drawable drawable = ThemeXmlParse.getInstance().getTheme_workspace();
								 if(drawable!=null){
									 isSuccess = true;
									 Bitmap bm = ((BitmapDrawable)drawable).getBitmap();
									 Bitmap back = Utilities.changedBitmapToRuiSize(mContext,bm);
									 handlerBackBitmap(key, back);
								 }
							}
							// Recommend indicators are only resized; they don't get the launcher
							// styling that the fallback applies through getRuiIcon.
							if (dInfo.imgres == R.drawable.essential_recommend_indiactor
									||dInfo.imgres == R.drawable.app_recommend_indiactor) {
								isSuccess = true;
								Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),dInfo.imgres);
								 Bitmap back = Utilities.changedBitmapToRuiSize(mContext,bm);
								 handlerBackBitmap(key, back);
							}
							// Any other imgres, and a theme entry whose theme has no drawable, is
							// decoded and styled here.
							if(!isSuccess){			
								Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),dInfo.imgres);
								Bitmap back = Utilities.getRuiIcon(mContext,bm);
								 handlerBackBitmap(key, back);
							}
						}else{
						
						// Ordinary shortcuts build the icon from their intent's component, as app
						// entries do below.
						ShortcutInfo sci = (ShortcutInfo) itemInfo;
						String packageName = sci.getIntent().getComponent().getPackageName();
						ComponentName componentName = sci.getIntent().getComponent();
						ResolveInfo resolveInfo = Utilities.getResolveInfoByPackageName(mContext, packageName);
						android.graphics.Bitmap  map = Utilities.getAndChangeIcon(mContext, packageName, resolveInfo, componentName);
						 handlerBackBitmap(key, map);
						}
					}else if(itemInfo instanceof AppInfo){
						AppInfo appInfo = (AppInfo) itemInfo;
						String packageName = appInfo.componentName.getPackageName();
						ComponentName componentName = appInfo.componentName;
						ResolveInfo resolveInfo = Utilities.getResolveInfoByPackageName(mContext, packageName);
						android.graphics.Bitmap  map = Utilities.getAndChangeIcon(mContext, packageName, resolveInfo, componentName);
						 handlerBackBitmap(key, map);
					}
				}
			});
		}
		return bitmap;
	}
	/**
	 * Returns the cached theme thumbnail, or null while it loads. Errors reach the callback
	 * through loadError, which is why it is a NetWorkBitmapCallback.
	 */
	public Bitmap getBitmapFromNetWorkInfo(final ThemeNetWorkJsonThemesData data,NetWorkBitmapCallback callback){
	    if(data == null){
	        return null;
	    }
	    final String key = createBitmapKey(data, THEME_NETWORK_TYPE);
        Bitmap bitmap = getBitmapFromKey(key);
        if(bitmap == null || bitmap.isRecycled()){
            synchronized (callbackLock) {
                if(callbackCache.containsKey(key)){
                    if(!callbackCache.get(key).contains(callback)){
                        callbackCache.get(key).add(callback);
                    }
                    return null;
                }else{
                    ArrayList<BitmapCallback> calls = new ArrayList<BitmapCallback>();
                    calls.add(callback);
                    callbackCache.put(key, calls);
                    // The callback is registered before this check so that handlerBackLoadError
                    // can deliver the error to it. A key that has already failed LOAD_ERROR_NUMS
                    // times is refused without a new download.
                    Integer nums = loadThemeErrorCancel.get(key);
                    if((nums)!=null){
                        if(nums>=LOAD_ERROR_NUMS){
                            handlerBackLoadError(key, data.getThumbnailUrl(),new TimesOutException("load url times more than default"));
                            return null;
                        }
                    }
                }
            }
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    String url = data.getThumbnailUrl();
                    // A URL that starts with http is downloaded with retries; anything else is
                    // read as a local file path.
                    if(url.startsWith("http")||url.startsWith("https")){
                        processLoadNetWorkBitmap(key, data); 
                    }else{
                        // decodeFile gives null if the file can't be decoded, and that null is
                        // still passed to handlerBackBitmap.
                        Bitmap bitmap = BitmapFactory.decodeFile(data.getThumbnailUrl());
                        handlerBackBitmap(key, bitmap);
                    }
                }
            });
        }
        return bitmap;
	}
	
	/**
	 * Returns the switch icon for id in its current state, scaled to a square whose side is the
	 * shortcut icon height.
	 */
	public Bitmap getSwitchBitmap(final int id, BitmapCallback callback) {
		// The key ends with the switch's current state, so toggling the switch gives a new key and
		// a fresh load rather than the old image. id + "" gives the decimal string that
		// createBitmapKey parses back.
		final String key = createBitmapKey(id + "", SWITCH_TYPE);
		Bitmap bitmap = getBitmapFromKey(key);
		if (bitmap == null || bitmap.isRecycled()) {
			synchronized (callbackLock) {
				if (callbackCache.containsKey(key)) {
					if (!callbackCache.get(key).contains(callback)) {
						callbackCache.get(key).add(callback);
					}
					return null;
				} else {
					ArrayList<BitmapCallback> calls = new ArrayList<BitmapCallback>();
					calls.add(callback);
					callbackCache.put(key, calls);
				}
			}
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap map = SwitcherHelper.getSwitcherBitmap(
								mContext, id);
						int gridview_item_height = UtiliesDimension
								.getInstance(mContext)
								.getShortcutIconHeight();
						Bitmap back = ImageTool.createBitmapBySize(map,
								gridview_item_height, gridview_item_height);
						// The unscaled source is recycled once scaled; only back goes to the
						// cache.
						if(map!=null&&!map.isRecycled()){
							map.recycle();
						}
						handlerBackBitmap(key, back);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return bitmap;
	}
	
	/**
	 * The key is fixed and doesn't include resId, always "recenttask_icon:recenttask_icon". The
	 * first bitmap loaded is served for every later resId until the cache drops it.
	 */
	public Bitmap getRecenttaskIcon(BitmapCallback callback, final int resId){
		final String key = createBitmapKey("recenttask_icon", RECENTTASK_ICON_TYPE);
		Bitmap bitmap = getBitmapFromKey(key);
		if (bitmap == null || bitmap.isRecycled()) {
			synchronized (callbackLock) {
				if (callbackCache.containsKey(key)) {
					if (!callbackCache.get(key).contains(callback)) {
						callbackCache.get(key).add(callback);
					}
					return null;
				} else {
					ArrayList<BitmapCallback> calls = new ArrayList<BitmapCallback>();
					calls.add(callback);
					callbackCache.put(key, calls);
				}
			}
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Decodes from the application-wide Resources held by LauncherApplication,
						// not from mContext, and doesn't resize.
						Resources resources = LauncherApplication.resources;
						Bitmap back = BitmapFactory.decodeResource(resources, resId);
						handlerBackBitmap(key, back);
					} catch (NumberFormatException e) {}
				}
			});
		}
		return bitmap;
	}
	
	/**
	 * As in getRecenttaskIcon, the key ignores resId. The decoded resource is scaled to the
	 * shortcut icon width and height, and its source is recycled.
	 */
	public Bitmap getRecentappsIcon(BitmapCallback callback, final int resId){
		final String key = createBitmapKey("recentapps_icon", RECENTAPPS_ICON_TYPE);
		Bitmap bitmap = getBitmapFromKey(key);
		if (bitmap == null || bitmap.isRecycled()) {
			synchronized (callbackLock) {
				if (callbackCache.containsKey(key)) {
					if (!callbackCache.get(key).contains(callback)) {
						callbackCache.get(key).add(callback);
					}
					return null;
				} else {
					ArrayList<BitmapCallback> calls = new ArrayList<BitmapCallback>();
					calls.add(callback);
					callbackCache.put(key, calls);
				}
			}
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Resources resources = LauncherApplication.resources;
						Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
						int width = UtiliesDimension.getInstance(mContext).getShortcutIconWidth();
						int height = UtiliesDimension.getInstance(mContext).getShortcutIconHeight();
						Bitmap back = IconView.zoomBitmap(bitmap, width, height);
						if(bitmap!=null&&!bitmap.isRecycled()){
							bitmap.recycle();
						}
						handlerBackBitmap(key, back);
					} catch (NumberFormatException e) {}
				}
			});
		}
		return bitmap;
	}
	
	/**
	 * As in getRecentappsIcon, one fixed key "cleaner_icon:cleaner_icon" serves every resId, and
	 * the result is scaled to the shortcut icon size.
	 */
	public Bitmap getCleanerIcon(BitmapCallback callback, final int resId){
		final String key = createBitmapKey("cleaner_icon", CLEANER_ICON_TYPE);
		Bitmap bitmap = getBitmapFromKey(key);
		if (bitmap == null || bitmap.isRecycled()) {
			synchronized (callbackLock) {
				if (callbackCache.containsKey(key)) {
					if (!callbackCache.get(key).contains(callback)) {
						callbackCache.get(key).add(callback);
					}
					return null;
				} else {
					ArrayList<BitmapCallback> calls = new ArrayList<BitmapCallback>();
					calls.add(callback);
					callbackCache.put(key, calls);
				}
			}
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Resources resources = LauncherApplication.resources;
						Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
						int width = UtiliesDimension.getInstance(mContext).getShortcutIconWidth();
						int height = UtiliesDimension.getInstance(mContext).getShortcutIconHeight();
						Bitmap back = IconView.zoomBitmap(bitmap, width, height);
						if(bitmap!=null&&!bitmap.isRecycled()){
							bitmap.recycle();
						}
						handlerBackBitmap(key, back);
					} catch (NumberFormatException e) {}
				}
			});
		}
		return bitmap;
	}
	
	/**
	 * As in getCleanerIcon, one fixed key "switcher_icon:switcher_icon" serves every resId, and
	 * the result is scaled to the shortcut icon size.
	 */
	public Bitmap getSwitcherIcon(BitmapCallback callback, final int resId){
		final String key = createBitmapKey("switcher_icon", SWITCHER_ICON_TYPE);
		Bitmap bitmap = getBitmapFromKey(key);
		if (bitmap == null || bitmap.isRecycled()) {
			synchronized (callbackLock) {
				if (callbackCache.containsKey(key)) {
					if (!callbackCache.get(key).contains(callback)) {
						callbackCache.get(key).add(callback);
					}
					return null;
				} else {
					ArrayList<BitmapCallback> calls = new ArrayList<BitmapCallback>();
					calls.add(callback);
					callbackCache.put(key, calls);
				}
			}
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Resources resources = LauncherApplication.resources;
						Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
						int width = UtiliesDimension.getInstance(mContext).getShortcutIconWidth();
						int height = UtiliesDimension.getInstance(mContext).getShortcutIconHeight();
						Bitmap back = IconView.zoomBitmap(bitmap, width, height);
						if(bitmap!=null&&!bitmap.isRecycled()){
							bitmap.recycle();
						}
						handlerBackBitmap(key, back);
					} catch (NumberFormatException e) {}
				}
			});
		}
		return bitmap;
	}
	
	/**
	 * The theme icon is read from the theme package's own resources through a package context. If
	 * the package is not installed, the exception is logged and the callbacks are dropped.
	 */
	public Bitmap getBitmapFromThemeLocalInfo(final ThemeLocalData data,final BitmapCallback callback){
	    if(data == null){
	        return null;
	    }
	    // Keyed as "theme_icon:" plus data.toString(), so two entries share a cache slot only when
	    // their toString values match.
	    final String key = createBitmapKey(data, THEME_ICON_TYPE);
        Bitmap bitmap = getBitmapFromKey(key);
        if(bitmap == null || bitmap.isRecycled()){
            synchronized (callbackLock) {
                if(callbackCache.containsKey(key)){
                    if(!callbackCache.get(key).contains(callback)){
                        callbackCache.get(key).add(callback);
                    }
                    return null;
                }else{
                    ArrayList<BitmapCallback> calls = new ArrayList<BitmapCallback>();
                    calls.add(callback);
                    callbackCache.put(key, calls);
                }
            }
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    Context context;
                    try {
                        // CONTEXT_IGNORE_SECURITY lets this context for the theme package be
                        // created even though that package belongs to another app.
                        context = mContext.createPackageContext(data.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
                        Drawable d = ThemeXmlParse.getThemeIcon(context);
                        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                        handlerBackBitmap(key, bitmap);
                    } catch (PackageManager.NameNotFoundException e) {
                        cancelCallback(key);
                        e.printStackTrace();
                    }
                }
            });
        }
        return bitmap;
	}
	
	/**
	 * Builds the cache key for object under type. The result is null for a type not listed here,
	 * and for App_TYPE when object is none of the three handled classes.
	 */
	public String createBitmapKey(Object object, int type){
	    String key = null;
		switch(type){
		case FILE_TYPE :
			key = object.toString();
			break;
		case App_TYPE :
			if(object instanceof ShortcutInfo){
			    // Download entries add imgres to the key, so one component can show different
			    // download images, each cached separately.
			    if(object instanceof DownLoadAppsInfo){
			        DownLoadAppsInfo dwnAppsInfo = (DownLoadAppsInfo)object;
			        key = PACKAGE + dwnAppsInfo.getIntent().getComponent().flattenToString()+dwnAppsInfo.imgres;
				}else{
					ShortcutInfo sci = (ShortcutInfo)object;
					key = PACKAGE + sci.getIntent().getComponent().flattenToString();
				}
			}else if(object instanceof ApplicationInfo){
				ApplicationInfo info = (ApplicationInfo)object;
				key = PACKAGE + info.packageName + "/" + info.getClass().getName();
			}else if(object instanceof AppInfo){
				AppInfo iconItemInfo = (AppInfo) object;
				key = PACKAGE + iconItemInfo.componentName.flattenToString();
			}
			break;
		case SWITCH_TYPE :
		    // object.toString() must be a decimal integer, or Integer.parseInt throws
		    // NumberFormatException.
		    key = SWITCH + object.toString() + SwitcherHelper.getSwitchState(mContext, Integer.parseInt(object.toString()));
			break;
		case WEATHER_TYPE :
		    key = WEATHER + object.toString();
		    break;
		case THEME_NETWORK_TYPE:
		    // For example, a theme whose id is 42 gets the key "17:42".
		    key = THEME_NETWORK_TYPE + ":" + ((ThemeNetWorkJsonThemesData)object).getId();
		    break;
		case RECENTTASK_ICON_TYPE:
		    key = RECENTTASK_ICON + object.toString();
		    break;
		case RECENTAPPS_ICON_TYPE:
		    key = RECENTAPPS_ICON + object.toString();
		    break;
		case CLEANER_ICON_TYPE:
		    key = CLEANER_ICON + object.toString();
		    break;
		case SWITCHER_ICON_TYPE:
		    key = SWITCHER_ICON + object.toString();
		    break;
		case THEME_ICON_TYPE:
		    key = THEME_ICON + object.toString();
		    break;
		case RECOMMEND_ICON_TYPE:
			// The int prefix joins as text, so an iconName of "abc" gives "18abc".
			key = RECOMMEND_ICON_TYPE+((RecommendItemInfo)object).iconName;
			break;
		}
		return key; 
	}
	
	/**
	 * Blocks the caller until the load for key ends, and returns at once if no load is in flight.
	 * The wait happens outside callbackLock, which the loader needs to finish, and on the monitor of
	 * the key's wait object. The condition is checked again every 50 ms, so a wake-up that comes
	 * before the wait is not missed.
	 */
	public void waitForLoadEnd(final String key){
		Object waitObject;
		synchronized (callbackLock) {
			if(!callbackCache.containsKey(key)){
				return;
			}
			// Waiters on one key share one object, made by the first of them.
			waitObject = waitLock.get(key);
			if(waitObject == null){
				waitObject = new Object();
				waitLock.put(key, waitObject);
			}
		}
		while(true){
			synchronized (callbackLock) {
				// A missing or different wait object means cancelCallback has ended this load,
				// even if a new load has since started under the same key. Either way this wait is
				// over.
				if(!callbackCache.containsKey(key) || waitLock.get(key) != waitObject){
					return;
				}
			}
			synchronized (waitObject) {
				try {
					waitObject.wait(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	/**
	 * Removes one listener from an in-flight load without stopping it, so the others are still
	 * notified. The key stays registered even if its list empties, so later requests join the same
	 * load.
	 */
	public void cancleCallback(final String key,final BitmapCallback callback){
		if(key==null)return;
		synchronized (callbackLock) {
            if(callbackCache.containsKey(key)){
                callbackCache.get(key).remove(callback);
            }
        }
	}
	
	/**
	 * Caches the result first, under callbackLock, so a request that arrives before the posted
	 * runnable runs gets a cache hit.
	 */
	private void handlerBackBitmap(final String key, final Bitmap bitmap){
	    if(key != null){
	        synchronized (callbackLock) {
	            mMemoryCache.putBitmap(key, bitmap);
	            handler.post(new Runnable() {
	                
	                @Override
	                public void run() {
	                    synchronized (callbackLock) {
	                        // The list is read only when the posted task runs, so listeners added
	                        // or removed after the load finished are honoured.
	                        final ArrayList<BitmapCallback> calls = callbackCache.get(key);
	                        if(calls != null){
	                            for(BitmapCallback call : calls){
	                                if(call != null){
	                                    call.callBack(key, bitmap);
	                                }
	                            }
	                        }
	                        // Threads blocked in waitForLoadEnd are woken only after the callbacks
	                        // have run, as the key's callbacks are dropped.
	                        cancelCallback(key);
	                    }
	                }
	            });
	        }
	    }
	}
	
	/**
	 * Hands a replacement bitmap for key straight to the memory cache. Pending listeners for key
	 * are not told.
	 */
	public void refushBitmap(String key, Bitmap bitmap) {
	    mMemoryCache.refushBitmap(key, bitmap);
	}
	
	public void clear(){
		mMemoryCache.recycle();
	}
	
	public void onDestroy() {
	}
	
	/**
	 * Only the title is set here, taken from the activity label of resolveInfo, which must be
	 * non-null.
	 */
	public void getIconAndTitle(AppInfo appInfo, ResolveInfo resolveInfo) {
		PackageManager pm = mContext.getPackageManager();
		String title = resolveInfo.loadLabel(pm).toString();
		if(title == null){
			title = resolveInfo.activityInfo.name;
		}
		appInfo.title = title;
	}

	/**
	 * Builds a folder icon from up to nine member icons on a pool thread and hands the drawable to
	 * callback on the main thread. Unlike the getters, it bypasses the memory cache and the
	 * callback map.
	 */
	public void getFolderBitmap(final Bitmap fodler_close, final ArrayList<ShortcutInfo> itemInfos, final Context context,final FolderCallback callback) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Bitmap> bitmapList = getFolderBitmaps(itemInfos);
				Bitmap iconClose = Utilities.createFolderIconBitmap(fodler_close, bitmapList, context);
				final Drawable close_back = Utilities.bitmap2Drawable(mContext, iconClose);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(close_back);
					}
				});
				// The member icons have already been drawn into iconClose, so they are recycled
				// after the post.
				recyleBitmaps(bitmapList);
				bitmapList.clear();
			}
		});
	}
	
	/**
	 * Loads member icons directly and synchronously on the calling thread, without the memory
	 * cache. Each of the first nine items needs an intent with a component. For example, 12 items
	 * give 9 bitmaps and 4 items give 4.
	 */
	public ArrayList<Bitmap> getFolderBitmaps(final ArrayList<ShortcutInfo> itemInfos) {
		ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
		int size = 0;
		// at most 9 icons are drawn into a folder icon
		if (itemInfos.size() > 9) {
			size = 9;
		} else {
			size = itemInfos.size();
		}
		for (int i = 0; i < size; i++) {
			ShortcutInfo info = itemInfos.get(i);
			String packageName = info.getIntent().getComponent().getPackageName();
			ComponentName componentName = info.getIntent().getComponent();
			ResolveInfo resolveInfo = Utilities.getResolveInfoByPackageName(mContext, packageName);
			android.graphics.Bitmap map = Utilities.getAndChangeIcon(mContext, packageName, resolveInfo, componentName);
			bitmapList.add(map);
		}
		return bitmapList;
	}

	/**
	 * Decodes the sunny weather drawable on a pool thread and returns it on the main thread. It
	 * isn't cached.
	 */
	public void getWeatherDefaultIcon(final WeaterCallback callback) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable back = LauncherApplication.resources.getDrawable(R.drawable.weather_sunny);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(back);
					}
				});
			}
		});
	}
	
	/**
	 * Skips null entries and ones already recycled, so the same list can safely be passed twice.
	 */
	public void recyleBitmaps(ArrayList<Bitmap> bitmaps){
		for(Bitmap bitmap : bitmaps){
			if(bitmap!=null&&!bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * Reports a failed network theme load on the main thread: each listener gets loadError,
	 * waiters wake, and the key is cleared so a new request registers afresh. Every listener is
	 * cast to NetWorkBitmapCallback, so this is only for keys registered by
	 * getBitmapFromNetWorkInfo.
	 */
	private void handlerBackLoadError(final String key,final String url,final Exception error){
	    if(key == null){
	        return;
	    }
	    handler.post(new Runnable() {
            
            @Override
            public void run() {
                synchronized (callbackLock) {
                    final ArrayList<BitmapCallback> calls = callbackCache.get(key);
                    if(calls!=null){
                        for(BitmapCallback call : calls){
                            if(call != null){
                                ((NetWorkBitmapCallback) call).loadError(key,url,error);
                            }
                        }
                        if(waitLock.containsKey(key)){
                            Object waitObject = waitLock.get(key);
                            synchronized (waitObject) {
                                waitObject.notifyAll();
                            }
                            waitLock.remove(key);
                        }
                        callbackCache.remove(key);
                    }else{
                        callbackCache.remove(key);
                    }
                    return;
                }
            }
        });
	}
	
	/**
	 * Downloads the thumbnail on the current pool thread. A null result clears the callbacks
	 * without notice. An exception raises the key's failure count and either resubmits this method
	 * or, at LOAD_ERROR_NUMS, reports the error. Listeners stay registered across retries, so they
	 * hear only the final outcome.
	 */
	public void processLoadNetWorkBitmap(final String key,final ThemeNetWorkJsonThemesData data){
	    final ThemeThumbnailLoadTask loadTask = new ThemeThumbnailLoadTask(data);
	    final String url = data.getThumbnailUrl();
	    try {
            Bitmap bitmap = loadTask.getBitmap(mContext);
            if(bitmap!=null){
                handlerBackBitmap(key,bitmap);  
            }else{
                cancelCallback(key);
            }
        } catch (Exception e) {
            // For example, the first failure stores 1 and retries. The twentieth failure raises
            // the count to 20, which meets the limit, so the error is reported instead of
            // retrying.
            if(loadThemeErrorCancel.containsKey(key)){
                int errorNums = loadThemeErrorCancel.get(key);
                errorNums++;
                loadThemeErrorCancel.put(key, errorNums);
            }else{
                loadThemeErrorCancel.put(key, 1);
            }
            if(loadThemeErrorCancel.get(key)>=LOAD_ERROR_NUMS){
                handlerBackLoadError(key,url,new TimesOutException("load times out of default"));
            }else{
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        processLoadNetWorkBitmap(key,data);
                    }
                });
            }
            e.printStackTrace();
        }
	}
	
	/**
	 * Ends a load for key without telling its listeners: they are dropped, waiters in
	 * waitForLoadEnd are woken, and the wait object is removed, which is the signal waitForLoadEnd
	 * checks for. handlerBackBitmap calls it after success, and the failure paths call it
	 * directly.
	 */
	public void cancelCallback(final String key){
	    if(key==null)return;
		synchronized (callbackLock) {
		    callbackCache.remove(key);
            if(waitLock.containsKey(key)){
                Object waitObject = waitLock.get(key);
                synchronized (waitObject) {
                    waitObject.notifyAll();
                }
                waitLock.remove(key);
            }
        }
	}
}
