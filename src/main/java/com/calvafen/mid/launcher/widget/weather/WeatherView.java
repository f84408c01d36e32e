/*
 * Custom layout showing the clock, date, city, current weather and four forecast slots. Its tag
 * holds the widget's ItemInfo, whose id links the view to its row. The receiver calls updateTime
 * on clock events, updateWeather with the stored row, and prompt with outcome codes. Tapping the
 * city opens the city chooser and tapping the refresh icon queues an update; long presses on those
 * children go to the widget itself.
 */
package com.calvafen.mid.launcher.widget.weather;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvafen.mid.launcher.ItemInfo;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.RuiWidget;
import com.dorletec.mid.launcher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The clock and weather widget: time, date, city, today's weather and four days. A tap on the
 * city opens the city chooser, a tap on the refresh icon fetches the weather again.
 */
public class WeatherView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * These codes also serve as Handler message what values in GetLocationTask.
     */
    public static final int PROMPT_NO_LOCATION = 1;
    public static final int PROMPT_REFRESHING = 2;
    public static final int PROMPT_FAIL = 3;

    /**
     * Indexed with Calendar.DAY_OF_WEEK - 1: SUNDAY is 1, so index 0 is sunday, and WEDNESDAY (4)
     * gives index 3.
     */
    private static final int[] WEEKDAYS = {R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};
    /**
     * DAY_NAMES and the MORE_* view id arrays are parallel, one entry per forecast slot; slot i
     * shows days[i].
     */
    private static final int[] DAY_NAMES = {R.string.today, R.string.tomorrow,
            R.string.the_day_after_tomorrow, R.string.three_days_from_now};
    private static final int[] MORE_DAY = {R.id.more_day1, R.id.more_day2, R.id.more_day3, R.id.more_day4};
    private static final int[] MORE_DATE = {R.id.more_date1, R.id.more_date2, R.id.more_date3, R.id.more_date4};
    private static final int[] MORE_IMG = {R.id.more_img1, R.id.more_img2, R.id.more_img3, R.id.more_img4};
    private static final int[] MORE_TEMP = {R.id.more_temp1, R.id.more_temp2, R.id.more_temp3, R.id.more_temp4};
    private static final int[] MORE_CONDITION = {R.id.more_condition1, R.id.more_condition2,
            R.id.more_condition3, R.id.more_condition4};

    private Launcher mLauncher;
    private TextView mTime;
    private TextView mDate;
    private TextView mCity;
    private TextView mTemperature;
    private ImageView mTodayIcon;
    private ImageView mBackground;

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTime = (TextView) findViewById(R.id.weather_time);
        mDate = (TextView) findViewById(R.id.weather_date);
        mCity = (TextView) findViewById(R.id.city);
        mTemperature = (TextView) findViewById(R.id.today_temperature);
        mTodayIcon = (ImageView) findViewById(R.id.weather_today);
        mBackground = (ImageView) findViewById(R.id.weather_background);
        // Until updateWeather runs, the city reads as not set.
        mCity.setText(R.string.clockweather_city_not_set);
        int[] clickable = {R.id.city, R.id.add_city_img, R.id.choose_refresh_img};
        for (int id : clickable) {
            View v = findViewById(id);
            v.setOnClickListener(this);
            // onLongClick hands the press to the whole widget, so a long press on a clickable
            // child acts like one on the widget.
            v.setOnLongClickListener(this);
        }
        updateTime();
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    public long getWidgetId() {
        Object tag = getTag();
        // -1 while no ItemInfo tag is set.
        return tag instanceof ItemInfo ? ((ItemInfo) tag).id : -1;
    }

    @Override
    public void onClick(View v) {
        long id = getWidgetId();
        switch (v.getId()) {
        case R.id.city:
        case R.id.add_city_img:
            if (mLauncher != null)
                RuiWidget.startCityConfigActivity(mLauncher, id);
            break;
        case R.id.choose_refresh_img:
            // The request is queued before the service starts, so the worker picks it up.
            ForecastService.requestUpdate(id);
            getContext().startService(new Intent(getContext(), ForecastService.class));
            prompt(PROMPT_REFRESHING);
            break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return performLongClick();
    }

    public void updateTime() {
        Date now = new Date();
        // The 12-hour pattern carries no AM/PM marker.
        String pattern = DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "hh:mm";
        mTime.setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(now));
        Calendar cal = Calendar.getInstance();
        String date = new SimpleDateFormat(getContext().getString(R.string.date_format),
                Locale.getDefault()).format(now);
        // The date pattern comes from a string resource, so it follows the app's language.
        mDate.setText(date + " " + getContext().getString(WEEKDAYS[cal.get(Calendar.DAY_OF_WEEK) - 1]));
    }

    public void updateWeather(WeatherWidgetInfo info) {
        mCity.setText(info.city);
        // Without a current condition only the city and a no-data hint change; the icon,
        // background and forecast slots keep their previous contents.
        if (info.condition == null) {
            mTemperature.setText(R.string.clockweather_noWeatherDataHint);
            return;
        }
        mTemperature.setText(info.temp + "°");
        mTodayIcon.setImageResource(ForecastUtil.getConditionIcon(info.condition));
        mBackground.setImageResource(ForecastUtil.getConditionBackground(info.condition));
        // Stored dates are yyyy-MM-dd; Locale.US makes the parser expect ASCII digits whatever the
        // device locale.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat shortDate = new SimpleDateFormat("MM/dd", Locale.getDefault());
        for (int i = 0; i < MORE_DAY.length; i++) {
            TextView day = (TextView) findViewById(MORE_DAY[i]);
            TextView date = (TextView) findViewById(MORE_DATE[i]);
            ImageView img = (ImageView) findViewById(MORE_IMG[i]);
            TextView temp = (TextView) findViewById(MORE_TEMP[i]);
            TextView condition = (TextView) findViewById(MORE_CONDITION[i]);
            // Slots past the stored days are blanked; days beyond the fourth are never shown.
            if (i >= info.days.length) {
                day.setText("");
                date.setText("");
                img.setImageDrawable(null);
                temp.setText("");
                condition.setText("");
                continue;
            }
            WeatherWidgetInfo.Forecast f = info.days[i];
            day.setText(DAY_NAMES[i]);
            try {
                Date d = parser.parse(f.date);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                date.setText(shortDate.format(d) + " " + getContext().getString(WEEKDAYS[cal.get(Calendar.DAY_OF_WEEK) - 1]));
            } catch (ParseException e) {
                // A date that does not parse is shown as stored.
                date.setText(f.date);
            }
            img.setImageResource(ForecastUtil.getConditionIcon(f.condition));
            // low 3 and high 9 show as "3~9°".
            temp.setText(f.low + "~" + f.high + "°");
            condition.setText(f.text);
        }
    }

    /**
     * Shows the outcome of a location or update request. A failed automatic location leaves the
     * "city not set" hint; one the user asked for is told.
     */
    public void prompt(int code) {
        switch (code) {
        case PROMPT_NO_LOCATION:
            // The flag is cleared here, so only one failure toast follows a manual request.
            if (ForecastUtil.manual_get_location) {
                ForecastUtil.manual_get_location = false;
                Toast.makeText(getContext(), R.string.locate_failed, Toast.LENGTH_SHORT).show();
            }
            long id = getWidgetId();
            // The not-set text returns only when the widget has no configured row, so a widget
            // that already has a city keeps showing it after a failed location.
            if (id < 0 || WebServiceHelper.getWidgetEntity(getContext(), ContentUris.withAppendedId(
                    ForecastProvider.WeatherWidgets.CONTENT_URI, id)) == null)
                mCity.setText(R.string.clockweather_city_not_set);
            break;
        case PROMPT_REFRESHING:
            Toast.makeText(getContext(), R.string.weather_refreshing, Toast.LENGTH_SHORT).show();
            break;
        case PROMPT_FAIL:
            Toast.makeText(getContext(), R.string.weather_fail, Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
