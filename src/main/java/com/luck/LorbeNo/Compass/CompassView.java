/*
 * Shows a compass image whose grid bitmap turns when the user drags around the centre and whose
 * pin bitmap turns by the heading from the orientation sensor. startSensors registers this view
 * for orientation events and sensorListener for magnetic-field events, and stopSensors removes
 * both. Each orientation event stores the values, passes the rounded heading through CompassUtils
 * into azimuth, sends message 0 to an optional handler and redraws. The getters then turn azimuth
 * and fieldStrength into text for the owner. In the layout editor no sensor objects are created,
 * so the sensor methods only work on a device.
 */
package com.luck.LorbeNo.Compass;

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

import com.luck.LorbeNo.R;
import com.luck.LorbeNo.Utils.CompassUtils;

public class CompassView extends ImageView implements SensorEventListener {

	Bitmap gridBitmap;
	Bitmap pinBitmap;
	private Paint paint;
	private int viewWidth;
	private int viewHeight;
	private int centerX;
	private int centerY;
	private float azimuth = 0f;
	private SensorManager sensorManager;
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Grid angle in degrees, built up from drags in onTouchEvent; onDraw rotates by its negative.
	 */
	private float rotation = 0f;
	private boolean active = true;
	private Handler handler;
	private CompassUtils sensorHelper;
	private Context context;
	/**
	 * Second listener, registered only for the magnetic-field sensor and built with this view.
	 */
	SensorEventListener sensorListener = new CompassSensorListener(this);
	int fieldStrength;
	/**
	 * Null until the first orientation event; onDraw draws the rotated pin only once it is set.
	 */
	float[] lastSensorValues;

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// In the layout editor sensorManager and sensorHelper stay null.
		if (!isInEditMode()) {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			sensorHelper = new CompassUtils(context);
		}

		gridBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_grill);
		pinBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_gril_pin);

		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Multiplies azimuth by 17.78 and formats it with two decimals in the default locale, e.g. 90
	 * gives "1600.20".
	 */
	public final String getFormattedAngle() {
		double m = 17.78;
		return String.format("%.2f", (azimuth * m));
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Eight 45-degree sectors, with north split across both ends (below 22 and from 337), e.g. 100
	 * gives "E". Negative values fall into the first branch, and only NaN fails every test and
	 * gets the empty string.
	 */
	public final String getDirectionName() {

		if (azimuth < 22) {
			return "N";
		} else if (azimuth >= 22 && azimuth < 67) {
			return "NE";
		} else if (azimuth >= 67 && azimuth < 112) {
			return "E";
		} else if (azimuth >= 112 && azimuth < 157) {
			return "SE";
		} else if (azimuth >= 157 && azimuth < 202) {
			return "S";
		} else if (azimuth >= 202 && azimuth < 247) {
			return "SW";
		} else if (azimuth >= 247 && azimuth < 292) {
			return "W";
		} else if (azimuth >= 292 && azimuth < 337) {
			return "NW";
		} else if (azimuth >= 337) {
			return "N";
		} else {
			return "";
		}
	}

	public final float getAzimuth() {
		return azimuth;
	}

	public final String getFieldStrengthText() {
		return fieldStrength + "µT";
	}

	public final void stopSensors() {
		sensorManager.unregisterListener(this);
		sensorManager.unregisterListener(sensorListener);
	}

	/**
	 * Both sensors run at the fastest rate. Any exception, including a null sensorManager, becomes
	 * a toast instead of a crash.
	 */
	public final void startSensors() {
		try {
			Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_FASTEST);
			sensorManager.registerListener(sensorListener, magneticSensor, SensorManager.SENSOR_DELAY_FASTEST);
		} catch (Exception e) {
			Toast.makeText(context, "Failed to setup compass", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// Saving first lets restore undo the grid rotation, so the pin is turned from an unrotated
		// canvas.
		canvas.save();

		canvas.drawColor(Color.TRANSPARENT);
		// The centre comes from the last onMeasure and is also used by onTouchEvent for drag
		// angles.
		centerX = viewWidth / 2;
		centerY = viewHeight / 2;

		canvas.translate(centerX, centerY);
		canvas.rotate(-rotation);
		// Offsetting by half the bitmap size centres it on the translated origin.
		canvas.drawBitmap(gridBitmap, -gridBitmap.getWidth() / 2, -gridBitmap.getHeight() / 2, paint);
		canvas.restore();
		canvas.translate(centerX, centerY);

		// The editor gets no sensor data, so the pin is drawn there unrotated.
		if (isInEditMode()) {
			canvas.drawBitmap(pinBitmap, -pinBitmap.getWidth() / 2, -pinBitmap.getHeight() / 2, paint);
		}

		if (lastSensorValues != null) {
			// Rotating by -azimuth turns the pin back as the heading grows.
			canvas.rotate(-azimuth);
			canvas.drawBitmap(pinBitmap, -pinBitmap.getWidth() / 2, -pinBitmap.getHeight() / 2, paint);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The spec sizes are taken whatever the measure mode.
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		viewWidth = width;
		viewHeight = height;
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// The event's array is stored as is; only its first value, the heading, is used.
		lastSensorValues = event.values;
		azimuth = lastSensorValues[0];
		// The heading is rounded before correction, e.g. 123.6 becomes 124.
		azimuth = sensorHelper.getCalculatedAzimuth(Math.round(azimuth));

		// Message 0 tells the owner to reread the getters.
		if (handler != null)
			handler.sendEmptyMessage(0);

		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float curX = event.getX();
		float curY = event.getY();

		switch (event.getAction()) {
		// Because the last point is set to the current one, the fall-through adds no rotation on a
		// press; only moves change the grid.
		case MotionEvent.ACTION_DOWN:
			lastTouchX = curX;
			lastTouchY = curY;
			// fall through: rotate the grid by the angle swept around the centre
		case MotionEvent.ACTION_MOVE:
			// Angles of the new and previous touch about the centre. With the previous touch right
			// of centre (0 rad) and the new one below it (pi/2, y grows down), rotation drops by
			// 90, so onDraw turns the grid 90 degrees clockwise, following the finger.
			double theta0 = Math.atan2(curY - centerY, curX - centerX);
			double theta1 = Math.atan2(lastTouchY - centerY, lastTouchX - centerX);
			double rotate = theta0 - theta1;
			rotation -= Math.toDegrees(rotate);
			invalidate();
		}

		// Stored for the next move event; returning true claims the whole gesture so the moves
		// keep arriving.
		lastTouchX = curX;
		lastTouchY = curY;

		return true;
	}
}
