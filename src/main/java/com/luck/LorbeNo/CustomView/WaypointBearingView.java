/*
 * An image view that rotates an arrow bitmap to show how far the device heading is from the
 * direction to a target location. setTargetLocation must come before enableCompass, because each
 * sensor event reads both locations, the GeomagneticField and the listener. Each event takes the
 * orientation sensor's azimuth through CompassUtils and adds magnetic declination. It subtracts
 * the result from the great-circle bearing, wraps the difference to -180..180 and reports its
 * magnitude. onDraw then rotates the bitmap about the view centre. Detaching from the window
 * unregisters the sensor listener.
 */
package com.luck.LorbeNo.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.luck.LorbeNo.R;
import com.luck.LorbeNo.Utils.CompassUtils;

import java.util.List;

public class WaypointBearingView extends ImageView implements SensorEventListener {

    public static final String TAG = "WaypointBearingView";

    int mWidth,mHeight;
    /**
     * cx and cy are set in onMeasure and used as the rotation pivot.
     */
    float cx = 0;
    float cy = 0;
    Bitmap bearingImage;
    /**
     * The unscaled resource is kept so that each resize scales from the original and never from a
     * previous scaled copy.
     */
    Bitmap sourceImage;
    Paint mPaint;
    SensorManager mSensorManager;
    Context mContext;

    WaypointBearingListener mWaypointBearingListener;

    Location mTargetLocation;
    Location mCurrentLocation;
    GeomagneticField mGeomagneticField;

    public WaypointBearingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        bearingImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.waypoint_bearing);
        sourceImage = bearingImage;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        // In the layout editor no sensor service is fetched, so mSensorManager stays null.
        if(!this.isInEditMode()) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
    }

    public void enableCompass() {

        // This uses the deprecated orientation sensor type and takes the first match, so the list
        // must not be empty.
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        mSensorManager.registerListener(this,
                sensors.get(0),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void disableCompass() {
        mSensorManager.unregisterListener(this);
    }

    public void setOnWaypointBearingChangeListener(WaypointBearingListener listener) {
        mWaypointBearingListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disableCompass();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        mWidth = measuredWidth;
        mHeight = measuredHeight;
        cx = mWidth/2;
        cy = mHeight/2;

        // Replaces the bitmap with one sized to the view. Each measure pass scales the original
        // resource; a zero size keeps the last result.
        if (measuredWidth > 0 && measuredHeight > 0) {
            bearingImage = Bitmap.createScaledBitmap
                    (sourceImage, measuredWidth, measuredHeight, true);
        }

        setMeasuredDimension(mWidth, mHeight);
        invalidate();

    }

    public void setTargetLocation(Location currentLocation, Location targetLocation) {
        mCurrentLocation = currentLocation;
        mTargetLocation = targetLocation;
        // The field is built for the current position and time, and onSensorChanged reads its
        // declination. It is rebuilt on every call.
        mGeomagneticField = new GeomagneticField(Double.valueOf(mCurrentLocation.getLatitude()).floatValue(),
                Double.valueOf(mCurrentLocation.getLongitude()).floatValue(),
                Double.valueOf(mCurrentLocation.getAltitude()).floatValue(),
                System.currentTimeMillis());
    }

    /**
     * A value set here lasts only until the next sensor event overwrites mBearing.
     */
    public void setBearing(float bearing) {
        mBearing = bearing;
        this.invalidate();
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        canvas.drawColor(Color.TRANSPARENT);
        // Canvas rotation is clockwise for positive degrees around the centre. The bitmap already
        // matches the view size from onMeasure.
        canvas.rotate(mBearing, cx, cy);
        canvas.drawBitmap(bearingImage, 0, 0, mPaint);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    /**
     * mBearing holds the rotation in degrees that onDraw uses.
     */
    float mBearing = 0;
    @Override
    public void onSensorChanged(SensorEvent event) {

        mBearing = new CompassUtils(mContext).getCalculatedAzimuth(event.values[0]);

        float calculatedBearing = (float)bearingTo(mCurrentLocation, mTargetLocation);

        // Declination is east-positive, so adding it turns the magnetic heading into a true
        // heading, the same reference as bearingTo.
        mBearing += mGeomagneticField.getDeclination();

        // For a target at 10° and a heading of 350°, this gives -340. The wrap below computes (200
        // % 360) - 180 = 20, a 20° turn.
        mBearing = calculatedBearing - mBearing;
        // Wrapped to -180..180, the smaller turn towards the target.
        mBearing = (mBearing + 540) % 360 - 180;

        // Only the magnitude is passed on, so the direction of the turn is lost, and a listener
        // must be set.
        mWaypointBearingListener.onBearingChange(Math.abs(mBearing));

        this.invalidate();
    }


    // Calculate bearing to target
    public double bearingTo(Location currentLocation, Location targetLocation) {
        // This is the forward-azimuth formula on a sphere. For two points on the equator with the
        // target to the east, a = sin(dLong) and b = 0, which gives 90°.
        double lat1 = Math.toRadians(currentLocation.getLatitude());
        double long1 = Math.toRadians(currentLocation.getLongitude());
        double lat2 = Math.toRadians(targetLocation.getLatitude());
        double long2 = Math.toRadians(targetLocation.getLongitude());
        double delta_long = long2 - long1;
        double a = Math.sin(delta_long) * Math.cos(lat2);
        double b = (Math.cos(lat1) * Math.sin(lat2)) - (Math.sin(lat1) * Math.cos(lat2) * Math.cos(delta_long));
        double bearing = Math.toDegrees(Math.atan2(a, b));
        // atan2 yields -180..180 degrees, and this maps the result to 0..360, so -90 becomes 270.
        bearing = (360 + bearing) % 360;
        return bearing;
    }
    /**
     * The listener receives the absolute angle between heading and target, from 0 to 180.
     */
    public interface WaypointBearingListener {
        void onBearingChange(float bearing);
    }
}
