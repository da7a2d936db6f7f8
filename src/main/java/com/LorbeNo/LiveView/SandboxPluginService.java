/*
 * Runs a plugin display that shows one of four text screens (coordinates and compass, satellite
 * info, waypoint and ETA, or the time with sunrise and sunset) and refreshes it every updateDelay
 * milliseconds. Bound clients push display strings through the setters. Each screen task reads
 * those fields when it runs, hands the text to j.a, then posts itself again on the shared Handler.
 * Pending tasks are tagged by Message.what, so hasMessages tells which screen is active and
 * removeMessages stops it. cancelScheduled saves the active screen in displayMode before clearing,
 * which lets screen-on and the select button resume that screen.
 */
package com.LorbeNo.LiveView;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Layout;
import android.util.Log;

import com.luck.GgridReference.AppPreferences;
import com.sonyericsson.extras.liveview.plugins.AbstractPluginService;
import com.sonyericsson.extras.liveview.plugins.j;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SandboxPluginService extends AbstractPluginService {

    private static final String TAG = "LiveViewPlugin";

    //Binder given to clients
    private final IBinder binder;
    //Messages identifiers
    private final int coordinateMsg = 1;
    /**
     * These values are used as Message.what tags, one per screen, so hasMessages and
     * removeMessages can find a screen's pending task by its code.
     */
    private final int satelliteMsg = 2;
    private final int waypointMsg = 3;
    private final int timeMsg = 4;

    // Text shown on the LiveView
    private String satelliteInfo = "";
    /**
     * accuracy is shown on both the satellite screen and the coordinate screen.
     */
    private String accuracy = "";
    private String waypointBearing = "";
    private String waypointMils = "";
    private String etaValue = "";
    private String etaMinutes = "";

	private String sunrise = "";
	private String sunset = "";

	/**
	 * Created in onCreate and used by every schedule, cancel and check method; it runs the tasks
	 * on the thread that created it.
	 */
	private Handler handler = null;

	/**
	 * One task instance per screen is reused for every post, because each task posts itself again
	 * after it runs.
	 */
	private CoordinateTask coordinateTask = new CoordinateTask();
	private SatelliteTask satelliteTask = new SatelliteTask();
	private WaypointTask waypointTask = new WaypointTask();
	private TimeTask timeTask = new TimeTask();

	// Display
	private int displayMode = 0;
	/**
	 * Milliseconds between refreshes. onCreate and onStart replace it with the value from the settings.
	 */
	private int updateDelay = 3000;
	private String locationName = "";
	private String speed = "";
	private String altitude = "";
	private String bearing = "";
	private String coordinates = "";

	private AppPreferences settings;

	/**
	 * The setters only store strings and nothing is redrawn at once: the new value appears when
	 * the matching screen task next runs, at most updateDelay ms later.
	 */
	public final void setCoordinates(final String coordinates) {
		this.coordinates = coordinates;
	}

	public final void setBearing(final String bearing) {
		this.bearing = bearing;
	}

	public final void setAltitude(final String altitude) {
		this.altitude = altitude;
	}

	public final void setSpeed(final String speed) {
		this.speed = speed;
	}

	public final void setLocationName(final String locationName) {
		this.locationName = locationName;
	}

	public final void setSunset(final String sunset) {
		this.sunset = sunset;
	}

	public final void setSunrise(final String sunrise) {
		this.sunrise = sunrise;
	}

	public final void setEtaMinutes(String etaMinutes) {
                this.etaMinutes = etaMinutes;
        }

	public final void setEtaValue(String etaValue) {
                this.etaValue = etaValue;
        }

	public final void setWaypointMils(String waypointMils) {
                this.waypointMils = waypointMils;
        }

	public final void setWaypointBearing(String waypointBearing) {
                this.waypointBearing = waypointBearing;
        }

	public final void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

    public final void setSatelliteInfo(String satelliteInfo) {
        this.satelliteInfo = satelliteInfo;
    }

	/**
	 * Binder that gives clients direct access to this service.
	 */
	public final class LocalBinder extends Binder {
		/**
		 * Returns the running service itself, so a client in the same process calls the setters on
		 * this object directly.
		 */
		public final SandboxPluginService getService() {
        	return SandboxPluginService.this;
        }
    }

	/**
	 * Display Satellite info task.
	 */
	private final class SatelliteTask implements Runnable {
		@Override
		public final void run() {
			// Puts accuracy on a line under satelliteInfo, prefixed with "Accy.:", and passes it
			// to j.a with the fixed numbers 80 and 14.
			j.a(
                    d, c,
                    satelliteInfo + "\nAccy.:" + accuracy,
                    80,
                    14,
                    Layout.Alignment.ALIGN_CENTER);
			Log.d(TAG, "Image sent to LiveView.");
			// Posting again at the end keeps this screen refreshing every updateDelay ms until
			// cancelScheduled removes satelliteMsg.
			scheduleSatellite();
		}
	}

	/**
	 * Display Waypoint and ETA task.
	 */
	private final class WaypointTask implements Runnable {
		@Override
		public final void run() {
			// Builds six lines: a waypoint header, bearing, mils, an ETA header, the ETA value,
			// and the minutes with "min." appended, so an etaMinutes of "12" shows as "12min.".
			j.a(
                    d, c,
                    "~ Waypoint ~\n" + waypointBearing + "\n" + waypointMils + "\n~ ETA ~\n" + etaValue + "\n" + etaMinutes + "min.",
                    80,
                    12,
                    Layout.Alignment.ALIGN_CENTER);
			Log.d(TAG, "Image sent to LiveView.");
			scheduleWaypoint();
		}
	}

	/**
	 * Display Coordinates and Compass info task.
	 */
	private final class CoordinateTask implements Runnable {
		@Override
		public final void run() {
			// bearing gets "mils" appended with no space, so "1600" shows as "1600mils". Empty
			// fields still leave their label lines in place.
			final String msg =
                    locationName + "\n" +
                    coordinates + "\n" +
                    bearing + "mils\n" +
                    "Accy.:" + accuracy + "\n" +
                    "Alt:" + altitude + "\n" +
                    "Speed:" + speed;

            j.a(d, c, msg, 100, 12, Layout.Alignment.ALIGN_CENTER);
            Log.d(TAG, "Image sent to LiveView. : " + msg);
            scheduleCoordinates();
        }
    }

	/**
	 * Display Date/Time task.
	 */
	private final class TimeTask implements Runnable {
		@Override
		public final void run() {
			final Date dt = new Date(System.currentTimeMillis());
			// HH is the 24-hour clock, so 2:05:09 in the afternoon renders as 14:05:09, in the
			// default time zone.
			final Format df = new SimpleDateFormat("HH:mm:ss");
			final String msg = df.format(dt) + "\n~ Sunrise ~\n" + sunrise + "\n~ Sunset ~\n" + sunset + "\n";

			j.a(d, c, msg,
                    70,
                    12,
                    Layout.Alignment.ALIGN_CENTER);
			Log.d(TAG, "Image sent to LiveView.: " + msg);
			scheduleTime();
		}
	}

	// Tasks scheduling

	// Remembers which task was scheduled, then removes all pending tasks.
	private void cancelScheduled() {
		// displayMode codes: 0 none, 1 coordinates, 2 satellite, 3 waypoint, 4 time. If several
		// tasks are pending, the first match wins in the order waypoint, satellite, time. Anything
		// else pending is coordinateMsg, which also covers the start message posted by b().
		if (isAnyScheduled()) {

			if (isWaypointScheduled()) displayMode = 3;
			else if (isSatelliteScheduled()) displayMode = 2;
			else if (isTimeScheduled()) displayMode = 4;
			else displayMode = 1;

		} else {
			displayMode = 0;
		}

		// Removing by what code clears both the screen tasks and the start message, because each
		// of them carries one of these codes.
		handler.removeMessages(coordinateMsg);
		handler.removeMessages(satelliteMsg);
		handler.removeMessages(waypointMsg);
		handler.removeMessages(timeMsg);
	}


	private void scheduleCoordinates() {
		// A Message built with a Runnable makes the Handler run coordinateTask when it is due.
		// Setting what is what lets the cancel and is...Scheduled methods see it.
		final Message coordinatesMessage = Message.obtain(handler, coordinateTask);
		coordinatesMessage.what = coordinateMsg;
		handler.sendMessageDelayed(coordinatesMessage, updateDelay);
		Log.d(TAG, "Coordinate and Compass scheduled.");
	}

	private void scheduleSatellite() {
		final Message satelliteMessage = Message.obtain(handler, satelliteTask);
		satelliteMessage.what = satelliteMsg;
		handler.sendMessageDelayed(satelliteMessage, updateDelay);
		Log.d(TAG, "Satellite info scheduled.");
	}

	private void scheduleWaypoint() {
		final Message waypointMessage = Message.obtain(handler, waypointTask);
		waypointMessage.what = waypointMsg;
		handler.sendMessageDelayed(waypointMessage, updateDelay);
		Log.d(TAG, "Satellite info scheduled.");
	}

	private void scheduleTime() {
		final Message timeMessage = Message.obtain(handler, timeTask);
		timeMessage.what = timeMsg;
		handler.sendMessageDelayed(timeMessage, updateDelay);
		Log.d(TAG, "Time scheduled.");
	}

	public SandboxPluginService() {
		super();
		// The binder is built once, so every onBind returns the same LocalBinder.
		binder = new LocalBinder();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		super.onBind(intent);
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The activities only bind this service, which runs no onStart: make its state here.
		handler = new Handler();
		settings = new AppPreferences(this);
		// Read only here and in onStart, so a settings change reaches updateDelay only through one
		// of these two methods.
		updateDelay = settings.getUpdateDelay();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears every pending post so no screen task runs on the handler after the service is
		// destroyed.
		cancelScheduled();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Keeps the handler made in onCreate when there is one, so its pending posts stay
		// reachable by removeMessages.
		if (handler == null) {
			handler = new Handler();
		}

		settings = new AppPreferences(this);
		// Posts that are already queued keep the delay they were sent with; only later posts use
		// the new value.
		updateDelay = settings.getUpdateDelay();
	}

	// Plugin unregistered.
	@Override
	protected final void h() {
		Log.d(TAG, "onUnregistered");
		// Stops all screens, but displayMode keeps the last screen, and a later screen-on
		// reschedules it.
		cancelScheduled();
	}

	@Override
	protected final void e() {
		// Not used
	}

	// Screen switched on or off.
	@Override
	protected final void a(int screenMode) {
		Log.d(TAG, "screenMode: screen is now " + (screenMode == 0 ? "OFF" : "ON"));
		// Only 1 resumes; any other value is handled as off. Example: the waypoint screen is
		// pending when the display turns off, so cancelScheduled stores 3. On turning back on,
		// scheduleWaypoint posts it and the first image follows after one updateDelay. With
		// displayMode 0 nothing is scheduled.
		if (screenMode == 1) {

			switch (displayMode) {
				case 1: scheduleCoordinates(); break;
				case 2: scheduleSatellite(); break;
				case 3: scheduleWaypoint(); break;
				case 4: scheduleTime(); break;
			}

		} else {
			cancelScheduled();
		}
	}

	// Display size reported.
	@Override
	protected final void a(int widthPixels, int heightPixels) {
		Log.d(TAG, "displayCaps - width " + widthPixels + ", height "
                + heightPixels);
	}

	// Open-in-phone request.
	@Override
	protected final void a(String action) {
		Log.d(TAG, "openInPhone: " + action);
	}

	// Button pressed on the LiveView.
	@Override
	protected final void a(String buttonType, boolean doublepress,
                                boolean longpress) {
		Log.d(TAG, "button - type " + buttonType + ", doublepress "
                + doublepress + ", longpress " + longpress);

		// Cancelling first makes displayMode record the screen that was showing, and the branches
		// below compare against that value.
		cancelScheduled();

		// Up and down ignore long presses, which only cancel; right and left act on any press.
		// Pressing the button for the screen already showing leaves nothing scheduled: up while
		// time is pending sets displayMode 4, switchToTime is skipped, and refreshing stops.
		if (buttonType.equalsIgnoreCase("up")) {
			if (longpress == false) {
				if (displayMode != 4)
					switchToTime();
			}
		} else if (buttonType.equalsIgnoreCase("down")) {
			if (longpress == false) {
				if (displayMode != 3)
					switchToWaypoint();
			}
		} else if (buttonType.equalsIgnoreCase("right")) {
			if (displayMode != 1)
				switchToCoordinates();
		} else if (buttonType.equalsIgnoreCase("left")) {
			if (displayMode != 2)
				switchToSatellite();
		} else if (buttonType.equalsIgnoreCase("select")) {
			// Select restarts whichever screen was pending: satellite pending gives displayMode 2
			// and then switchToSatellite. With nothing pending it starts the coordinate screen.
			if (displayMode == 0)
				switchToCoordinates();
			else {

				switch (displayMode) {
					case 1: switchToCoordinates(); break;
					case 2: switchToSatellite(); break;
					case 3: switchToWaypoint(); break;
					case 4: switchToTime(); break;
				}
			}
		}
	}

	@Override
	protected final boolean a() {
		return true;
	}

	@Override
	protected final void f() {
		Log.d(TAG, "startPlugin");
		// Starting the plugin only queues the first image through b().
		b();
	}

	@Override
	protected final void g() {
		Log.d(TAG, "stopPlugin");
		cancelScheduled();
	}

	// Sends the first image after the update delay.
	@Override
	protected final void b() {
		// The first image comes after one updateDelay. Nothing is posted while one of the four
		// screens is pending; the start counts as coordinates, so stopping removes it.
		if (!isAnyScheduled()) {
			final Message startMessage = Message.obtain(handler, new StartDisplayTask(this));
			startMessage.what = coordinateMsg;
			handler.sendMessageDelayed(startMessage, updateDelay);
		}
	}

	@Override
	protected final void c() {
		// Clears all screens the same way as stopping; displayMode keeps the last screen.
		cancelScheduled();
	}

	@Override
	protected final void d() {
		// Only the settings object is reloaded; updateDelay keeps the value read in onCreate or
		// onStart.
		settings.reload();
	}

	/**
	 * If any screen is still pending, this only cancels it and returns without scheduling
	 * anything.
	 */
	private void switchToCoordinates() {
		if (isAnyScheduled()) {
			cancelScheduled();
			return;
		}

		// Nothing is pending at this point, so cancelScheduled sets displayMode to 0 before the
		// new screen is posted.
		cancelScheduled();

		// Any exception from d.a(c) is dropped, so the screen is still scheduled; its first image
		// follows after one updateDelay.
		try {
			if (d != null)
				d.a(c);
		} catch (Exception e) {
			// Do nothing.
		}
		scheduleCoordinates();
	}

	/**
	 * Same steps as switchToCoordinates, but it ends by scheduling the satellite screen.
	 */
	private void switchToSatellite() {
		if (isAnyScheduled()) {
			cancelScheduled();
			return;
		}

		cancelScheduled();

		try {
			if (d != null)
				d.a(c);
		} catch (Exception e) {
			// Do nothing.
		}
		scheduleSatellite();
	}

	private void switchToWaypoint() {
		if (isAnyScheduled()) {
			cancelScheduled();
			return;
		}

		cancelScheduled();

		try {
			if (d != null)
				d.a(c);
		} catch (Exception e) {
			// Do nothing.
		}
		scheduleWaypoint();
	}

	private void switchToTime() {
		if (isAnyScheduled()) {
			cancelScheduled();
			return;
		}

		cancelScheduled();

		try {
			if (d != null)
				d.a(c);
		} catch (Exception e) {
			// Do nothing.
		}
		scheduleTime();
	}

	private boolean isSatelliteScheduled() {
	    return handler.hasMessages(satelliteMsg);
	}

	private boolean isWaypointScheduled() {
	    return handler.hasMessages(waypointMsg);
	}

	private boolean isTimeScheduled() {
	    return handler.hasMessages(timeMsg);
	}

	private boolean isAnyScheduled() {
	    // coordinateMsg is checked directly; it also matches the start message from b(), so a
	    // pending start counts as scheduled.
	    return isWaypointScheduled() || handler.hasMessages(coordinateMsg) || isSatelliteScheduled() || isTimeScheduled();
	}
}
