/*
 * Network and storage helpers for the weather data. queryApi does a plain GET and returns the
 * body. parseCities and updateForecasts turn JSON answers into PlaceInfo lists or provider rows,
 * and readWidget and getWidgetEntity read those rows back into WeatherWidgetInfo. Request and
 * parsing failures surface as SourceParseException, which ForecastService and GetLocationTask
 * catch. Both server calls send the device language and the value from RUtilities.getLicense as
 * query parameters.
 */
package com.calvafen.mid.launcher.widget.weather;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.calvafen.launcher.common.utils.RUtilities;
import com.calvafen.mid.launcher.widget.weather.ForecastProvider.Forecasts;
import com.calvafen.mid.launcher.widget.weather.ForecastProvider.WeatherWidgets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the weather server: the city search, the forecast of a city and the city of a
 * location. Forecasts are stored in ForecastProvider and read back as WeatherWidgetInfo.
 */
public class WebServiceHelper {
    public static final String SERVER = "http://weather-search.example/client/";

    /**
     * Checked exception for HTTP, I/O and JSON failures alike; the cause, when given, holds the
     * underlying exception.
     */
    public static class SourceParseException extends Exception {
        public SourceParseException(String message) {
            super(message);
        }

        public SourceParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    static String lang() {
        // Language and country joined by an underscore, for example en_US; a locale with no
        // country gives "en_".
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }

    static String encode(String s) {
        try {
            // null is sent as an empty value. UTF-8 is a required charset, so the catch is not
            // reached in practice.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** GETs url and returns the body as UTF-8 text. Any status but 200 or an I/O failure throws. */
    public static String queryApi(String url) throws SourceParseException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s to read; a timeout is an IOException and so becomes
            // SourceParseException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new SourceParseException("HTTP " + code + " for " + url);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream and, with a non-empty buffer, never 0, so
            // the > 0 test ends the loop only at the end.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new SourceParseException("Failed to query " + url, e);
        } finally {
            // Disconnect runs on every path, including the ones that throw.
            if (conn != null)
                conn.disconnect();
        }
    }

    /** Returns the cities of a {"cities":[...]} answer; a bad entry ends the list. */
    static ArrayList<PlaceInfo> parseCities(String json) throws SourceParseException {
        ArrayList<PlaceInfo> list = new ArrayList<PlaceInfo>();
        try {
            JSONArray cities = new JSONObject(json).getJSONArray("cities");
            for (int i = 0; i < cities.length(); i++) {
                JSONObject c = cities.getJSONObject(i);
                list.add(new PlaceInfo(c.getString("cityId"), c.getString("city"),
                        c.getString("state"), c.getString("country")));
            }
        } catch (JSONException e) {
            // A bad entry keeps the cities parsed before it: with three entries where the second
            // lacks "state", one city is returned. It throws only when no city was added, and an
            // empty array gives an empty list.
            if (list.isEmpty())
                throw new SourceParseException("Bad city list", e);
        }
        return list;
    }

    /** The city nearest to the given location, or null when the server knows none. */
    public static PlaceInfo queryCityByLocation(Context context, double lat, double lon)
            throws SourceParseException {
        // Coordinates are appended with Double.toString, for example 39.9 and 116.4.
        String url = SERVER + "locate.html?lat=" + lat + "&lon=" + lon + "&lang=" + lang()
                + "&license=" + encode(RUtilities.getLicense(context));
        ArrayList<PlaceInfo> list = parseCities(queryApi(url));
        // Only the first city of the answer is used.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Fetches the forecast of the widget's city and stores it. An unconfigured or missing widget
     * is left alone.
     */
    public static void updateForecasts(Context context, Uri widgetUri) throws SourceParseException {
        WeatherWidgetInfo info = readWidget(context, widgetUri);
        // Returns quietly with no exception, so ForecastService reports such a widget as a
        // success.
        if (info == null || !info.configured)
            return;
        String url = SERVER + "forecast.html?code=" + encode(info.placeCode) + "&lang=" + lang()
                + "&license=" + encode(RUtilities.getLicense(context));
        String body = queryApi(url);
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentValues> days = new ArrayList<ContentValues>();
        ContentValues values = new ContentValues();
        try {
            // The whole answer is parsed before anything is written, so a bad answer leaves the
            // stored forecast untouched.
            JSONObject jo = new JSONObject(body);
            JSONObject current = jo.getJSONObject("current");
            values.put(WeatherWidgets.TEMP, current.getInt("temp"));
            values.put(WeatherWidgets.CONDITION, current.getString("condition"));
            // When text is absent, the condition keyword is stored in its place.
            values.put(WeatherWidgets.TEXT, current.optString("text", current.getString("condition")));
            JSONArray array = jo.getJSONArray("days");
            for (int i = 0; i < array.length(); i++) {
                JSONObject d = array.getJSONObject(i);
                ContentValues day = new ContentValues();
                // DAY_INDEX records each day's position in the server's array.
                day.put(Forecasts.DAY_INDEX, i);
                day.put(Forecasts.DATE, d.getString("date"));
                day.put(Forecasts.LOW, d.getInt("low"));
                day.put(Forecasts.HIGH, d.getInt("high"));
                day.put(Forecasts.CONDITION, d.getString("condition"));
                day.put(Forecasts.TEXT, d.optString("text", d.getString("condition")));
                days.add(day);
            }
        } catch (JSONException e) {
            throw new SourceParseException("Bad forecast for " + info.placeCode, e);
        }
        // queueStale compares this timestamp against the widget's period.
        values.put(WeatherWidgets.LAST_UPDATE_TIME, System.currentTimeMillis());
        resolver.update(widgetUri, values, null, null);
        Uri forecastUri = Uri.withAppendedPath(widgetUri, WeatherWidgets.FORECAST_SEGMENT);
        // Old days are deleted before the new ones are inserted, so the stored days match the
        // latest answer.
        resolver.delete(forecastUri, null, null);
        for (ContentValues day : days)
            resolver.insert(forecastUri, day);
    }

    private static WeatherWidgetInfo readWidget(Context context, Uri widgetUri) {
        Cursor c = context.getContentResolver().query(widgetUri, null, null, null, null);
        // Returns null for a null cursor or an empty result.
        if (c == null)
            return null;
        WeatherWidgetInfo info = null;
        try {
            if (c.moveToFirst()) {
                info = new WeatherWidgetInfo();
                info.id = c.getLong(c.getColumnIndex(WeatherWidgets._ID));
                info.placeCode = c.getString(c.getColumnIndex(WeatherWidgets.PLACE_CODE));
                info.city = c.getString(c.getColumnIndex(WeatherWidgets.CITY));
                // Read as hours, since queueStale multiplies updateHours by HOUR.
                info.updateHours = c.getLong(c.getColumnIndex(WeatherWidgets.UPDATE_MILIS));
                info.lastUpdateTime = c.getLong(c.getColumnIndex(WeatherWidgets.LAST_UPDATE_TIME));
                info.configured = c.getInt(c.getColumnIndex(WeatherWidgets.IS_CONFIGURED)) == 1;
                info.temp = c.getInt(c.getColumnIndex(WeatherWidgets.TEMP));
                info.condition = c.getString(c.getColumnIndex(WeatherWidgets.CONDITION));
                info.text = c.getString(c.getColumnIndex(WeatherWidgets.TEXT));
            }
        } finally {
            // The cursor is closed even if a column lookup throws.
            c.close();
        }
        return info;
    }

    /** The widget with its stored forecast, or null when the row is missing or not configured. */
    public static WeatherWidgetInfo getWidgetEntity(Context context, Uri widgetUri) {
        WeatherWidgetInfo info = readWidget(context, widgetUri);
        if (info == null || !info.configured)
            return null;
        Cursor c = context.getContentResolver().query(
                Uri.withAppendedPath(widgetUri, WeatherWidgets.FORECAST_SEGMENT), null, null, null, null);
        // If the forecast query yields no cursor, days stays the empty array and WeatherView
        // blanks all four slots.
        if (c != null) {
            ArrayList<WeatherWidgetInfo.Forecast> days = new ArrayList<WeatherWidgetInfo.Forecast>();
            // Days are taken in the cursor's order, since no sort order is passed to the query.
            while (c.moveToNext()) {
                WeatherWidgetInfo.Forecast f = new WeatherWidgetInfo.Forecast();
                f.date = c.getString(c.getColumnIndex(Forecasts.DATE));
                f.low = c.getInt(c.getColumnIndex(Forecasts.LOW));
                f.high = c.getInt(c.getColumnIndex(Forecasts.HIGH));
                f.condition = c.getString(c.getColumnIndex(Forecasts.CONDITION));
                f.text = c.getString(c.getColumnIndex(Forecasts.TEXT));
                days.add(f);
            }
            c.close();
            info.days = days.toArray(new WeatherWidgetInfo.Forecast[days.size()]);
        }
        return info;
    }
}
