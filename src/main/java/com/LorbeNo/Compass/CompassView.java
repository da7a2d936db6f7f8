/*
 * A custom image view that draws a compass dial and a heading pin, both centred in the view.
 * Orientation sensor events are passed through CompassUtils to give the heading. That heading
 * drives the pin's rotation, the compass-point label and the mils text. A separate
 * MagneticListener, registered alongside, handles magnetic-field events. Dragging a finger around
 * the centre spins only the dial image. startListening must run before any readings arrive, and
 * stopListening undoes both registrations.
 */
package com.LorbeNo.Compass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.LorbeNo.R;
import com.luck.LorbeNo.Utils.CompassUtils;

public class CompassView extends ImageView implements SensorEventListener {
	
	private Context context;
	private SensorManager sensorManager;
	
	private Handler updateHandler;
	
	Bitmap dialBitmap;
	Bitmap pinBitmap;
	/**
	 * Raw values of the last orientation event; it stays null until the first event, and drawing
	 * the pin waits for it.
	 */
	float[] sensorValues;
	
	/**
	 * Corrected heading in degrees, written by onSensorChanged and read by the label getters and
	 * onDraw.
	 */
	private float azimuth = 0;
	private int viewWidth;
	private int viewHeight;
	private boolean enabled = true;
	
	private int centerX;
	private int centerY;
	/**
	 * Accumulated dial angle in degrees from touch drags; the dial is drawn rotated by its
	 * negative.
	 */
	private float dialRotation = 0;
	private float lastTouchX;
	private float lastTouchY;
	
	private Paint paint = new Paint();
	
	private CompassUtils headingCorrector;
	
	int magneticField;
	
	public CompassView(Context context, AttributeSet set) { 
		super(context, set);
		this.context = context;

        // In the layout editor there is no sensor service, so sensorManager and headingCorrector
        // stay null there.
        if (!this.isInEditMode()) {
	        sensorManager = (SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE);
	        headingCorrector = new CompassUtils(context);
        }
       
        dialBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_grill);
        pinBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_gril_pin);
       
        paint.setFilterBitmap(true); 
        paint.setAntiAlias(true);      
        paint.setColor(Color.WHITE);    
        paint.setStyle(Paint.Style.FILL);
	}
	
	public final String getMils() {
		// The heading times 17.78, formatted to two decimals in the default locale, so 90 degrees
		// gives "1600.20".
		return String.format("%.2f", azimuth * 17.78);
	}
	
	
	public final void setUpdateHandler(Handler updateHandler) {
		this.updateHandler = updateHandler;
	}
	
	public final String getCompassPoint() {
		// Sectors are 45 degrees wide, each centred on a point, with boundaries at 22, 67, 112 and
		// so on; for example, 100 gives "E". Negative headings also give "N".
		if (azimuth < 22) {
			return "N";
		}
		else if (azimuth >= 22 && azimuth < 67) {
			return "NE";
		}
		else if (azimuth >= 67 && azimuth < 112) {
			return "E";
		}
		else if (azimuth >= 112 && azimuth < 157) {
			return "SE";
		}
		else if (azimuth >= 157 && azimuth < 202) {
			return "S";
		}
		else if (azimuth >= 202 && azimuth < 247) {
			return "SW";
		}
		else if (azimuth >= 247 && azimuth < 292) {
			return "W";
		}
		else if (azimuth >= 292 && azimuth < 337) {
			return "NW";
		}
		else if (azimuth >= 337) {
			return "N";
		}
		// Reached only for NaN, since every comparison with NaN is false.
		return "";
	}


	public final float getAzimuth() {
		return azimuth;
	}
	
	public final String getMagneticStrength() {
		// Appends the integer in magneticField with a micro-tesla suffix, for example "48µT".
		return new StringBuilder().append(magneticField).append("\u00b5T").toString();
	}
	
	public final void stopListening() {
		// Both listeners are removed; sensorManager is null in edit mode, so this must not be
		// called there.
		this.sensorManager.unregisterListener(this);
		sensorManager.unregisterListener(magneticListener);
	}
	
	public final void startListening() {
        try {
			// Both use the fastest rate. If the second registration throws, the first one stays
			// registered.
			Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	        Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	        sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_FASTEST);
	        
	        sensorManager.registerListener(magneticListener, magneticSensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
        catch (Exception ex) {
        	// Any exception during lookup or registration ends here with a long toast instead of
        	// propagating.
        	Toast.makeText(context, "Failed to setup compass", Toast.LENGTH_LONG).show();
        }
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Dial
		canvas.save();
        canvas.drawColor(Color.TRANSPARENT);
		
		// The centre comes from the size stored in onMeasure and is also used by onTouchEvent for
		// drag angles.
		centerX = viewWidth / 2;
		centerY = viewHeight / 2;
		canvas.translate(centerX, centerY);
		
        canvas.rotate(-dialRotation );
        // Subtracting half the bitmap size places the bitmap's middle on the translated origin.
        canvas.drawBitmap(dialBitmap, -dialBitmap.getWidth() / 2, -dialBitmap.getHeight() / 2 , paint);
        // Restoring drops the dial rotation, so the pin starts from an unrotated canvas and gets
        // its own translate.
        canvas.restore();
        
        // Arrow
        canvas.translate(centerX, centerY);
        
        if (isInEditMode()) {
			canvas.drawBitmap(pinBitmap, -pinBitmap.getWidth() / 2, -pinBitmap.getHeight() / 2 , paint);
        }
        
		if (sensorValues != null) {
	        // The negative heading turns the pin against the device's rotation, keeping the pin
	        // aimed at the corrected heading.
	        canvas.rotate(-azimuth);
	        canvas.drawBitmap(pinBitmap, -pinBitmap.getWidth() / 2, -pinBitmap.getHeight() / 2 , paint);
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are taken whatever the measure mode, so the view fills whatever space it
		// is offered.
		int measureWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		
		viewWidth = measureWidth;
		viewHeight = measureHeight;
		
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		sensorValues = event.values;
		// The reading is rounded to a whole degree before correction, so 123.6 becomes 124.
		azimuth = headingCorrector.getCalculatedAzimuth(Math.round(sensorValues[0]));
		
		if (updateHandler != null) 
			updateHandler.sendEmptyMessage(0);
		
		invalidate();
	}
	
	/**
	 * Created with the view and registered or unregistered together with this listener.
	 */
	SensorEventListener magneticListener = new MagneticListener(this);
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		float curX = event.getX();
		float curY = event.getY();
		
		switch (event.getAction()) {
			// ACTION_DOWN falls through into the move case with last and current equal, so the
			// swept angle there is zero.
			case MotionEvent.ACTION_DOWN:
				lastTouchX = curX;
				lastTouchY = curY;
		
			case MotionEvent.ACTION_MOVE:
				// Rotate the dial by the angle swept around the centre since the last touch
				float dx = curX - centerX;
				float dy = curY - centerY;
				double curRadians = java.lang.Math.atan2(dy, dx);
				dx = lastTouchX - centerX;
				dy = lastTouchY - centerY;
				// The difference of the two atan2 angles is the swept angle. For example, a drag
				// from directly right of the centre to directly below it gives 90 degrees. The
				// dial rotation then drops by 90, and the canvas turns 90 degrees clockwise,
				// following the finger. Crossing the left axis can give about ±358 instead of ∓2,
				// which is the same angle modulo 360.
				curRadians -= java.lang.Math.atan2(dy, dx);
				dialRotation -= java.lang.Math.toDegrees(curRadians);
				invalidate();
		}
		
	    // Updated for every action, including up, so the next drag is measured from here.
	    lastTouchX = curX;
	    lastTouchY = curY;
	    
	    // Returning true keeps move events coming for the rest of the gesture.
	    return true;
    }
}
