package com.calvafen.mid.launcher.standard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvafen.mid.launcher.widget.weather.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Schedules broadcast alarms. Type 1 is update, 2 is refresh and 3 (ACTION_CLASSIFY) is classify.
 * The type number also serves as the PendingIntent request code (the one-shot catch-up takes its
 * own).
 */
public class Alarms {
    
    static final int ACTION_CLASSIFY = 3;
    static final long CLASSIFY_CYCLE = 1 * 60 * 1000L;
    private static final int ONCE_REQUEST_CODE = 100;
    
    
    private static final boolean DEBUG = true;

    private static final String TAG = Alarms.class.getSimpleName();

    /**
     * 24 h + 2 min = 86,520 s = 86,520,000 ms.
     */
    private static final long REFRESH_CYCLE = (24 * 60 * 60 + 2 * 60) * 1000L;// 24 hours and 2 minutes cycle

    private static final long UPDATE_CYCLE = 24 * 60 * 60 * 1000L;// 24 hours cycle

    public Alarms() {

    }

    /**
     * Reschedules both repeating alarms from the times stored by the last start*AlarmService call.
     */
    public static void enableAutoService(Context context) {
        if (context != null) {

            long lastUpdatedTime = AlarmSettings.getLatestUpdateTime(context);
            resetAlarmService(context, lastUpdatedTime, 1);

            long lastRefreshTime = AlarmSettings.getLatestRefreshTime(context);
            resetAlarmService(context, lastRefreshTime, 2);
        }
    }
    
    public static void startOnFirstRunning(Context context){
    	Log.i(TAG, "startOnFirstRunning ");
        // On first run both alarms fire once, 15 s from now. That time is stored, so
        // enableAutoService later keeps the same phase.
        long firstTime = System.currentTimeMillis() + 15 * 1000L;
        startAlarmService(context, firstTime, 2);
        startAlarmService(context, firstTime, 1);
    }

    private static void resetAlarmService(Context context, long lastTime, int type) {
        Log.d(TAG, "resetAlarmService , type = " + type);
        long cycle = getCycle(type);
        long nextTime = 0;
        long curTime = System.currentTimeMillis();
        // If at least one full cycle has passed, fire once at lastTime. That time is already in
        // the past, so AlarmManager delivers it right away.
        if ((curTime - lastTime) >= cycle) {
            Log.w(TAG, " miss the last update time, start once at now");
            trigAlarmOnlyOnce(context, lastTime, type);

        } else {
            Log.w(TAG, "The current time is smaller than the latest updated time");
        }

        // Keeps the phase of lastTime. Example: a 24 h cycle with lastTime 30 h ago gives 30 % 24
        // = 6, so next = now + 18 h. If lastTime lies 2 h ahead, the floor remainder is 22 h, so
        // next = now + 2 h, the pending time itself.
        nextTime = curTime + cycle - Math.floorMod(curTime - lastTime, cycle);

        Log.d(TAG, "lastTime = " + formatTimeWithPattern(lastTime, "yyyy-MM-dd HH:mm:ss")
                + ", current = " + formatTimeWithPattern(curTime, "yyyy-MM-dd HH:mm:ss")
                + ", next = " + formatTimeWithPattern(nextTime, "yyyy-MM-dd HH:mm:ss"));

        startAlarmServiceRepeat(context, nextTime, type);
    }

    /**
     * A new SimpleDateFormat is made per call, since instances are not thread-safe. It uses the
     * default locale and time zone.
     */
    public static String formatTimeWithPattern(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(millis));
    }

    /**
     * trig update or refresh once.
     */
    private static void trigAlarmOnlyOnce(Context context, long triggerAtTime, int type) {
        // Its own request code: the repeating alarm set right after, with the type as request
        // code, would otherwise replace it before it is delivered.
        PendingIntent operation = buildOperation(context, type, ONCE_REQUEST_CODE + type);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device. If the device is asleep, the alarm is delivered at the
        // next wake.
        am.set(AlarmManager.RTC, triggerAtTime, operation);
    }

    /**
     * Stores triggerAtTime as the latest time, so resetAlarmService can work out the phase after a
     * restart. It then repeats every getCycle(type) ms.
     */
    public static void startAlarmServiceRepeat(Context context, long triggerAtTime, int type) {
        Log.d(TAG, "startAlarmService:" + type);
        if (context != null) {
            //record the next time.
            if (type == 1) {
                AlarmSettings.setLatestUpdatedTime(context, triggerAtTime);

            } else if (type == 2) {
                AlarmSettings.setLatestRefreshTime(context, triggerAtTime);
            }

            PendingIntent operation = buildOperation(context, type);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The same type builds an equal PendingIntent, so this replaces any earlier alarm of
            // that type.
            am.setRepeating(AlarmManager.RTC, triggerAtTime, getCycle(type), operation);
        }
    }
    
    
    /**
     * One-shot variant. It records the time the same way but does not repeat.
     */
    public static void startAlarmService(Context context, long triggerAtTime, int type) {
        Log.d(TAG, "startAlarmService:" + type);
        if (context != null) {
            //record the next time.
            if (type == 1) {
                AlarmSettings.setLatestUpdatedTime(context, triggerAtTime);

            } else if (type == 2) {
                AlarmSettings.setLatestRefreshTime(context, triggerAtTime);
            }

            PendingIntent operation = buildOperation(context, type);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, triggerAtTime, operation);
        }
    }

    /**
     * Unknown types give 0.
     */
    private static long getCycle(int type) {
        long cycle = 0;
        switch (type) {
            case 1:
                cycle = UPDATE_CYCLE;
                break;
            case 2:
                cycle = REFRESH_CYCLE;
                break;
            case 3:
                cycle = CLASSIFY_CYCLE;
                break;
            default:
                break;
        }
        return cycle;
    }

    /**
     * Types 1 and 3 set an action and type 2 names AlarmReceiver, the manifest's receiver. Any
     * other type gets an intent carrying only the autoMode extra. The request code equals the
     * type, which keeps the intents of each type apart; the one-shot catch-up alarm has a request
     * code of its own.
     */
    private static PendingIntent buildOperation(Context context, int type) {
        return buildOperation(context, type, type);
    }

    private static PendingIntent buildOperation(Context context, int type, int requestCode) {
        Intent intent = new Intent();
        if (type == 1) {
            intent.setAction("com.dorletec.mid.launcher.action.RUI_UPDATE_REQUEST");
        } else if (type == 2) {
            intent.setClass(context, AlarmReceiver.class);
        } else if (type == ACTION_CLASSIFY){
            Log.e(TAG, "自动定时分类");
            intent.setAction("com.dorletec.mid.launcher.action.CLASSIFY_REQUEST");
        }
        intent.putExtra("autoMode", true);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    
    /**
     * One-shot alarm that records no time in AlarmSettings.
     */
    public static void startClassifyService(Context context, long triggerAtTime, int type) {
        if (context != null) {
            PendingIntent operation = buildOperation(context, type);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, triggerAtTime, operation);
        }
    }

    /**
     * Rebuilds the same PendingIntent as the scheduling calls, so AlarmManager matches and cancels
     * it.
     */
    public static void cancelAlarmService(Context context, int type) {

        PendingIntent operation = buildOperation(context, type);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(operation);
    }

}
