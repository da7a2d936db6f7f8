package com.luck.LorbeNo.GPX;

/** A point of a GPX file (a track, route or way point) in degrees. */
public class GpxPoint {
    public Double latitude;
    public Double longitude;

    GpxPoint(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
