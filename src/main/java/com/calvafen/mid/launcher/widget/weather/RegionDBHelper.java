/*
 * Builds the city and hotcity tables once, when the database file is first created, by reading the
 * raw resource line by line. Lines with an unknown tag or the wrong field count are skipped
 * silently.
 */
package com.calvafen.mid.launcher.widget.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorletec.mid.launcher.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The local city database, filled on first use from res/raw/cities. Each line there is either
 * "city,code,name,province,fullpinyin" or "hot,code,name"; lines starting with # are skipped.
 */
public class RegionDBHelper extends SQLiteOpenHelper {
    private Context mContext;

    public RegionDBHelper(Context context) {
        // Version 1; raising it makes onUpgrade drop both tables and reload them from the
        // resource.
        super(context, "regions.db", null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE city (code TEXT PRIMARY KEY, name TEXT, province TEXT, fullpinyin TEXT)");
        db.execSQL("CREATE TABLE hotcity (code TEXT PRIMARY KEY, name TEXT)");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    mContext.getResources().openRawResource(R.raw.cities), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                // split drops trailing empty fields, so "city,a,b,c," gives four parts and is
                // skipped. No field can contain a comma.
                String[] f = line.split(",");
                // code is the primary key of each table, so a repeated code makes the insert
                // throw.
                if (f[0].equals("city") && f.length == 5) {
                    db.execSQL("INSERT INTO city (code, name, province, fullpinyin) VALUES (?, ?, ?, ?)",
                            new Object[]{f[1], f[2], f[3], f[4]});
                } else if (f[0].equals("hot") && f.length == 3) {
                    db.execSQL("INSERT INTO hotcity (code, name) VALUES (?, ?)", new Object[]{f[1], f[2]});
                }
            }
            reader.close();
        } catch (IOException e) {
            // A read failure aborts creation with an unchecked exception instead of leaving partly
            // filled tables treated as complete.
            throw new RuntimeException("Cannot read the city list", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS city");
        db.execSQL("DROP TABLE IF EXISTS hotcity");
        onCreate(db);
    }

    /**
     * The first call opens the database and so triggers the load in onCreate.
     */
    public SQLiteDatabase getReadableDb() {
        return getReadableDatabase();
    }
}
