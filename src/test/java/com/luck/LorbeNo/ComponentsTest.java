package com.luck.LorbeNo;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.luck.LorbeNo.CustomView.WaypointBearingView;
import com.luck.LorbeNo.Data.ViewCoordinateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    @Test
    public void viewCoordinateDataComesBackFromItsJson() {
        ViewCoordinateData data = new ViewCoordinateData();
        data.setCoordinate("TQ 30047 80429");
        data.setCompass("271 W");
        data.setMils("4818");
        data.setSnr(31.5);
        data.setLocationAccuracy(4.0);
        data.setTotalSatellite(9);
        data.setSunrise("08:01:00");
        data.setSunset("15:53:00");

        ViewCoordinateData copy = new ViewCoordinateData();
        copy.setViewCoordinateData(data.getJsonData());

        assertEquals("TQ 30047 80429", copy.getCoordinate());
        assertEquals("271 W", copy.getCompass());
        assertEquals("4818", copy.getMils());
        assertEquals(31.5, copy.getSnr(), 0);
        assertEquals(4.0, copy.getLocationAccuracy(), 0);
        assertEquals(9, copy.getTotalSatellite());
        assertEquals("08:01:00", copy.getSunrise());
        assertEquals("15:53:00", copy.getSunset());
    }

    private static Location at(double lat, double lon) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void bearingBetweenKnownLocations() {
        WaypointBearingView view = new WaypointBearingView(RuntimeEnvironment.getApplication(), null);
        // Due east along the equator, due north along a meridian, and west again.
        assertEquals(90.0, view.bearingTo(at(0, 0), at(0, 1)), 1e-9);
        assertEquals(0.0, view.bearingTo(at(0, 0), at(1, 0)), 1e-9);
        assertEquals(270.0, view.bearingTo(at(0, 1), at(0, 0)), 1e-9);
        // London to Paris, about 148 degrees by the great circle.
        assertEquals(148.1, view.bearingTo(at(51.5074, -0.1278), at(48.8566, 2.3522)), 0.1);
    }
}
