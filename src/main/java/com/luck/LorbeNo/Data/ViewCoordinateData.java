/*
 * A mutable holder for the values shown on a coordinate display: signal-to-noise, location
 * accuracy and satellite count, plus preformatted text for coordinate, compass, sunrise, sunset
 * and mils. Instances copy each other field by field through the copy constructor or
 * setViewCoordinateData. getJsonData serialises all eight fields with Gson. The string overload
 * parses JSON into a temporary instance and copies it into this one.
 */
package com.luck.LorbeNo.Data;

import com.google.gson.Gson;

public class ViewCoordinateData {

    public static String DATA_MAP_KEY = "ViewCoordinateData";

    private double snr;
    private double locationAccuracy;
    private String coordinate;
    private String compass;
    private int totalSatellite;
    private String sunrise;
    private String sunset;
    private String mils;

    /**
     * Every field is copied; the strings are shared, which is harmless because Java strings are
     * immutable. A null argument throws on the first getter.
     */
    public ViewCoordinateData(ViewCoordinateData viewCoordinateData) {
        this.snr = viewCoordinateData.getSnr();
        this.totalSatellite = viewCoordinateData.getTotalSatellite();
        this.locationAccuracy = viewCoordinateData.getLocationAccuracy();
        this.coordinate = viewCoordinateData.getCoordinate();
        this.compass = viewCoordinateData.getCompass();
        this.sunrise = viewCoordinateData.getSunrise();
        this.sunset = viewCoordinateData.getSunset();
        this.mils = viewCoordinateData.getMils();
    }

    public ViewCoordinateData(){

    }
    /**
     * All eight fields are overwritten, including with 0 or null when the source lacks them.
     */
    public void setViewCoordinateData(ViewCoordinateData viewCoordinateData) {

        this.snr = viewCoordinateData.getSnr();
        this.totalSatellite = viewCoordinateData.getTotalSatellite();
        this.locationAccuracy = viewCoordinateData.getLocationAccuracy();
        this.coordinate = viewCoordinateData.getCoordinate();
        this.compass = viewCoordinateData.getCompass();
        this.sunrise = viewCoordinateData.getSunrise();
        this.sunset = viewCoordinateData.getSunset();
        this.mils = viewCoordinateData.getMils();
    }

    public String getJsonData() {
        Gson gson = new Gson();
        // By default Gson skips static fields such as DATA_MAP_KEY and leaves out fields whose
        // value is null.
        String gsonString = gson.toJson(this);
        return gsonString;
    }

    public void setViewCoordinateData(String jsonData) {
        Gson gson = new Gson();
        // Keys missing from the JSON stay 0 or null in the parsed object and then overwrite this
        // one. If Gson returns null for empty input, the copy below fails.
        ViewCoordinateData viewCoordinateData = gson.fromJson(jsonData, ViewCoordinateData.class);
        setViewCoordinateData(viewCoordinateData);
    }

    public double getSnr() {
        return snr;
    }

    public void setSnr(double snr) {
        this.snr = snr;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getCompass() {
        return compass;
    }

    public void setCompass(String compass) {
        this.compass = compass;
    }

    public int getTotalSatellite() {
        return totalSatellite;
    }

    public void setTotalSatellite(int totalSatellite) {
        this.totalSatellite = totalSatellite;
    }

    public double getLocationAccuracy() {
        return locationAccuracy;
    }

    public void setLocationAccuracy(double locationAccuracy) {
        this.locationAccuracy = locationAccuracy;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public String getMils() {
        return mils;
    }

    public void setMils(String mils) {
        this.mils = mils;
    }
}
