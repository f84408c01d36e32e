/*
 * Builds ThemeLocalData records for newly installed theme packages and converts between the
 * "yyyy/MM/dd" date strings stored with themes and epoch milliseconds. Both conversions share one
 * SimpleDateFormat, created by whichever method runs first.
 */
package com.calvafen.mid.launcher.theme;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ThemeLocalDataFactory {

	private static SimpleDateFormat DATAFORMAT;
	public static final String FORAMT = "yyyy/MM/dd";

	public static ThemeLocalData createLocalData(Context context,
			String packageName) {
		// New records start with flag 0 and today's date. The theme name is read through the
		// passed context; onThemePackageAdd then replaces it with a name read through the
		// package's own context.
		ThemeLocalData data = new ThemeLocalData();
		data.setFlag(0);
		data.setPackageName(packageName);
		data.setDate(createThemeData(context));
		data.setThemeName(ThemeXmlParse.getThemeName(context));
		return data;
	}

	/**
	 * Formats the current local date with FORAMT, so the result has four-digit year, then
	 * two-digit month and day, separated by slashes.
	 */
	public static String createThemeData(Context context) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		if (DATAFORMAT == null) {
			DATAFORMAT = new SimpleDateFormat(FORAMT);
		}
		return DATAFORMAT.format(cal.getTime());
	}
	
	/**
	 * Returns the local midnight of the given date in milliseconds since the epoch, or -1 when the
	 * string does not match FORAMT.
	 */
	public static long getThemeTime(String time) {
		long to = -1;
		if (DATAFORMAT == null) {
			DATAFORMAT = new SimpleDateFormat(FORAMT);
		}
		Date date;
		try {
			date = DATAFORMAT.parse(time);
			to =  date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}   
		return to;
	}	
}
