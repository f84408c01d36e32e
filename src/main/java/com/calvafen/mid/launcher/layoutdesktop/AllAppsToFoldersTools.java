/*
 * Files the launcher's apps into category folders on one chosen workspace screen and keeps those
 * folders filled as apps are installed. Public methods only post messages to a Handler, and the
 * handler builds folders, fills them, clears the screen or files new installs in the order the
 * messages were posted. folderInfoHashMap maps a folder number (0 to 9, as returned by
 * findFolderNum) to its folder and is shared by every message case. The folder id and number for
 * each slot are saved in preferences under "capacity_folder_id_N" and "capacity_folder_index_N",
 * so checkFolderMapEmpty can rebuild the map when it is empty.
 */
package com.calvafen.mid.launcher.layoutdesktop;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.calvafen.launcher.common.RLauncherSettings;
import com.calvafen.launcher.common.services.ClassifiedInfo;
import com.calvafen.mid.launcher.AllAppCategoryManager;
import com.calvafen.mid.launcher.AppInfo;
import com.calvafen.mid.launcher.CellLayout;
import com.calvafen.mid.launcher.FolderIcon;
import com.calvafen.mid.launcher.FolderInfo;
import com.calvafen.mid.launcher.ItemInfo;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherModel;
import com.calvafen.mid.launcher.ShortcutInfo;
import com.calvafen.mid.launcher.UserFolderInfo;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCache;
import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 全部应用分类文件夹工具类
 */

public class AllAppsToFoldersTools {
	private static String TAG = AllAppsToFoldersTools.class.getSimpleName();
	/**
	 * Single shared instance, replaced by getInstance whenever a different Launcher is passed in.
	 */
	private static AllAppsToFoldersTools sTools = null;
	private Launcher mLauncher;
	private AllAppsToFolderHandler mHandler;
	private static final int MESSAGE_CREATE_FOLDER 			= 0;
	private static final int MESSAGE_FOLDER_ADDITEM 		= 1;
	private static final int MESSAGE_CLEAN_SCREEN 			= 2;
	private static final int MESSAGE_FOLDER_ADDITEM_INSTALL = 3;
	private static final int MESSAGE_FOLDER_ADDCLASSIEDITEM_INSTALL = 4;
    private static final int MESSAGE_ADD_USER_FOLDER        = 5;
	/**
	 * Static and cleared at the start of each MESSAGE_CREATE_FOLDER; nothing in this class adds to
	 * it.
	 */
	public static ArrayList<String> oldFolderNames = new ArrayList<String>();
	/**
	 * Key is the folder number from findFolderNum, value is the folder for that number; the
	 * handler reads and writes it from its looper thread.
	 */
	private HashMap<Integer, UserFolderInfo> folderInfoHashMap = new HashMap<Integer, UserFolderInfo>();
	private boolean DEBUG = true;
	/**
	 * Filled from R.array.category_folder_name_array on folder creation; position i is the title
	 * of folder number i.
	 */
	private String[] folderNames;
	/** 容量 */
	private final int capacitySize = 10;
	/** 是否自动容量 */
	private boolean isAutoCapacity = false;
	
	private AllAppsToFoldersTools(Launcher l) {
		mLauncher = l;
		mHandler = new AllAppsToFolderHandler(l);
	}

	public static AllAppsToFoldersTools getInstance(Launcher l) {
		// A new Launcher (the activity made again in the same process) gets a new instance. The
		// handler is created on the calling thread's looper.
		if (sTools == null || sTools.mLauncher != l) {
			sTools = new AllAppsToFoldersTools(l);
		}
		return sTools;
	}

	/**
	 * create userFolderInfo
	 */
	private UserFolderInfo findOrMakeUserFolderInfo(
			HashMap<Integer, UserFolderInfo> userFolders, int folderNum) {
		// Missing numbers get an empty UserFolderInfo stored in the map, so later lookups for that
		// number return the same object; the handler cases skip any folder whose id is -1.
		UserFolderInfo userFolderInfo = userFolders.get(folderNum);
		if (userFolderInfo == null) {
			userFolderInfo = new UserFolderInfo();
			userFolders.put(folderNum, userFolderInfo);
		}
		return userFolderInfo;
	}

	/**
	 * 根据categoryCode获取对应的文件夹序号
	 * if key =-1, return 9
	 * if key =102, return 0
	 * if key =103, return 1
	 * if key =104, return 2
	 * if key =105, return 3/5/7/8
	 * if key =106, return 4/6
	 * @param categoryCode
	 * @return folderNum
	 */
	private int findFolderNum(int categoryCode) {
		int folderNum = -1;
		int key = -1;
		// Counted before the -1 check, so the five-digit sub-code test below uses the length of
		// the full decimal code.
		int codeLength = String.valueOf(categoryCode).length();
		if (categoryCode != -1) {
			// The first three decimal digits pick the group; for example 10504012 gives key 105.
			key = Integer.parseInt(String.valueOf(categoryCode).substring(0, 3));
		}
		switch (key) {
		case 102:
			folderNum =0;
			break;
		case 103:
			folderNum = 1;
			break;
		case 104:
			folderNum = 2;
			break;
		case 105:
			// Group 105 is split by its first five digits: 10501 goes to folder 5, 10504 to 7,
			// 10505 to 8, and any other sub-code or a code shorter than five digits to 3. For
			// example 10504012 gives sub-code 10504 and folder 7.
			if (codeLength >= 5) {
				int sudeCode = Integer.parseInt(String.valueOf(categoryCode).substring(0, 5));
				if (sudeCode == 10501) {
					folderNum = 5 ;
				} else if (sudeCode == 10504) {
					folderNum = 7 ;
				} else if (sudeCode == 10505) {
					folderNum = 8 ;
				} else {
					folderNum = 3 ;
				}
			} else {
				folderNum = 3 ;
			}
			break;
		case 106:
			// Group 106 is split the same way: sub-code 10604 goes to folder 6, everything else in
			// the group to 4.
			if (codeLength >= 5) {
				int sudeCode = Integer.parseInt(String.valueOf(categoryCode).substring(0, 5));
				if (sudeCode == 10604) {
					folderNum = 6 ;
				} else {
					folderNum = 4 ;
				}
			} else {
				folderNum = 4 ;
			}
			break;
		case -1:
			folderNum = 9;
			break;
		// Any other group leaves folderNum at -1, which the handler then uses as a map key of its
		// own.
		default:
			break;
		}
		return folderNum;
	}

	/** 获取空位置 */
	private int[] getVancenttLocation(CellLayout layout) {
		int[] loc = new int[2];
		boolean isVancent = false;
		// The outer loop runs over the second index and the inner over the first, so the scan
		// fills one row left to right before moving to the next. The result is the first free cell
		// in that order.
		for (int j = 0; j < layout.mOccupied[0].length; j++) {
			for (int i = 0; i < layout.mOccupied.length; i++) {
				if (layout.mOccupied[i][j] == false) {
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
	 * 刷新文件夹缩略图标
	 */
	private void refreshFoldThumbIcon(Launcher launcher,
			UserFolderInfo userFolderInfo, ShortcutInfo shortcutInfo, boolean added) {
		// The screen must exist in the workspace; otherwise the folder is not shown there and
		// there is no icon to update.
		if (userFolderInfo == null || userFolderInfo.screen < 0
				|| userFolderInfo.screen > launcher.mWorkspace.getChildCount() - 1) {
			return;
		}
		CellLayout exitFolderLayout = (CellLayout) launcher.mWorkspace
				.getChildAt(userFolderInfo.screen);
		FolderIcon folderIcon = null;
		UserFolderInfo compareInfo = null;
		// The matching FolderIcon is found by comparing folder ids, not object identity, so a
		// reloaded UserFolderInfo with the same id still matches.
		for (int i = 0; i < exitFolderLayout.getChildCount(); i++) {
			View view = exitFolderLayout.getChildAt(i);
			if (view instanceof FolderIcon) {
				compareInfo = (UserFolderInfo) view.getTag();
				if (compareInfo.id == userFolderInfo.id) {
					folderIcon = (FolderIcon) view;
					break;
				}
			}
		}
		if (folderIcon != null) {
			if (added) {
				folderIcon.mFolderIcon.addChild(shortcutInfo);
			} else {
				folderIcon.mFolderIcon.removeChild(shortcutInfo);
			}
		}
	}
	
	/** folderInfoHashMap为空或超出容量时，根据sp中存储的数据重新加载 */
	private void checkFolderMapEmpty(Launcher launcher) {
		// A map that holds between 1 and capacitySize entries is used as is; an empty one, or one
		// that grew past 10, is rebuilt from preferences.
		if (folderInfoHashMap.size() != 0 && folderInfoHashMap.size() <= capacitySize) {
			return;
		} else {
			folderInfoHashMap.clear();
			ArrayList<UserFolderInfo> tmpUserFolders = getCapacityUserFolders(launcher);
			ArrayList<Integer> tmpFolderIndex = getCapacityFolderIndex(launcher);
			ArrayList<Long> tmpFolderIds = getCapacityFolderIds(launcher);
			HashMap<Long, Integer> hashMap = new HashMap<Long, Integer>();
			// Slot i of the id list is paired with slot i of the index list. For example, if
			// capacity_folder_id_3 holds 57 and capacity_folder_index_3 holds 3, folder 57 goes
			// back under folder number 3.
			for (int i = 0; i < tmpFolderIndex.size(); i++) {
				hashMap.put(tmpFolderIds.get(i), tmpFolderIndex.get(i));
			}
			for (int j = 0; j < tmpUserFolders.size(); j++) {
				long id = tmpUserFolders.get(j).id;
				Integer index = hashMap.get(id);
				// Folders whose id has no saved index are left out of the map.
				if (index != null) {
					folderInfoHashMap.put(index, tmpUserFolders.get(j));
				}
			}
		}
	}
	
	/** 根据存储的UserFolderInfo.id取出对应的UserFolderInfo */
	private ArrayList<UserFolderInfo> getCapacityUserFolders(Launcher launcher) {
		ArrayList<UserFolderInfo> infos = new ArrayList<UserFolderInfo>();
		ArrayList<Long> tmpIds = getCapacityFolderIds(launcher);
		for (long id : tmpIds) {
			// Ids left at the default -1, or ids of folders the launcher no longer has, give no
			// folder and are skipped.
			UserFolderInfo folderInfo = (UserFolderInfo) launcher.getFolders().get(id);
			if (folderInfo != null) {
				infos.add(folderInfo);
			}
		}
		return infos;
	}
	
	/** 根据sp中存储的ID获取other文件夹 */
	private FolderInfo getCapacityOtherFolder(Launcher luancher) {
		SharedPreferences sp = UtiliesDimension.getsPreferences(luancher);
		// Slot 9 holds the folder for category -1, which MESSAGE_ADD_USER_FOLDER writes there.
		long capacityId = sp.getLong("capacity_folder_id_"+String.valueOf(9), -1L);
		FolderInfo folderInfo = luancher.getFolders().get(capacityId);
		if (folderInfo != null) {
			Log.v("YYF", "other folder title="+folderInfo.title);
		}else {
			Log.e("YYF", "没有找到other文件夹");
		}
		return folderInfo;
	}
	
	/** 将ClassifiedInfo转换成AppInfo */
	private ArrayList<AppInfo> changInfosType(ArrayList<ClassifiedInfo> list) {
		ArrayList<AppInfo> resultList = new ArrayList<AppInfo>();
		for (ClassifiedInfo info : list) {
			// Entries whose component no longer resolves to a launcher activity are dropped, so
			// the result can be shorter than the input.
			ResolveInfo resolveInfo = findResolveInfo(mLauncher, info.component.getPackageName(), info.component.getClassName());
			if (resolveInfo != null) {
				AppInfo appInfo = new AppInfo(resolveInfo,BitmapCache.getInstance(mLauncher));
				// The category comes from the classified entry, not from the resolved activity,
				// because findFolderNum needs it.
				appInfo.category = info.category;
				resultList.add(appInfo);
			}
		}
		return resultList;
	}
	
	/** 根据packageName和className查找ResolveInfo */
	private ResolveInfo findResolveInfo(Context context, String packageName, String className){
		PackageManager packageManager = context.getPackageManager();
		// An explicit MAIN/LAUNCHER intent for the given class, so at most the named activity
		// matches; an empty result means it is not installed or not launchable.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(packageName, className);
		List<ResolveInfo> resolveList = packageManager.queryIntentActivities(intent, 0);
		ResolveInfo info = null;
		if (resolveList.size() == 0) {
			return null;
		}else {
			info = resolveList != null ? resolveList.get(0) :new ResolveInfo();
		}
		return info; 
	}
	
	/** 判断该应用是否已经存在于该文件夹中 */
	private boolean isExist(UserFolderInfo folderInfo, AppInfo appInfo) {
		boolean isExist = false;
		ArrayList<ShortcutInfo> contents = folderInfo.getContents();
		Iterator<ShortcutInfo> it = contents.iterator();
		while (it.hasNext()) {
			ShortcutInfo sci = it.next();
			String pkgName = sci.getIntent().getComponent().getPackageName();
			String className = sci.getIntent().getComponent().getClassName();
			// Both package and class must match; another activity from the same package counts as
			// a different app here.
			if (pkgName.equals(appInfo.componentName.getPackageName())
					&& className.equals(appInfo.componentName.getClassName())) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	/** 获取容量分类对应的文件夹id */
	private ArrayList<Long> getCapacityFolderIds(Launcher launcher) {
		ArrayList<Long> folderIds = new ArrayList<Long>();
		SharedPreferences sp = UtiliesDimension.getsPreferences(launcher);
		// Reads all ten slots; a slot never written comes back as -1.
		for (int i = 0; i < capacitySize; i++) {
			long capacityId = sp.getLong("capacity_folder_id_"+i, -1L);
			folderIds.add(capacityId);
		}
		return folderIds;
	}

	/** 获取容量分类对应的文件夹index */
	private ArrayList<Integer> getCapacityFolderIndex(Launcher luancher) {
		ArrayList<Integer> folderIndexs = new ArrayList<Integer>();
		SharedPreferences sp = UtiliesDimension.getsPreferences(luancher);
		for (int i = 0; i < capacitySize; i++) {
			int capacityId = sp.getInt("capacity_folder_index_"+i, -1);
			folderIndexs.add(capacityId);
		}
		return folderIndexs;
	}
	
	/** 存储容量文件夹对应的ID */
	private void saveCapacityFolderId(ArrayList<Long> folderIds) {
		SharedPreferences sp = UtiliesDimension.getsPreferences(mLauncher);
		for (int i = 0; i < folderIds.size(); i++) {
			// Each slot is written and committed separately; list position i becomes slot i.
			sp.edit().putLong("capacity_folder_id_"+i, folderIds.get(i)).commit();
		}
	}
	/** 存储容量文件夹对应的Index */
	private void saveCapacityFolderIndex(ArrayList<Integer> folderIndexs) {
		SharedPreferences sp = UtiliesDimension.getsPreferences(mLauncher);
		for (int i = 0; i < folderIndexs.size(); i++) {
			sp.edit().putInt("capacity_folder_index_"+i, folderIndexs.get(i)).commit();
		}
	}
	
	/** 创建文件夹 */
	public void creatFolders(Launcher launcher, boolean auto) {
		Message msg = new Message();
		msg.what = MESSAGE_CREATE_FOLDER;
		if (auto) {
			// Automatic mode always targets screen 3; manual mode uses assingScreenNum, which also
			// marks the chosen screen.
			msg.arg1  = 3;
		}else {
			msg.arg1 = assingScreenNum(launcher);
		}
		Bundle data = new Bundle();
		data.putBoolean("auto", auto);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/** 将所有应用分类到文件夹 */
	public void appsToFolders() {
		// The handler files every classified app into the folders in folderInfoHashMap, so those
		// folders must exist first. MESSAGE_CREATE_FOLDER posts this itself after it builds them.
		Message msg = new Message();
		msg.what = MESSAGE_FOLDER_ADDITEM;
		mHandler.sendMessage(msg);
	}
	
	/** 清除指定屏的所有内容 */
	public void cleanScreen(Launcher launcher) {
		Message msg = new Message();
		// The screen is chosen and marked now, on the calling thread, before the message is
		// handled.
		msg.arg1 = assingScreenNum(launcher);
		msg.what = MESSAGE_CLEAN_SCREEN;
		mHandler.sendMessage(msg);
	}
	
	/** 将安装的应用添加到文件夹中  */
	public void addInstalledApps(ArrayList<ClassifiedInfo> apps) {
		if (DEBUG) {
			Log.v(TAG, "==>addInstalledApps");
			Log.v(TAG, "launcher="+mLauncher+ " apps.size()=" + apps.size());
		}
		if ( apps.size() == 0 || mLauncher == null) {
			return;
		}
		// Rebuilds the folder map from preferences before posting, so the handler can find folders
		// made in an earlier session.
		checkFolderMapEmpty(mLauncher);
		Message msg = new Message();
		msg.arg1 = assingScreenNum(mLauncher);
		msg.what = MESSAGE_FOLDER_ADDITEM_INSTALL;
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("Bundle_UnClassified_Apps", apps);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	/** 将安装应用列表数据分类，并加入到对应的文件夹中 */
	public void addInStalledClassiedApps(ArrayList<ClassifiedInfo> classiedApps) {
		if (DEBUG) {
			Log.v(TAG, "==>addInStalledClassiedApps");
			Log.v(TAG, " classiedApps.size()=" + classiedApps.size() + " launcher="+mLauncher);
		}
		if (classiedApps.size() == 0 || mLauncher == null) {
			// An empty list still runs the backup when a launcher is present, the same step the
			// handler runs after filing apps.
			if (mLauncher != null) {
				LayoutDesktopUtil.firstBackUp(mLauncher);
			}
			return;
		}
		checkFolderMapEmpty(mLauncher);
		Message msg = new Message();
		msg.arg1 = assingScreenNum(mLauncher);
		msg.what = MESSAGE_FOLDER_ADDCLASSIEDITEM_INSTALL;
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("Bundle_Classified_Apps", classiedApps);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	/** 显示dialog，确认是否创建分类文件夹 */
	public void dialogShow(final Launcher launcher){
		AlertDialog.Builder builder = new RuiAlertDialog.Builder(launcher);
		builder.setTitle(R.string.introductions_05);
		// The screen number shown to the user is one-based, so internal screen 3 is shown as 4.
		builder.setMessage(launcher.getString(R.string.assign_apps_message00)
				+ (assingScreenNum(launcher) + 1)
				+ launcher.getString(R.string.assign_apps_message01));
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// All three calls post messages to the same handler, which handles them in
						// order: the screen is cleared, folders are created, then user folders are
						// added. The create step posts MESSAGE_FOLDER_ADDITEM from inside the
						// handler, so filing the classified apps comes last.
						cleanScreen(launcher);
						creatFolders(launcher, false);
						addUserFolders(launcher);
						launcher.mWorkspace.snapToScreen(assingScreenNum(launcher));
					}
				});
		builder.setNegativeButton(R.string.button_cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}
	
	/** 添加容量分类后的用户自定义文件夹 */
	public void addUserFolders(Launcher launcher) {
		Message msg = new Message();
		msg.what = MESSAGE_ADD_USER_FOLDER;
		msg.arg1 = assingScreenNum(launcher);
		mHandler.sendMessage(msg);
	}

    /**
     * 更新FolderInfoHashMap
     * @param info
     */
    public void updateFolderInfoHashMap(UserFolderInfo info){
        // Removes only the first folder with the same id. Its folder number then has no entry, so
        // a later lookup for that number gets a new empty folder that the handler skips.
        Iterator<UserFolderInfo> it = folderInfoHashMap.values().iterator();
        while (it.hasNext()) {
            UserFolderInfo folderInfo = it.next();
            if (folderInfo.id == info.id) {
                it.remove();
                break;
            }
        }
    }

	/** 为全部应用容量分类指定屏幕，优先查找是否存在标志位，不存在则分配 等同默认位置*/
	public int assingScreenNum(Launcher launcher) {
		int targetScreen = 0;
		boolean isNeedReset = true;
		// The first screen already marked as the category screen wins, so repeated calls return
		// the same screen.
		for (int i = 0; i < launcher.mWorkspace.getChildCount(); i++) {
			CellLayout tempCell = (CellLayout) launcher.mWorkspace.getChildAt(i);
			if (tempCell.isAllAppsToFolders()) {
				targetScreen = i;
				isNeedReset = false;
				break;
			}
		}
		if (isNeedReset) {
			int size = launcher.mWorkspace.getChildCount();
			// With no marked screen, screen 3 is used when there are more than three screens,
			// otherwise the last one: five screens give 3, two screens give 1.
			if (size  > 3) {
				targetScreen = 3;
			} else {
				targetScreen = size - 1;
			}
		}
		CellLayout targetCellLayout = (CellLayout) launcher.mWorkspace.getChildAt(targetScreen);
		// Marks the screen, so each later call finds it in the loop above.
		targetCellLayout.setAllAppsToFolders(true);
		if (DEBUG) {
			Log.v(TAG, " targetScreen="+targetScreen);
		}
		return targetScreen;
	}
	
	/** 根据category将数据库中所有配置的应用数据查询出来，返回一个应用列表 */
	private ArrayList<AppInfo> findAppListFromDB(Launcher launcher, int category) {
		ContentResolver cr = launcher.getContentResolver();
		// Reads the classified-app table rows for one category code; the URI is the
		// no-notification variant.
		Cursor c = cr.query(RLauncherSettings.Classifieds.CONTENT_URI_NO_NOTIFICATION, null, "categoryCode=?",
				new String[] { String.valueOf(category) }, null);
		ArrayList<AppInfo> infoList = new ArrayList<AppInfo>();
		ComponentName cn;
		try {
			final int componentIndex = c.getColumnIndexOrThrow("component");
			final int hideIndex = c.getColumnIndexOrThrow("hideFlag");
			while (c.moveToNext()) {
				cn = ComponentName.unflattenFromString(c.getString(componentIndex));
				int isHide = c.getInt(hideIndex);
				ResolveInfo resolveInfo = findResolveInfo(launcher, cn.getPackageName(),cn.getClassName());
				if (resolveInfo != null) {
					AppInfo appInfo = new AppInfo(resolveInfo,BitmapCache.getInstance(launcher));
					appInfo.category = category;
					// A hideFlag of 0 marks the app hidden, so only rows with a nonzero hideFlag
					// end up in the list.
					appInfo.isHide = isHide == 0 ? true : false;
					if (!appInfo.isHide) {
						infoList.add(appInfo);
					}
				}
			}
			return infoList;
		} finally {
			// The cursor is closed in finally, whether the loop finishes or an exception leaves
			// it.
			c.close();
		}
	}

	/**
	 * handler
	 */
	public class AllAppsToFolderHandler extends Handler {
		private Launcher activity = null;

		public AllAppsToFolderHandler(Launcher activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (activity != null) {
				switch (msg.what) {
				// create folders
				case MESSAGE_CREATE_FOLDER:
					oldFolderNames.clear();
					int folderScreen = msg.arg1;
					CellLayout layout = (CellLayout) activity.mWorkspace.getChildAt(folderScreen);
					if (layout != null) {
						// The old map is dropped; it is filled again below with one new folder per
						// name.
						folderInfoHashMap.clear();
						int folderCellX = -1, folderCellY = -1;
						folderNames = activity.getResources().getStringArray(R.array.category_folder_name_array);
						Bundle data = msg.getData();
						final boolean auto = data.getBoolean("auto");
						isAutoCapacity = auto;
						
						final ArrayList<Long> ids = new ArrayList<Long>();
						final ArrayList<Integer> indexs = new ArrayList<Integer>();
						int length = folderNames.length;
						// Manual mode leaves out the last name in the array;
						// MESSAGE_ADD_USER_FOLDER can later put the category -1 folder under
						// number 9.
						if (!auto) {
							length = folderNames.length - 1;
						}
						for (int i = 0; i < length; i++) {
							UserFolderInfo folderInfo = findOrMakeUserFolderInfo(folderInfoHashMap, i);
							folderInfo.title = folderNames[i];
							// getOccupiedLocation is called before every scan, so each folder's
							// cell is chosen after the previous folder was added.
							layout.getOccupiedLocation();
							int[] finallyloc = getVancenttLocation(layout);
							folderCellX = finallyloc[0];
							folderCellY = finallyloc[1];
							// The folder is added to the desktop first; its id is read right after
							// placing it and saved under slot i.
							activity.addItemInDesktop(folderInfo);
							activity.addFolderToWorkspace(folderInfo, folderScreen, 
									folderCellX, folderCellY);
							ids.add(folderInfo.id);
							indexs.add(i);
						}
						// The slots are written on a separate thread after the loop, so the
						// handler does not wait for the preference commits.
						new Thread(new Runnable() {
							public void run() {
								saveCapacityFolderId(ids);
								saveCapacityFolderIndex(indexs);
							}
						}).start();
						layout.setAllAppsToFolders(true);
						// Posted after the folders are in the map, so the filing message finds
						// real folder ids.
						appsToFolders();
					}
					break;
				// add classified apps to folders
				case MESSAGE_FOLDER_ADDITEM:
					ArrayList<AppInfo> classiedApps = activity.mModel.getClassiedAppInfos(activity);
					for (int i = 0; i < classiedApps.size(); i++) {
						AppInfo appInfo = classiedApps.get(i);
						ShortcutInfo addItemInfo = new ShortcutInfo(appInfo);
						int folderIndex = findFolderNum(appInfo.category);
						// If no folder was created for this number, the lookup stores an empty
						// folder whose id check below skips it, and the app is not filed.
						UserFolderInfo folderInfoAddItem = findOrMakeUserFolderInfo(folderInfoHashMap, folderIndex);
						if (folderInfoAddItem.id != -1) {
							folderInfoAddItem.add(addItemInfo);
							refreshFoldThumbIcon(activity, folderInfoAddItem, addItemInfo, true);
							// The shortcut is stored inside the folder, with the folder id as
							// container, the folder's screen and cell 0,0.
							LauncherModel.addOrMoveItemInDatabase(activity, addItemInfo, folderInfoAddItem.id, folderInfoAddItem.screen, 0, 0);
						}
					}
					SharedPreferences sp = UtiliesDimension.getsPreferences(activity);
					// Only automatic runs record the finish flag; manual runs leave it as it was.
					if (isAutoCapacity) {
						sp.edit().putBoolean("capacity_auto_finish_key", true).commit();
					}
					break;
				// =========clean screen destop =================
				case MESSAGE_CLEAN_SCREEN:
					int cleanScreenNum = msg.arg1;
					CellLayout cellLayout = (CellLayout) activity.mWorkspace.getChildAt(cleanScreenNum);
					// Each child's item is removed from the database and from the desktop's
					// bookkeeping before all views are dropped at once below.
					for (int i = 0; i < cellLayout.getChildCount(); i++) {
						View view = cellLayout.getChildAt(i);
						ItemInfo itemInfo = (ItemInfo) view.getTag();
						LauncherModel.deleteItemFromDatabase(activity, itemInfo);
						activity.removeItemInDesktop(itemInfo);
					}
					cellLayout.removeAllViews();
					break;
				case MESSAGE_FOLDER_ADDITEM_INSTALL:
					if (DEBUG) {
						Log.v(TAG, "===>MESSAGE_FOLDER_ADDITEM_INSTALL");
					}
					Bundle installBundle = msg.getData();
					// Entries whose component no longer resolves are dropped by changInfosType
					// before filing.
					ArrayList<ClassifiedInfo> unClassiedList = installBundle.getParcelableArrayList("Bundle_UnClassified_Apps");
					ArrayList<AppInfo> addedItems = changInfosType(unClassiedList);
					Iterator<AppInfo> it = addedItems.iterator();
					while (it.hasNext()) {
						AppInfo addedInfos = it.next();
						if (DEBUG) {
							Log.v(TAG, "addedItems==>info category="+addedInfos.category);
						}
						ShortcutInfo addItemInfo = new ShortcutInfo(addedInfos);
						int folderIndex = findFolderNum(addedInfos.category);
						UserFolderInfo folderInfoAddItem = findOrMakeUserFolderInfo(folderInfoHashMap, folderIndex);
						// Apps already in the target folder, compared by package and class, are
						// not added again.
						if (folderInfoAddItem.id != -1 && !isExist(folderInfoAddItem,addedInfos)) {// 不存在该应用、才添加
							if (DEBUG) {
								Log.v(TAG, "addedItems ==>添加成功");
							}
							folderInfoAddItem.add(addItemInfo);
							refreshFoldThumbIcon(activity, folderInfoAddItem, addItemInfo, true);
							LauncherModel.addOrMoveItemInDatabase(activity, addItemInfo, folderInfoAddItem.id, folderInfoAddItem.screen, 0, 0);
						}
					}
					break;
					// 将已经分类的应用添加到对应的文件夹中
				case MESSAGE_FOLDER_ADDCLASSIEDITEM_INSTALL:
					if (DEBUG) {
						Log.v(TAG, "===>MESSAGE_FOLDER_ADDCLASSIEDITEM_INSTALL");
					}
					// Read once per message; null when slot 9 was never saved or that folder no
					// longer exists.
					UserFolderInfo otherFolderInfo = (UserFolderInfo) getCapacityOtherFolder(mLauncher);
					Bundle classiedBundle = msg.getData();
					ArrayList<ClassifiedInfo> classiedList = classiedBundle.getParcelableArrayList("Bundle_Classified_Apps");
					ArrayList<AppInfo> classiedItems = changInfosType(classiedList);
					Iterator<AppInfo> classiedIt = classiedItems.iterator();
					while (classiedIt.hasNext()) {
						AppInfo addClassedInfos = classiedIt.next();
						if (DEBUG) {
							Log.v(TAG, "addClassedItems ==>info category="+addClassedInfos.category);
						}
						// Category -1 entries are left where they are; they already belong in the
						// other folder.
						if (addClassedInfos.category == -1) {
							continue;
						}
						ShortcutInfo addItemInfo = new ShortcutInfo(addClassedInfos);
						int folderIndex = findFolderNum(addClassedInfos.category);
						UserFolderInfo folderInfoAddItem = findOrMakeUserFolderInfo(folderInfoHashMap, folderIndex);
						if (folderInfoAddItem.id != -1) {
							// An app already in its category folder is skipped, and its copy in
							// the other folder is left too.
							if (isExist(folderInfoAddItem,addClassedInfos)) {
								continue;
							}
							if (DEBUG) {
								Log.v(TAG, "classiedItems ==>添加成功");
							}
							folderInfoAddItem.add(addItemInfo);
							refreshFoldThumbIcon(activity, folderInfoAddItem, addItemInfo, true);
							LauncherModel.addOrMoveItemInDatabase(activity, addItemInfo, folderInfoAddItem.id, folderInfoAddItem.screen, 0, 0);
						} else {
							// No folder for its category: the app stays in the other folder.
							continue;
						}
						// 删除其他文件夹中已经被分类过的应用
						if (otherFolderInfo != null) {
							String targetPkgName = addClassedInfos.componentName.getPackageName();
							// Every shortcut in the other folder from the same package is removed,
							// whatever its class, through the iterator so the contents list can
							// shrink during the walk.
							Iterator<ShortcutInfo> otherIt = otherFolderInfo.getContents().iterator();
							ShortcutInfo sci;
							String pkgName;
							while (otherIt.hasNext()) {
								sci = otherIt.next();
								pkgName = sci.intent.getComponent().getPackageName();
								if (targetPkgName.equals(pkgName)) {
									if (DEBUG) {
										Log.v(TAG, "删除其他文件夹中已经分类的内容");
									}
									otherIt.remove();
									refreshFoldThumbIcon(activity,otherFolderInfo, sci, false);
									LauncherModel.deleteItemFromDatabase(activity, sci);
								}
							}
						}else {
							// No other folder: nothing to remove, the next app is filed.
							continue;
						}
						
					}
					// Runs once after every app in the message is handled.
					LayoutDesktopUtil.firstBackUp(activity);
					break;
                case MESSAGE_ADD_USER_FOLDER:
                	int[] displayUserCategory = AllAppCategoryManager.DISPLAY_USER_CATEGORYS;
                	for (int i =0; i< displayUserCategory.length; i++){
                		int category = displayUserCategory[i];
                		// A category code of 0 in the display list gets no folder.
                		if (category == 0) {
							continue;
						}
                		SharedPreferences userTitleSp = UtiliesDimension.getsPreferences(activity);
                		int index = 0;
                		// The category's position in ALL_USER_CATEGORYS picks its title key; a
                		// code not found there keeps position 0.
                		for (int j=0; j<AllAppCategoryManager.ALL_USER_CATEGORYS.length; j++){
                			if (category == AllAppCategoryManager.ALL_USER_CATEGORYS[j]){
                				index = j;
                				break;
                			}
                		}
                		// The title saved for that position is used, with "文件夹" when none has been
                		// saved.
                		String folderTitle = userTitleSp.getString(AllAppCategoryManager.ALL_USER_TITLE_KEY[index], "文件夹");
						int folderScreenUser = msg.arg1;
						CellLayout layoutUser = (CellLayout) activity.mWorkspace.getChildAt(folderScreenUser);
						// Each display category gets a new folder every time this message runs,
						// placed at the first free cell of the chosen screen.
						UserFolderInfo folderInfo = new UserFolderInfo();
						folderInfo.title = folderTitle;
						layoutUser.getOccupiedLocation();
						int[] finallyloc = getVancenttLocation(layoutUser);
						int folderCellX = finallyloc[0];
						int folderCellY = finallyloc[1];
						activity.addItemInDesktop(folderInfo);
						activity.addFolderToWorkspace(folderInfo, folderScreenUser,
								folderCellX, folderCellY);
						// The folder for category -1 is saved under slot 9, its folder number,
						// where getCapacityOtherFolder reads it; new installs are filed there too.
						if (category == -1) {
							folderInfoHashMap.put(9, folderInfo);
							SharedPreferences spOther = UtiliesDimension.getsPreferences(mLauncher);
							spOther.edit().putLong("capacity_folder_id_" + 9, folderInfo.id).commit();
							spOther.edit().putInt("capacity_folder_index_" + 9, 9).commit();
						}
                		// Only apps with a nonzero hideFlag in the table are returned, and each is
                		// added unless the folder already has that package and class.
                		ArrayList<AppInfo> list = findAppListFromDB(activity, category);
                		for (AppInfo info :list){
                			if (!isExist(folderInfo, info)) {
                				ShortcutInfo  addItemInfo = new ShortcutInfo(info);
    							folderInfo.add(addItemInfo);
    							refreshFoldThumbIcon(activity, folderInfo, addItemInfo, true);
    							LauncherModel.addOrMoveItemInDatabase(activity, addItemInfo, folderInfo.id, folderInfo.screen, 0, 0);
							}
                		}
                	}
                   break;
				default:
					break;
				}
			}
		}
	}

}
