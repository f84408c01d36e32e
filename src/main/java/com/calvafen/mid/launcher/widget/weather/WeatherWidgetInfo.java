package com.calvafen.mid.launcher.widget.weather;

/**
 * One weather widget row with its stored forecast. days holds up to four days, today first.
 */
public class WeatherWidgetInfo {
    public long id;
    public String placeCode;
    public String city;
    public long updateHours;
    public long lastUpdateTime;
    public boolean configured;
    public int temp;
    public String condition;
    public String text;
    public Forecast[] days = new Forecast[0];

    public static class Forecast {
        /** yyyy-MM-dd */
        public String date;
        public int low;
        public int high;
        public String condition;
        public String text;
    }
}
