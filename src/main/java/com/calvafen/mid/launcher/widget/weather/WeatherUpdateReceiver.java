/*
 * Dispatches three kinds of broadcasts to the weather widgets, finding each widget by id through
 * RuiWidget; an id with no view is ignored.
 */
package com.calvafen.mid.launcher.widget.weather;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calvafen.mid.launcher.RuiWidget;

/**
 * Keeps the weather widgets current: the clock on time changes, the weather when ForecastService
 * has fetched it, and the auto-location that ConfigActivity asks for.
 */
public class WeatherUpdateReceiver extends BroadcastReceiver {
    public static final String ACTION_GET_LOCATION = "com.dorletec.mid.launcher.weather.getlocation";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_GET_LOCATION.equals(action)) {
            long id = intent.getLongExtra("widget_id", -1);
            WeatherView view = RuiWidget.findWeatherById(id);
            if (view != null)
                RuiWidget.startGetLocationTask(context, view, id);
        } else if (ForecastService.ACTION_UPDATED.equals(action)) {
            long id = intent.getLongExtra(ForecastService.EXTRA_WIDGET_ID, -1);
            WeatherView view = RuiWidget.findWeatherById(id);
            if (view == null)
                return;
            // A failed update shows the fail prompt but still redraws from the stored row, so the
            // last stored forecast stays on screen.
            if (!intent.getBooleanExtra(ForecastService.EXTRA_SUCCESS, false))
                view.prompt(WeatherView.PROMPT_FAIL);
            WeatherWidgetInfo info = WebServiceHelper.getWidgetEntity(context,
                    ContentUris.withAppendedId(ForecastProvider.WeatherWidgets.CONTENT_URI, id));
            // null for a missing or unconfigured row, in which case the view keeps what it shows.
            if (info != null)
                view.updateWeather(info);
        } else {
            // Every other action in the filter is a clock event: the minute tick, a time change or
            // a time zone change.
            RuiWidget.updateAllWeatherTime();
        }
    }

    public static BroadcastReceiver registerWeatherReceive(Context context) {
        WeatherUpdateReceiver receiver = new WeatherUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GET_LOCATION);
        filter.addAction(ForecastService.ACTION_UPDATED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Registered at runtime because ACTION_TIME_TICK is only delivered to receivers registered
        // this way. The caller keeps the returned receiver so it can unregister it.
        context.registerReceiver(receiver, filter);
        return receiver;
    }
}
