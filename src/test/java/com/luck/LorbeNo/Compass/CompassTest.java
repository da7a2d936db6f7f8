package com.luck.LorbeNo.Compass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.luck.LorbeNo.Utils.CompassUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        shadowOf(windows.getDefaultDisplay()).setRotation(rotation);
    }

    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    @Test
    public void correctionAddsTheDisplayRotationWithoutWrapping() {
        CompassUtils utils = new CompassUtils(context);
        assertEquals(120f, utils.getCalculatedAzimuth(120), 0);
        rotateDisplay(Surface.ROTATION_90);
        assertEquals(210f, utils.getCalculatedAzimuth(120), 0);
        rotateDisplay(Surface.ROTATION_270);
        assertEquals(390f, utils.getCalculatedAzimuth(120), 0);
    }

    @Test
    public void directionNamesAndMils() {
        CompassUtils utils = new CompassUtils(context);
        float[] headings = {-10, 0, 21.9f, 22, 90, 135, 180, 225, 270, 315, 337, 400};
        String[] names = {"N", "N", "N", "NE", "E", "SE", "S", "SW", "W", "NW", "N", "N"};
        for (int i = 0; i < headings.length; i++) {
            assertEquals("heading " + headings[i], names[i], utils.getHeading(headings[i]));
        }
        assertEquals("1600", utils.getMils(90));
    }

    @Test
    public void compassViewsShowTheCorrectedHeadingAndFieldStrength() {
        rotateDisplay(Surface.ROTATION_90);
        CompassView view = new CompassView(context, null);
        com.LorbeNo.Compass.CompassView viewA = new com.LorbeNo.Compass.CompassView(context, null);
        view.startSensors();
        viewA.startListening();
        send(orientation, 89.6f, 0, 0);
        send(magnetic, 30, 40, 0);

        assertEquals(180f, view.getAzimuth(), 0);
        assertEquals("S", view.getDirectionName());
        assertEquals("50\u00b5T", view.getFieldStrengthText());
        assertEquals(180f, viewA.getAzimuth(), 0);
        assertEquals("S", viewA.getCompassPoint());
        assertEquals("50\u00b5T", viewA.getMagneticStrength());
    }
}
