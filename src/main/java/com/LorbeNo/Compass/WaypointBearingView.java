/*
 * A view that draws an arrow bitmap turned towards a waypoint. Each orientation event is corrected
 * by CompassUtils, then adjusted for the local magnetic declination. That heading is subtracted
 * from the great-circle bearing between two locations. The result is wrapped to the shorter turn,
 * drawn, and reported to a listener. setLocations and setBearingListener must be called before the
 * first sensor event, because onSensorChanged reads both without a null check.
 */
package com.LorbeNo.Compass;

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

import com.LorbeNo.R;
import com.luck.LorbeNo.Utils.CompassUtils;

import java.util.List;

public class WaypointBearingView extends ImageView implements SensorEventListener {
	
	float pivotX = 0;
	float pivotY = 0;
	float bearing = 0;
    
    Paint paint;
    Bitmap bearingBitmap;
    /**
     * The decoded resource is kept apart so every rescale starts from the original pixels, not a
     * prior scaled copy.
     */
    Bitmap sourceBitmap;
    
    /**
     * Receives the size of the turn on each sensor event; the left or right sign is dropped.
     */
    BearingListener bearingListener;
    
    Context context;
    GeomagneticField geomagneticField;
    
    Location currentLocation;
    Location waypointLocation;
    
    SensorManager sensorManager;
    
    int viewWidth;
    int viewHeight;
    
    public interface BearingListener {
    	void onBearingChanged(float bearing);
    }
    
	public WaypointBearingView(Context context, AttributeSet set) { 
		super(context, set);
		
		this.context = context;
		
		bearingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.waypoint_bearing);
		sourceBitmap = bearingBitmap;
		
		paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        
        if (!this.isInEditMode()) {
			this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        }
	}
	
	public final void startListening() {
		List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		// The first orientation sensor is used; an empty sensor list makes get(0) throw
		// IndexOutOfBoundsException.
		sensorManager.registerListener(this, sensorList.get(0), SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	public final void setBearing(float bearing) {
		// The next sensor event recomputes the bearing and replaces this value.
		this.bearing = bearing;
		invalidate();
	}
	
	public final void setLocations(Location currentLocation, Location waypointLocation) {
		this.currentLocation = currentLocation;
		this.waypointLocation = waypointLocation;
		
		// The field model is evaluated at the current location and the current time;
		// currentLocation must not be null.
		geomagneticField = new GeomagneticField(Double.valueOf(currentLocation.getLatitude()).floatValue(),
				Double.valueOf(currentLocation.getLongitude()).floatValue(),
				Double.valueOf(currentLocation.getAltitude()).floatValue(),
				System.currentTimeMillis());
	}
	
	public final void setBearingListener(BearingListener bearingListener) {
		this.bearingListener = bearingListener;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// sensorManager is null in edit mode, so this call assumes a running device.
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.TRANSPARENT);
		// Rotation is about the view centre, and the bitmap was scaled to the full view, so it
		// turns in place.
		canvas.rotate(bearing, pivotX, pivotY);
		canvas.drawBitmap(bearingBitmap, 0, 0, paint);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
			
		viewWidth = width;
		viewHeight = height;
		
		// Integer division first, so a width of 301 gives a pivot of 150.
		pivotX = width / 2;
		pivotY = height / 2;
		
		// Each measure pass scales the decoded resource; a zero size keeps the last result.
		if (width > 0 && height > 0) {
			bearingBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
		}
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		bearing = new CompassUtils(context).getCalculatedAzimuth(event.values[0]);
		
		float bearingTo = (float)bearing(this.currentLocation.getLatitude(), this.currentLocation.getLongitude(), 
				this.waypointLocation.getLatitude(), this.waypointLocation.getLongitude());
		
		// Adding the declination turns the corrected magnetic heading into a true heading,
		// comparable with the great-circle bearing.
		bearing += geomagneticField.getDeclination();
		bearing = bearingTo - bearing;
		// Wrapped to -180..180, the smaller turn towards the waypoint.
		bearing = (bearing + 540) % 360 - 180;
		
		bearingListener.onBearingChanged(Math.abs(bearing));
				
		invalidate();
	}
	
	// Initial great-circle bearing from the start point to the end point, in degrees 0-360
	private double bearing(double startLat, double startLng, double endLat, double endLng) {
		  double latitude1 = Math.toRadians(startLat);
		  double latitude2 = Math.toRadians(endLat);
		  double longDiff= Math.toRadians(endLng)-Math.toRadians(startLng);
		  // The standard forward-azimuth formula. For example, going from (0, 0) to (0, 1) makes
		  // the second atan2 argument zero and the first positive, giving 90 degrees, due east.
		  double bearing = Math.atan2(Math.sin(longDiff)*Math.cos(latitude2),Math.cos(latitude1)*Math.sin(latitude2)-Math.sin(latitude1)*Math.cos(latitude2)*Math.cos(longDiff));
	
		  // atan2 returns -180..180 degrees; adding 360 and taking the remainder maps -90 to 270.
		  return (Math.toDegrees(bearing)+360)%360;
	}


}
