/*
 * Stores and reads launcher alarm settings: an auto-update flag, an auto-refresh flag, and the
 * update and refresh trigger times, all kept in the app's default SharedPreferences. Each typed
 * getter or setter passes a fixed key to getValue or setValue. Those two pick the
 * SharedPreferences method from the runtime class of the default or value (Long, String or
 * Boolean). Alarms writes the update and refresh times when it schedules, and reads them back in
 * enableAutoService.
 */
package com.calvafen.mid.launcher.standard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class AlarmSettings {

    private final static String attrRuiAutoUpdate = "attr_autoupdate";
    private final static String attrAutoRefresh = "attr_autorefresh";
    private final static String attrAutoRefreshTimer = "attr_autorefreshtimer";
    private final static String attrAutoUpdateTimer = "attr_autoupdatetimer";
    /**
     * Filled lazily by the first getValue or setValue call, from whichever context that call gets.
     * Every later call reuses it and ignores its own context.
     */
    private static SharedPreferences sp;
    static String TAG = "AlarmSettings";

    public AlarmSettings() {

    }

    public static boolean isRuiAutoAppUpdate(Context context) {
        return (Boolean) getValue(context, attrRuiAutoUpdate, false);
    }

    public static void setRuiAutoUpdate(Context context, boolean enable) {
        setValue(context, attrRuiAutoUpdate, enable);
    }

    public static boolean isAutoRefresh(Context context) {
        return (Boolean) getValue(context, attrAutoRefresh, false);
    }
    
    public static void setLatestRefreshTime(Context context, long refreshTime){
    	setValue(context, attrAutoRefreshTimer, refreshTime);
    }
    
    public static long getLatestRefreshTime(Context context){
    	// With nothing stored, the default is the current time. Alarms.resetAlarmService then sees
    	// a gap far below the cycle, so it sets no catch-up alarm.
    	return (Long) getValue(context, attrAutoRefreshTimer, System.currentTimeMillis());
    }
    
    public static void setLatestUpdatedTime(Context context, long updatedTime){
    	setValue(context, attrAutoUpdateTimer, updatedTime);
    }
    
    public static long getLatestUpdateTime(Context context){
    	return (Long) getValue(context, attrAutoUpdateTimer, System.currentTimeMillis());
    }

    /**
     * The read method is chosen from defValue's class. The long time defaults are autoboxed to
     * Long, so the caller's (Long) cast matches. Any other type logs a warning and returns null.
     */
    private static Object getValue(Context context, String key, Object defValue) {
        Object value = null;
        if (sp == null) {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (defValue instanceof Long) {
            value = sp.getLong(key, ((Long) defValue).longValue());

        } else if (defValue instanceof String) {
            value = sp.getString(key, (String) defValue);

        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, ((Boolean) defValue).booleanValue());

        } else {
            Log.w(TAG, "Waring: getValue() defValue type is not Long, String, or Boolean!");
        }
        return value;
    }

    private static void setValue(Context context, String key, Object value) {

        if (sp == null) {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        }

        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());

        } else if (value instanceof String) {
            editor.putString(key, (String) value);

        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());

        } else {
            Log.w(TAG, "Waring: setValue() value type is not Long, String, or Boolean!");
        }
        // commit writes synchronously before returning. It runs even when no put matched, in which
        // case nothing changes.
        editor.commit();
    }
}
