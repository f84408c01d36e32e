/*
 * Task cleaner helpers: the white list is a comma-joined string in the "task_cleaner" preferences,
 * read by getWriteCleanerList and written by setWriteCleanerPackageName. clean reads that list and
 * asks the activity manager to kill the background processes of every other running package except
 * the launcher's. sendState reads the memory figures and broadcasts them to this app's own
 * receivers, which CleanerReceiver passes on to the widgets.
 */
package com.calvafen.mid.launcher.widget.taskcleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Task cleaner helpers: the white list of packages that are never killed, memory figures and
 * the clean itself.
 */
public class CleanerUtilise {
	/**
	 * The broadcast action that CleanerReceiver registers for; the two extras below carry byte
	 * counts as longs.
	 */
	public static final String ACTION_CLEANER_STATE = "com.dorletec.mid.launcher.action.CLEANER_STATE";
	public static final String EXTRA_AVAIL_MEM = "availMem";
	public static final String EXTRA_TOTAL_MEM = "totalMem";
	private static final String PREFS_NAME = "task_cleaner";
	private static final String KEY_WRITE_LIST = "write_cleaner_list";

	/**
	 * An empty or missing value gives an empty list; "a.b,c.d" gives [a.b, c.d]. Package names
	 * therefore must not contain commas.
	 */
	public static ArrayList<String> getWriteCleanerList(Context context) {
		String saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(KEY_WRITE_LIST, "");
		ArrayList<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(saved)) {
			list.addAll(Arrays.asList(saved.split(",")));
		}
		return list;
	}

	public static void setWriteCleanerPackageName(Context context, ArrayList<String> packageNames) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so a clean started right after sees the new list.
		sp.edit().putString(KEY_WRITE_LIST, TextUtils.join(",", packageNames)).commit();
	}

	/** Index 0 is the free memory, index 1 the total memory, in bytes. */
	public static long[] getMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// Both values come from one getMemoryInfo call, so they describe the same moment.
		return new long[] { info.availMem, info.totalMem };
	}

	/** Kills the background processes of every package off the white list but the launcher's. */
	public static int clean(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<String> whiteList = getWriteCleanerList(context);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		int killed = 0;
		// Without a process list nothing is killed and 0 is returned.
		if (processes == null) {
			return killed;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.pkgList == null) {
				continue;
			}
			for (String pkg : process.pkgList) {
				// The white list is matched by exact package name.
				if (pkg.equals(context.getPackageName()) || whiteList.contains(pkg)) {
					continue;
				}
				am.killBackgroundProcesses(pkg);
				// Counts kill requests, not processes: a package listed in two processes is
				// counted twice.
				killed++;
			}
		}
		return killed;
	}

	/** Tells every cleaner widget the current memory figures. */
	public static void sendState(Context context) {
		long[] memory = getMemory(context);
		android.content.Intent intent = new android.content.Intent(ACTION_CLEANER_STATE);
		// Limiting the broadcast to this package keeps other apps from receiving the memory
		// figures.
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_AVAIL_MEM, memory[0]);
		intent.putExtra(EXTRA_TOTAL_MEM, memory[1]);
		context.sendBroadcast(intent);
	}
}
