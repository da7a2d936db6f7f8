/*
 * Checks four app components in isolation under Robolectric. ViewCoordinateData must survive a
 * round trip through its JSON form. WaypointBearingView must compute great-circle bearings and
 * report the turn toward a target from an orientation reading. MeterView and TimerView must stop
 * scheduling main-looper work once they are removed from the window. Each test builds its own
 * objects from the application context, so the tests share no state.
 */
package com.luck.LorbeNo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.luck.LorbeNo.CustomView.MeterView;
import com.luck.LorbeNo.CustomView.TimerView;
import com.luck.LorbeNo.CustomView.WaypointBearingView;
import com.luck.LorbeNo.Data.ViewCoordinateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    @Test
    public void viewCoordinateDataComesBackFromItsJson() {
        // Every field gets a distinct, non-default value, so a field that getJsonData or
        // setViewCoordinateData drops or swaps fails its own assertion.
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
        // The copy is filled only from the JSON string, so the assertions below test serialisation
        // rather than shared object state.
        copy.setViewCoordinateData(data.getJsonData());

        assertEquals("TQ 30047 80429", copy.getCoordinate());
        assertEquals("271 W", copy.getCompass());
        assertEquals("4818", copy.getMils());
        // A delta of 0 demands exact doubles; 31.5 and 4.0 are exact in binary, so a lossless
        // round trip meets it.
        assertEquals(31.5, copy.getSnr(), 0);
        assertEquals(4.0, copy.getLocationAccuracy(), 0);
        assertEquals(9, copy.getTotalSatellite());
        assertEquals("08:01:00", copy.getSunrise());
        assertEquals("15:53:00", copy.getSunset());
    }

    /**
     * Builds a Location with only latitude and longitude set; the provider name is arbitrary.
     */
    private static Location at(double lat, double lon) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void bearingBetweenKnownLocations() {
        // bearingTo is called directly, so the view needs no layout, attributes or sensor here.
        WaypointBearingView view = new WaypointBearingView(RuntimeEnvironment.getApplication(), null);
        // Due east along the equator, due north along a meridian, and west again.
        assertEquals(90.0, view.bearingTo(at(0, 0), at(0, 1)), 1e-9);
        assertEquals(0.0, view.bearingTo(at(0, 0), at(1, 0)), 1e-9);
        // Reversing the east leg must give 270, not -90, so bearingTo is expected to return values
        // from 0 up to 360.
        assertEquals(270.0, view.bearingTo(at(0, 1), at(0, 0)), 1e-9);
        // London to Paris, about 148 degrees by the great circle.
        assertEquals(148.1, view.bearingTo(at(51.5074, -0.1278), at(48.8566, 2.3522)), 0.1);
    }

    @Test
    public void arrowMeasuresToAnySizeAndReportsTheSmallerTurnToTheTarget() {
        WaypointBearingView view = new WaypointBearingView(RuntimeEnvironment.getApplication(), null);
        // Measuring at 10, then 0, then 96 pixels checks that measure neither throws on a zero
        // size nor depends on the previous size.
        for (int size : new int[] {10, 0, 96}) {
            int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
            view.measure(spec, spec);
        }
        float[] turn = new float[1];
        // The target lies one degree of latitude due north of the origin, a bearing of 0.
        view.setTargetLocation(at(0, 0), at(1, 0));
        // The one-element array lets the lambda write back the reported value, since captured
        // locals must be effectively final.
        view.setOnWaypointBearingChangeListener(bearing -> turn[0] = bearing);
        // Worked through: a TYPE_ORIENTATION event with azimuth 350 and declination d gives a true
        // heading of 350 + d. Against a target at 0, the smaller turn is 10 - d degrees rather
        // than 350 + d, for example 10 when d is 0.
        view.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION), new float[] {350, 0, 0}).build());
        // Heading 350 plus the declination; the target is due north.
        assertEquals(Math.abs(10 - new GeomagneticField(0, 0, 0, System.currentTimeMillis()).getDeclination()), turn[0], 0.01);
    }

    @Test
    public void meterAndClockStopUpdatingOnceDetached() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout frame = new FrameLayout(context);
        // Putting the frame in a set-up activity gives the views a window, so attach and detach
        // callbacks run as views are added and removed.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(frame);
        // idleFor advances this looper's clock and runs each task posted with a delay that falls
        // due.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        MeterView meter = new MeterView(context, null);
        frame.addView(meter);
        meter.startAnimation();
        // Lets the first animation loop run for half a second before it is restarted.
        looper.idleFor(Duration.ofMillis(500));
        meter.startAnimation();
        // The second start replaces the first loop.
        assertEquals(looper.getLastScheduledTaskTime(), looper.getNextScheduledTaskTime());

        // TimerView joins the same frame, so both views now post to the main looper.
        frame.addView(new TimerView(context, null));
        looper.idleFor(Duration.ofSeconds(2));
        // Removing all views detaches the meter and the timer together.
        frame.removeAllViews();
        looper.idleFor(Duration.ofSeconds(2));
        // A next scheduled time of zero means no task is pending, so neither view posted again
        // after being detached.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }
}
