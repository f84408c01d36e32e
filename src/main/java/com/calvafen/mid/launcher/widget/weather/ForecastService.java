/*
 * Runs forecast downloads on at most one background worker thread at a time, fed by a shared queue
 * of widget ids. Callers add ids with requestUpdate and then start the service. onStartCommand
 * only raises the update-all flag and starts the worker if none is running. The worker drains the
 * queue, first queuing stale widgets when the flag is set, calls WebServiceHelper.updateForecasts
 * for each id and broadcasts the outcome. When the queue is empty it re-arms or cancels the hourly
 * alarm, which starts the service again with UPDATE_ALL, and then stops itself.
 */
package com.calvafen.mid.launcher.widget.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Fetches forecasts off the main thread. A plain start updates the requested widgets; the action
 * UPDATE_ALL also updates every registered widget whose data is older than its period (hours in
 * updateMilis). Each finished widget is announced with ACTION_UPDATED (extras widget_id, success).
 */
public class ForecastService extends Service {
    private static final String TAG = "ForecastService";
    public static final String ACTION_UPDATE_ALL = "com.calvafen.weather.UPDATE_ALL";
    public static final String ACTION_UPDATED = "com.calvafen.weather.UPDATED";
    public static final String EXTRA_WIDGET_ID = "widget_id";
    public static final String EXTRA_SUCCESS = "success";
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * Guards the four static fields below, which the worker thread and callers on other threads
     * share; every read and write of them holds this lock.
     */
    private static final Object sLock = new Object();
    private static final Set<Long> sWidgetIds = new HashSet<Long>();
    private static final LinkedList<Long> sRequests = new LinkedList<Long>();
    private static boolean sUpdateAll;
    private static boolean sRunning;

    public static void registerWidgetID(long id) {
        synchronized (sLock) {
            sWidgetIds.add(id);
        }
    }

    public static void removeWidgetID(long id) {
        synchronized (sLock) {
            sWidgetIds.remove(id);
            // Also drops a pending request, so no fetch runs for a widget that is gone; the long
            // is boxed, so this removes by value, not by index.
            sRequests.remove(id);
        }
    }

    public static void requestUpdate(long id) {
        synchronized (sLock) {
            // A widget already waiting is not queued twice. Queuing alone does nothing until the
            // service is started.
            if (!sRequests.contains(id))
                sRequests.add(id);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Context context = getApplicationContext();
        synchronized (sLock) {
            if (intent != null && ACTION_UPDATE_ALL.equals(intent.getAction()))
                sUpdateAll = true;
            // No second thread is started while one runs; that worker sees the new flag or queued
            // ids on its next pass, since it reads both under the lock.
            if (!sRunning) {
                sRunning = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        work(context);
                    }
                }, TAG).start();
            }
        }
        return START_NOT_STICKY;
    }

    private void work(Context context) {
        while (true) {
            Long id;
            boolean all;
            // The flag is read and cleared on each pass, so an UPDATE_ALL that arrives during
            // downloads is handled before the next id is taken.
            synchronized (sLock) {
                all = sUpdateAll;
                sUpdateAll = false;
            }
            if (all)
                queueStale(context);
            synchronized (sLock) {
                id = sRequests.poll();
                // sRunning is cleared in the same locked block as the empty poll, so a request
                // added afterwards finds no worker and onStartCommand starts a new one.
                if (id == null) {
                    sRunning = false;
                    break;
                }
            }
            Uri uri = ContentUris.withAppendedId(ForecastProvider.WeatherWidgets.CONTENT_URI, id);
            boolean success = true;
            try {
                WebServiceHelper.updateForecasts(context, uri);
            } catch (WebServiceHelper.SourceParseException e) {
                Log.w(TAG, "update of widget " + id + " failed: " + e.getMessage());
                success = false;
            }
            announce(context, id, success);
        }
        scheduleNext(context);
        stopSelf();
    }

    private static void announce(Context context, long id, boolean success) {
        Intent done = new Intent(ACTION_UPDATED);
        done.setPackage(context.getPackageName());
        done.putExtra(EXTRA_WIDGET_ID, id);
        done.putExtra(EXTRA_SUCCESS, success);
        context.sendBroadcast(done);
    }

    /** Queues the widgets whose data is too old; the others are shown from what is stored. */
    private static void queueStale(Context context) {
        ArrayList<Long> ids;
        synchronized (sLock) {
            ids = new ArrayList<Long>(sWidgetIds);
        }
        long now = System.currentTimeMillis();
        for (Long id : ids) {
            WeatherWidgetInfo info = WebServiceHelper.getWidgetEntity(context,
                    ContentUris.withAppendedId(ForecastProvider.WeatherWidgets.CONTENT_URI, id));
            if (info == null)
                continue;
            // A negative lastUpdateTime means never fetched. Otherwise, with updateHours 3 the
            // limit is 3 × 3,600,000 = 10,800,000 ms: data two hours old is only re-announced,
            // while data three hours old is fetched again.
            if (info.lastUpdateTime < 0 || now - info.lastUpdateTime >= info.updateHours * HOUR)
                requestUpdate(id);
            else
                announce(context, id, true);
        }
    }

    /** Checks again in an hour while any widget is registered. */
    private static void scheduleNext(Context context) {
        boolean any;
        synchronized (sLock) {
            any = !sWidgetIds.isEmpty();
        }
        Intent intent = new Intent(ACTION_UPDATE_ALL);
        intent.setClass(context, ForecastService.class);
        // Setting and cancelling use the same request code and intent, so a new alarm replaces the
        // previous one. RTC does not wake a sleeping device.
        PendingIntent pi = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (any)
            am.set(AlarmManager.RTC, System.currentTimeMillis() + HOUR, pi);
        else
            am.cancel(pi);
    }
}
