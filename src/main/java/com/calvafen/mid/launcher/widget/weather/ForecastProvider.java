/*
 * The content provider keeps weather data in two SQLite tables: one row per weather widget, keyed
 * by the widget id, and forecast rows linked to a widget by widgetId. URIs select the widget list,
 * one widget or one widget's forecasts; where() turns the id in the path into an extra selection
 * term and table() picks the table. Updating a widget row that does not exist yet inserts it, and
 * deleting a widget also deletes its forecasts. Each change notifies observers of the URI used.
 */
package com.calvafen.mid.launcher.widget.weather;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the weather widgets (chosen city, update period, current weather) and the forecast days
 * of each widget. content://AUTHORITY/widgets/#/forecasts lists the days of widget #.
 */
public class ForecastProvider extends ContentProvider {
    /**
     * Must match the authority under which the provider is declared, or the URIs below resolve to
     * nothing.
     */
    public static final String AUTHORITY = "com.calvafen.mid.launcher.weather";
    private static final String TABLE_WIDGETS = "widgets";
    private static final String TABLE_FORECASTS = "forecasts";

    public static class WeatherWidgets {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/widgets");
        public static final String FORECAST_SEGMENT = "forecasts";
        public static final String _ID = "_id";
        public static final String PLACE_CODE = "palceCode";
        public static final String CITY = "city";
        /**
         * The table gives new rows 3 here, -1 for lastUpdateTime and 0 for isConfigured when those
         * values are not supplied.
         */
        public static final String UPDATE_MILIS = "updateMilis";
        public static final String LAST_UPDATE_TIME = "lastUpdateTime";
        public static final String IS_CONFIGURED = "isConfigured";
        public static final String TEMP = "temp";
        public static final String CONDITION = "condition";
        public static final String TEXT = "text";
    }

    /**
     * Column names of forecast rows; DAY_INDEX is the default sort of a forecast query.
     */
    public static class Forecasts {
        public static final String WIDGET_ID = "widgetId";
        public static final String DAY_INDEX = "dayIndex";
        public static final String DATE = "date";
        public static final String LOW = "low";
        public static final String HIGH = "high";
        public static final String CONDITION = "condition";
        public static final String TEXT = "text";
    }

    private static final int WIDGETS = 1;
    private static final int WIDGET = 2;
    private static final int FORECASTS = 3;
    /**
     * "#" matches digits only, so widgets/abc matches nothing and where() throws.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(AUTHORITY, "widgets", WIDGETS);
        sMatcher.addURI(AUTHORITY, "widgets/#", WIDGET);
        sMatcher.addURI(AUTHORITY, "widgets/#/forecasts", FORECASTS);
    }

    private DatabaseHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1; raising it runs onUpgrade, which drops both tables with all their data.
            super(context, "forecasts.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is a plain INTEGER PRIMARY KEY, so an inserted widget row keeps the id it is
            // given, taken from the URI in insert.
            db.execSQL("CREATE TABLE " + TABLE_WIDGETS + " (_id INTEGER PRIMARY KEY, palceCode TEXT, city TEXT,"
                    + " updateMilis INTEGER DEFAULT 3, lastUpdateTime INTEGER DEFAULT -1,"
                    + " isConfigured INTEGER DEFAULT 0, temp INTEGER, condition TEXT, text TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_FORECASTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " widgetId INTEGER, dayIndex INTEGER, date TEXT, low INTEGER, high INTEGER,"
                    + " condition TEXT, text TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_WIDGETS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORECASTS);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Unmatched URIs give null.
        switch (sMatcher.match(uri)) {
        case WIDGET:
            return "vnd.android.cursor.item/vnd.calvafen.weather.widget";
        case WIDGETS:
            return "vnd.android.cursor.dir/vnd.calvafen.weather.widget";
        case FORECASTS:
            return "vnd.android.cursor.dir/vnd.calvafen.weather.forecast";
        }
        return null;
    }

    /** Adds the selection of the uri (a widget id) to the caller's selection. */
    private static String[] where(Uri uri, String selection, String[] selectionArgs, String[] outSelection) {
        int match = sMatcher.match(uri);
        if (match == WIDGETS) {
            outSelection[0] = selection;
            return selectionArgs;
        }
        if (match != WIDGET && match != FORECASTS)
            throw new IllegalArgumentException("Unknown uri " + uri);
        String column = match == WIDGET ? "_id" : Forecasts.WIDGET_ID;
        // Segment 0 is "widgets", segment 1 the widget id, for both single-widget and forecast
        // URIs.
        String id = uri.getPathSegments().get(1);
        outSelection[0] = selection == null ? column + "=?" : "(" + selection + ") AND " + column + "=?";
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        if (n > 0)
            System.arraycopy(selectionArgs, 0, args, 0, n);
        args[n] = id;
        return args;
    }

    private static String table(Uri uri) {
        // Anything but a forecast URI maps to the widgets table; unknown URIs are already rejected
        // by where() or insert.
        return sMatcher.match(uri) == FORECASTS ? TABLE_FORECASTS : TABLE_WIDGETS;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] sel = new String[1];
        String[] args = where(uri, selection, selectionArgs, sel);
        // Forecasts come back in day order unless the caller asks for another order.
        if (sortOrder == null && sMatcher.match(uri) == FORECASTS)
            sortOrder = Forecasts.DAY_INDEX;
        Cursor c = mOpenHelper.getReadableDatabase().query(table(uri), projection, sel[0], args, null, null, sortOrder);
        // Lets the cursor's owner be told when notifyChange is called for this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = sMatcher.match(uri);
        // A copy, so the id added below never changes the caller's values.
        ContentValues v = new ContentValues(values);
        if (match == WIDGET)
            v.put("_id", ContentUris.parseId(uri));
        else if (match == FORECASTS)
            v.put(Forecasts.WIDGET_ID, Long.parseLong(uri.getPathSegments().get(1)));
        else if (match != WIDGETS)
            throw new IllegalArgumentException("Unknown uri " + uri);
        // CONFLICT_REPLACE turns an insert with an existing widget id into a replacement of that
        // row; forecast rows get fresh ids unless _id is given.
        long rowId = mOpenHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, v,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId < 0)
            return null;
        getContext().getContentResolver().notifyChange(uri, null);
        // For forecasts the widget's forecast URI is returned, not one naming the new row.
        return match == FORECASTS ? uri : ContentUris.withAppendedId(WeatherWidgets.CONTENT_URI, rowId);
    }

    /** An update of widgets/# whose row does not exist yet inserts it. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] sel = new String[1];
        String[] args = where(uri, selection, selectionArgs, sel);
        int count = mOpenHelper.getWritableDatabase().update(table(uri), values, sel[0], args);
        // Only an unfiltered update of widgets/# becomes an insert, so a filtered update that
        // matches nothing does not create a row; insert sends its own notification.
        if (count == 0 && sMatcher.match(uri) == WIDGET && selection == null) {
            if (insert(uri, values) != null)
                count = 1;
        } else if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] sel = new String[1];
        String[] args = where(uri, selection, selectionArgs, sel);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.delete(table(uri), sel[0], args);
        // Only a single-widget delete removes that widget's forecasts; a delete on the widget list
        // leaves forecast rows behind.
        if (sMatcher.match(uri) == WIDGET)
            db.delete(TABLE_FORECASTS, Forecasts.WIDGET_ID + "=?", new String[]{uri.getPathSegments().get(1)});
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
