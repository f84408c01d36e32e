/*
 * Maps a condition keyword to its icon and background drawables, and holds a flag that the
 * location code sets and clears.
 */
package com.calvafen.mid.launcher.widget.weather;

import com.dorletec.mid.launcher.R;

public class ForecastUtil {
    /** Set when the user asked for the location, so a failure is told instead of "city not set". */
    public static boolean manual_get_location = false;

    /**
     * CONDITIONS, ICONS and BACKGROUNDS are parallel: index i in each belongs to the same
     * condition, so all three must change together.
     */
    private static final String[] CONDITIONS = {"sunny", "cloudy", "mostlycloudy", "fog", "rain",
            "shower", "snow", "thunderstorms"};
    private static final int[] ICONS = {R.drawable.weather_sunny, R.drawable.weather_cloudy,
            R.drawable.weather_mostlycloudy, R.drawable.weather_fog, R.drawable.weather_rain,
            R.drawable.weather_shower, R.drawable.weather_snow, R.drawable.weather_thunderstorms};
    private static final int[] BACKGROUNDS = {R.drawable.bg_sunny, R.drawable.bg_cloudy,
            R.drawable.bg_mostly_cloudy, R.drawable.bg_fog, R.drawable.bg_rain,
            R.drawable.bg_shower, R.drawable.bg_snow, R.drawable.bg_thunderstorms};

    /**
     * Returns -1 for an unlisted or null condition, which the getters turn into the unknown
     * drawables; for example, "rain" gives 4 and so weather_rain.
     */
    private static int indexOf(String condition) {
        for (int i = 0; i < CONDITIONS.length; i++) {
            if (CONDITIONS[i].equals(condition))
                return i;
        }
        return -1;
    }

    public static int getConditionIcon(String condition) {
        int i = indexOf(condition);
        return i < 0 ? R.drawable.weather_unknown : ICONS[i];
    }

    public static int getConditionBackground(String condition) {
        int i = indexOf(condition);
        return i < 0 ? R.drawable.bg_unknown : BACKGROUNDS[i];
    }
}
