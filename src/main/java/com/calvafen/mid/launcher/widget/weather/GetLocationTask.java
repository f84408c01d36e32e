/*
 * Runnable that does a network lookup, so it must run off the main thread. Results reach the UI
 * only through messages to the handler.
 */
package com.calvafen.mid.launcher.widget.weather;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

/**
 * Asks the weather server for the city nearest to a location, makes it the widget's city and
 * requests its forecast. The outcome goes to the handler as what = a WeatherView prompt code and
 * obj = the widget id (Long).
 */
public class GetLocationTask implements Runnable {
    private Context mContext;
    private Handler mHandler;
    private Location mLocation;
    private long mId;

    public GetLocationTask(Context context, Handler handler, Location location, long id) {
        // Keeps the application context rather than the caller's, because the task may outlive the
        // caller.
        mContext = context.getApplicationContext();
        mHandler = handler;
        mLocation = location;
        mId = id;
    }

    @Override
    public void run() {
        PlaceInfo place = null;
        try {
            place = WebServiceHelper.queryCityByLocation(mContext, mLocation.getLatitude(),
                    mLocation.getLongitude());
        } catch (WebServiceHelper.SourceParseException e) {
            Log.w("GetLocationTask", "locate failed: " + e.getMessage());
        }
        // A thrown exception and an empty answer end the same way, with PROMPT_NO_LOCATION.
        if (place == null) {
            mHandler.obtainMessage(WeatherView.PROMPT_NO_LOCATION, Long.valueOf(mId)).sendToTarget();
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_id", mId);
        values.put("palceCode", place.code);
        values.put("city", place.placename);
        values.put("updateMilis", ConfigActivity.UPDATE_HOURS);
        // A lastUpdateTime of -1 makes queueStale treat the row as never fetched, and isConfigured
        // 1 lets updateForecasts and getWidgetEntity read it.
        values.put("lastUpdateTime", -1);
        values.put("isConfigured", 1);
        mContext.getContentResolver().update(
                ContentUris.withAppendedId(ForecastProvider.WeatherWidgets.CONTENT_URI, mId), values, null, null);
        ForecastUtil.manual_get_location = false;
        mHandler.obtainMessage(WeatherView.PROMPT_REFRESHING, Long.valueOf(mId)).sendToTarget();
        // The id is queued before the service starts so the worker finds it, so these two calls
        // must stay in this order.
        ForecastService.requestUpdate(mId);
        mContext.startService(new Intent(mContext, ForecastService.class));
    }
}
