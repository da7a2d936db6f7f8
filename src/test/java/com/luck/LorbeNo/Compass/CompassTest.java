/*
 * Robolectric tests for CompassUtils and for the compass and waypoint arrow views. Each view is
 * checked in two parallel classes, one in this package and one in com.LorbeNo.Compass. setUp adds
 * shadow orientation and magnetic field sensors, and the views under test start listening to them.
 * send then delivers a reading to every listener registered for a sensor, and the tests read back
 * azimuths, direction names, field strength and turns. rotateDisplay changes the shadow default
 * display to show that azimuths are corrected by the screen rotation.
 */
package com.luck.LorbeNo.Compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.luck.LorbeNo.R;
import com.luck.LorbeNo.Utils.CompassUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    private Context context;
    private Sensor orientation;
    private Sensor magnetic;
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(orientation);
        sensors.addSensor(magnetic);
    }

    private void rotateDisplay(int rotation) {
        WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Sets the rotation on the shadow default display, which the code under test reads.
        shadowOf(windows.getDefaultDisplay()).setRotation(rotation);
    }

    private void send(Sensor sensor, float... values) {
        // Builds one event for the sensor with these values and delivers it to every listener
        // registered for that sensor.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    @Test
    public void correctionAddsTheDisplayRotationWithinOneTurn() {
        CompassUtils utils = new CompassUtils(context);
        // The same utils object sees each new rotation, so the rotation is read on every call.
        // With 0 the azimuth stays 120, with 90 it becomes 210, and with 270 it becomes 390,
        // wrapped to 30.
        assertEquals(120f, utils.getCalculatedAzimuth(120), 0);
        rotateDisplay(Surface.ROTATION_90);
        assertEquals(210f, utils.getCalculatedAzimuth(120), 0);
        rotateDisplay(Surface.ROTATION_270);
        assertEquals(30f, utils.getCalculatedAzimuth(120), 0);
    }

    @Test
    public void directionNamesAndMils() {
        CompassUtils utils = new CompassUtils(context);
        // Boundaries: 21.9 is still N while 22 is NE, and 337 is N again. -10 and 400, outside 0
        // to 360, must also give N.
        float[] headings = {-10, 0, 21.9f, 22, 90, 135, 180, 225, 270, 315, 337, 400};
        String[] names = {"N", "N", "N", "NE", "E", "SE", "S", "SW", "W", "NW", "N", "N"};
        for (int i = 0; i < headings.length; i++) {
            assertEquals("heading " + headings[i], names[i], utils.getHeading(headings[i]));
        }
        // 90 degrees is a quarter turn, 1600 of the 6400 mils in a full circle.
        assertEquals("1600", utils.getMils(90));
    }

    @Test
    public void compassViewsShowTheCorrectedHeadingAndFieldStrength() {
        rotateDisplay(Surface.ROTATION_90);
        CompassView view = new CompassView(context, null);
        com.LorbeNo.Compass.CompassView viewA = new com.LorbeNo.Compass.CompassView(context, null);
        view.startSensors();
        viewA.startListening();
        // With the display at ROTATION_90, heading 89.6 plus 90 gives 179.6, which both views must
        // report as 180, named S.
        send(orientation, 89.6f, 0, 0);
        // A field of (30, 40, 0) has magnitude sqrt(900 + 1600) = 50, shown as "50µT".
        send(magnetic, 30, 40, 0);

        assertEquals(180f, view.getAzimuth(), 0);
        assertEquals("S", view.getDirectionName());
        assertEquals("50\u00b5T", view.getFieldStrengthText());
        assertEquals(180f, viewA.getAzimuth(), 0);
        assertEquals("S", viewA.getCompassPoint());
        assertEquals("50\u00b5T", viewA.getMagneticStrength());
    }

    @Test
    public void waypointArrowsScaleTheImageToEachMeasuredSize() {
        WaypointBearingView view = new WaypointBearingView(context, null);
        com.LorbeNo.Compass.WaypointBearingView viewA = new com.LorbeNo.Compass.WaypointBearingView(context, null);
        // Sizes 10, then 0, then 96. The zero-size pass must not throw, and only the last size
        // decides the scaled image.
        for (int size : new int[] {10, 0, 96}) {
            int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
            view.measure(spec, spec);
            viewA.measure(spec, spec);
        }
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.waypoint_bearing);
        // The bitmap is compared only on this package's view; it must equal the drawable scaled to
        // 96 by 96.
        assertTrue(view.bitmap.sameAs(Bitmap.createScaledBitmap(image, 96, 96, true)));
    }

    @Test
    public void waypointArrowsReportTheSmallerTurnToTheTarget() {
        Location here = new Location("test");
        Location north = new Location("test");
        // here stays at 0,0 and north is one degree of latitude above it, so the target bearing is
        // 0.
        north.setLatitude(1);
        float[] turns = new float[2];
        WaypointBearingView view = new WaypointBearingView(context, null);
        view.setLocations(here, north);
        view.setListener(turn -> turns[0] = turn);
        view.startListening();
        com.LorbeNo.Compass.WaypointBearingView viewA = new com.LorbeNo.Compass.WaypointBearingView(context, null);
        viewA.setLocations(here, north);
        viewA.setBearingListener(turn -> turns[1] = turn);
        viewA.startListening();
        send(orientation, 350, 0, 0);

        // Heading 350 plus the declination; the target is due north.
        float turn = Math.abs(10 - new GeomagneticField(0, 0, 0, System.currentTimeMillis()).getDeclination());
        assertEquals(turn, turns[0], 0.01);
        assertEquals(turn, turns[1], 0.01);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compassGridsAreDrawnAboutTheViewCentre() {
        // Native graphics mode makes drawing produce real pixels; the expected image is the grid
        // bitmap centred in a 200 by 200 canvas.
        Bitmap grid = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_grill);
        Bitmap expected = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        new Canvas(expected).drawBitmap(grid, 100 - grid.getWidth() / 2, 100 - grid.getHeight() / 2, null);
        ImageView[] views = {new CompassView(context, null), new com.LorbeNo.Compass.CompassView(context, null)};
        for (ImageView view : views) {
            int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
            view.measure(spec, spec);
            Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(drawn));
            assertTrue(drawn.sameAs(expected));
        }
    }
}
