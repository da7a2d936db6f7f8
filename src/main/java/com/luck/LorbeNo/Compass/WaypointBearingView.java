/*
 * Draws an arrow bitmap, scaled to the view, that turns towards a target location as the device
 * turns. setLocations must come before orientation events arrive, and setListener too, because
 * onSensorChanged reads both locations, the geomagnetic field and the listener. Each event takes
 * the heading through CompassUtils, adds the magnetic declination, subtracts that from the
 * great-circle bearing to the target and wraps the result. The signed value turns the arrow in
 * onDraw, and the listener gets its absolute size. The sensor is registered by startListening and
 * removed when the view is detached.
 */
package com.luck.LorbeNo.Compass;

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
import android.view.View;
import android.widget.ImageView;

import com.luck.LorbeNo.R;
import com.luck.LorbeNo.Utils.CompassUtils;

import java.util.List;

/**
 * Arrow that points from one location towards another, corrected for
 * the device orientation and the magnetic declination.
 */
public class WaypointBearingView extends ImageView implements SensorEventListener {
	
	/**
	 * Receives how far the arrow is from straight ahead, 0 to 180 degrees, without the direction.
	 */
	public interface BearingListener { public void onBearingChanged(float bearing); }

	Context context;
	int viewWidth;
	int viewHeight;
	Bitmap bitmap;
	/**
	 * Keeps the decoded image so each onMeasure scales from the original rather than an earlier
	 * copy.
	 */
	Bitmap sourceBitmap;
	Paint paint;
	SensorManager sensorManager;
	BearingListener listener;
	Location fromLocation;
	Location toLocation;
	GeomagneticField geomagneticField;
	
	float declination = 0;
	float pivotX = 0;
	float pivotY = 0;
	/**
	 * Clockwise rotation of the arrow in degrees, applied in onDraw.
	 */
	float bearing = 0;
	
	public WaypointBearingView(Context context, AttributeSet attributeSet) {
		
		super(context, attributeSet);
		this.context = context;
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.waypoint_bearing);
		sourceBitmap = bitmap;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		
		if(!isInEditMode()) {
			sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		}
	}
	
	/**
	 * The first orientation sensor in the list is used; an empty list makes get(0) throw.
	 */
	public final void startListening() {
		
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);	
		sensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	/**
	 * The value lasts only until the next sensor event replaces it.
	 */
	public final void setBearing(float newBearing) {
		
		bearing = newBearing;
		invalidate();
	}
	
	/**
	 * Declination is computed once, at the starting point and the current time, and is refreshed
	 * only by calling this again.
	 */
	public final void setLocations(Location from, Location to) {
		
		fromLocation = from;
		toLocation = to;
		float latitude = Double.valueOf(fromLocation.getLatitude()).floatValue();
		float longitude = Double.valueOf(fromLocation.getLongitude()).floatValue();
		float altitude = Double.valueOf(fromLocation.getAltitude()).floatValue();
		long timeMillis = System.currentTimeMillis();
		geomagneticField = new GeomagneticField(latitude, longitude, altitude, timeMillis);
	}
	
	public final void setListener(BearingListener newListener) {
		
		listener = newListener;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	
	}

	@Override
	protected void onDetachedFromWindow() {
		
		super.onDetachedFromWindow();
		// Stops sensor events once the view leaves the window.
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		// Rotating about the pivot from onMeasure before drawing at 0,0 turns the arrow about the
		// middle of the view.
		canvas.rotate(bearing, pivotX, pivotY);
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		viewWidth = width;
		viewHeight = height;
		// The bitmap is scaled from the decoded image to the full view and drawn at 0,0, so this
		// pivot turns it about its middle. A zero size keeps the last one.
		pivotX = viewWidth / 2;
		pivotY = viewHeight/ 2;
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
		}
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		bearing = event.values[0];
		// The heading becomes a compass heading via CompassUtils.
		bearing = new CompassUtils(context).getCalculatedAzimuth(bearing);
		float targetBearing = getTargetBearing(fromLocation, toLocation);
		// Adding the declination turns a magnetic heading into a true heading, matching the true
		// bearing to the target.
		bearing += geomagneticField.getDeclination();
		// Example: target 10, heading 350 gives -340, which the wrap below turns into 20. Java's %
		// keeps the sign of the dividend, so the wrap needs bearing + 540 to be non-negative.
		bearing = targetBearing - bearing;
		// Wrapped to -180..180, the smaller turn towards the target.
		bearing = (bearing + 540) % 360 - 180;
		listener.onBearingChanged(Math.abs(bearing));
		invalidate();
	}
	
	/**
	 * Initial great-circle bearing from one point to the other, clockwise from true north. From
	 * (0,0) to (0,1) gives y = sin(1°) and x = 0, so 90, east.
	 */
	private float getTargetBearing(Location from, Location to) {
		
        double latFrom = Math.toRadians(from.getLatitude());
        double latTo = Math.toRadians(to.getLatitude());
        double lonFrom = Math.toRadians(from.getLongitude());
        double lonTo = Math.toRadians(to.getLongitude());
        
        double y = Math.sin(lonTo-lonFrom) * Math.cos(latTo);
        double x = Math.cos(latFrom)*Math.sin(latTo) - Math.sin(latFrom)*Math.cos(latTo)*Math.cos(lonTo-lonFrom);

        double w = Math.atan2(y, x);
        // Maps atan2's -180..180 to 0..360, e.g. -90 becomes 270.
        float fbrng = (float) ((Math.toDegrees(w)+360)%360);
        		
        return fbrng;
	}

}
