package com.calvafen.mid.launcher.widget.weather;

/**
 * A city to choose: its weather code and name, plus the province (state) and country that online
 * results carry.
 */
public class PlaceInfo {
    public String code;
    public String placename;
    public String province;
    public String country;

    public PlaceInfo(String code, String name) {
        this.code = code;
        this.placename = name;
    }

    public PlaceInfo(String cityId, String city, String state, String country) {
        this.code = cityId;
        this.placename = city;
        this.province = state;
        this.country = country;
    }
}
