/*
 * Runs a repeating display loop on a Handler: each of four runnables joins string fields that
 * bound clients fill through the setters, passes the text to j.a with d and c, then posts itself
 * again after updateDelay milliseconds. Each page's message code (what 1 to 4) equals its
 * activeMode value, so refreshMode can read which page was pending and then remove them all. The
 * button, screen-mode and lifecycle overrides call refreshMode and then restart a page or leave
 * everything stopped. Clients reach the instance through LocalBinder.
 */
package com.luck.LorbeNo.LiveView;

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

import java.text.SimpleDateFormat;
import java.util.Date;

public class SandboxPluginService extends AbstractPluginService {

    /**
     * Message what codes for the four pages; each equals the activeMode value for that page, which
     * lets a(int) resume the page refreshMode recorded.
     */
    private final int coordinatesMsg = 1, satelliteMsg = 2, waypointMsg = 3, sunTimesMsg = 4;
	
	/**
	 * Page fields start empty and are only replaced by the setters; a task reads them at its next
	 * run, so a new value shows within one updateDelay.
	 */
	private String satelliteHeader = "", accuracy = "";
	private String waypointBearing = "", waypointMils = "", eta = "", etaMinutes = "";
	private String sunrise ="", sunset = "";
	
	private String latitude = "", speed = "", altitude = "", compass = "", longitude = "";
	
	private Handler handler = null;
	private CoordinatesTask coordinatesTask = new CoordinatesTask();
	private SatelliteTask satelliteTask = new SatelliteTask();
	private WaypointTask waypointTask = new WaypointTask();
	private SunTimesTask sunTimesTask = new SunTimesTask();
	
	/**
	 * 0 when nothing was pending, otherwise the code of the page refreshMode last found pending;
	 * the display methods reset it to 0 through their own refreshMode call.
	 */
	private int activeMode = 0;
	private AppPreferences settings;

    /**
     * Milliseconds between updates. onCreate and onStart replace this with the stored preference.
     */
    private int updateDelay = 3000;

    private final IBinder binder = new LocalBinder();
    
	/**
	 * Records the running page, then stops all pages. Codes are tested as waypoint, satellite, sun
	 * times, so with waypoint and coordinates both pending activeMode becomes 3; only coordinates,
	 * or the start message sharing its code, gives 1. Needs handler from onCreate.
	 */
	private void refreshMode() {
		activeMode = isAnyScheduled() ? isWaypointScheduled() ? 3 : isSatelliteScheduled() ? 2 : isSunTimesScheduled() ? 4 : 1 : 0;
		
		handler.removeMessages(coordinatesMsg);
		handler.removeMessages(satelliteMsg);
		handler.removeMessages(waypointMsg);
		handler.removeMessages(sunTimesMsg);
	}

    /**
     * Setting what lets hasMessages and removeMessages find this callback message by its code.
     */
    private void scheduleCoordinates() {
        Message msg = Message.obtain(handler, coordinatesTask);
        msg.what = coordinatesMsg;
        handler.sendMessageDelayed(msg, updateDelay);
        Log.d("LiveViewPlugin", "Coordinate and Compass scheduled.");
    }
    
    private void scheduleSatellite() {
        Message msg = Message.obtain(handler, satelliteTask);
        msg.what = satelliteMsg;
        handler.sendMessageDelayed(msg, updateDelay);
        Log.d("LiveViewPlugin", "Satellite info scheduled.");
    }
    
    private void scheduleWaypoint() {
        Message msg = Message.obtain(handler, waypointTask);
        msg.what = waypointMsg;
        handler.sendMessageDelayed(msg, updateDelay);
        Log.d("LiveViewPlugin", "Satellite info scheduled.");
    }
    
    private void scheduleSunTimes() {
        Message msg = Message.obtain(handler, sunTimesTask);
        msg.what = sunTimesMsg;
        handler.sendMessageDelayed(msg, updateDelay);
        Log.d("LiveViewPlugin", "Time scheduled.");
    }

	/**
	 * If any page was pending this only stops it, as a toggle. Otherwise it sets activeMode to 0,
	 * calls d.a(c) when d is set while ignoring any exception, and starts the coordinates loop.
	 * The button handler runs refreshMode first, so from there the start branch is taken.
	 */
	private void displayCoordinates() {
		if(isAnyScheduled()) {
			refreshMode();
		} else { 				
			refreshMode();		
			try {
				if (d != null) d.a(c);
			} catch (Exception e) {}
			scheduleCoordinates();
		}
	}
	
	private void displaySatellite() {
		if(isAnyScheduled()) {
			refreshMode();
		} else { 				
			refreshMode();		
			try {
				if (d != null) d.a(c);
			} catch (Exception e) {}
			scheduleSatellite();
		}
	}
	
	private void displayWaypoint() {
		if(isAnyScheduled()) {
			refreshMode();
		} else { 				
			refreshMode();		
			try {
				if (d != null) d.a(c);
			} catch (Exception e) {}
			scheduleWaypoint();
		}
	}
	
	private void displaySunTimes() {
		if(isAnyScheduled()) {
			refreshMode();
		} else { 				
			refreshMode();		
			try {
				if (d != null) d.a(c);
			} catch (Exception e) {}
			scheduleSunTimes();
		}
	}

    private boolean isSatelliteScheduled() {
        return handler.hasMessages(satelliteMsg);
    }
    
    private boolean isWaypointScheduled() {
        return handler.hasMessages(waypointMsg);
    }
    
    private boolean isSunTimesScheduled() {
        return handler.hasMessages(sunTimesMsg);
    }

    /**
     * Also true for a pending DelayedStartTask, which is posted under the coordinates code.
     */
    private boolean isAnyScheduled() {
        return isWaypointScheduled() || handler.hasMessages(coordinatesMsg) || isSatelliteScheduled() || isSunTimesScheduled();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // The result of super.onBind is dropped; clients always receive the LocalBinder.
        super.onBind(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The activities only bind this service, which runs no onStart: make its state here.
        handler = new Handler();
        settings = new AppPreferences(this);
        updateDelay = settings.getUpdateDelay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Removes every pending page so no task runs or reposts itself after destruction.
        refreshMode();
    }

	/**
	 * Keeps the handler made in onCreate, so messages posted earlier can still be removed.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		if (handler == null) {
			handler = new Handler();
		}

		settings = new AppPreferences(this);
		updateDelay = settings.getUpdateDelay();
	}

	public final class LocalBinder extends Binder {
        public final SandboxPluginService getService() {
            return SandboxPluginService.this;
        }
    }
	
	@Override
    protected final void b() {
        // Posts only when nothing is pending, so repeated calls queue at most one start.
        if(!isAnyScheduled()) {
            // The start counts as coordinates, so stopping removes it.
            Message msg = Message.obtain(handler, new DelayedStartTask(this));
            msg.what = coordinatesMsg;
            handler.sendMessageDelayed(msg, updateDelay);
        }
    }
	
	@Override
    protected final void a(int displayWidth, int displayHeight) {
        Log.d("LiveViewPlugin", "displayCaps - width " + displayWidth + ", height " + displayHeight);
    }
	
	@Override
	protected final void c() {
		refreshMode();
	}
	
	@Override
    protected final void a(String type, boolean doublepress, boolean longpress) {
        Log.d("LiveViewPlugin", "button - type " + type + ", doublepress " + doublepress + ", longpress " + longpress);
        // check pressed button.
        refreshMode();		
        if (type.equalsIgnoreCase("up")) {
        	if (!longpress && activeMode != 4) displaySunTimes();
        } else if (type.equalsIgnoreCase("down")) {
        	if (!longpress && activeMode != 3) displayWaypoint();
        } else if (type.equalsIgnoreCase("right")) {
        	if (activeMode != 1) displayCoordinates();	
        } else if (type.equalsIgnoreCase("left")) {
        	if (activeMode != 2) displaySatellite();	
        } else if (type.equalsIgnoreCase("select")) {
        	// Select restarts the page that was running, or coordinates when none was.
        	if(activeMode == 0) {
            	displayCoordinates();
        	} else {
        		switch(activeMode) {
	        		case 1: displayCoordinates(); break;
	        		case 2: displaySatellite(); break;
	        		case 3: displayWaypoint(); break;
	        		case 4: displaySunTimes(); break;
        		}
        	}
        }
    }
	
	@Override
    protected final void a(String action) {
        Log.d("LiveViewPlugin", "openInPhone: " + action);
    }
	
	@Override
    protected final void d() {
		// Only settings is reloaded; updateDelay keeps the value read in onCreate or onStart.
		settings.reload();
    }

	@Override
    protected final void a(int mode) {
		Log.d("LiveViewPlugin", "screenMode: screen is now " + (mode == 0 ? "OFF" : "ON"));
		
		// Mode 1 resumes the page recorded by an earlier refreshMode, for example waypoint (3)
		// after the screen went off; any other mode, including 0, records the running page and
		// stops all pages.
		if(mode == 1) {
			switch(activeMode) {
        		case 0: break;
        		case 1: scheduleCoordinates(); break;
        		case 2: scheduleSatellite(); break;
        		case 3: scheduleWaypoint(); break;
        		case 4: scheduleSunTimes(); break;
			}
		} else {
			refreshMode();
		}
    }

	@Override
	protected final void f() {
        Log.d("LiveViewPlugin", "startPlugin");
        b();	
	}
	
	@Override
	protected final void g() {
		Log.d("LiveViewPlugin", "stopPlugin");
        refreshMode();
	}
	
	@Override
    protected final void h() {
		Log.d("LiveViewPlugin", "onUnregistered");
        refreshMode();
    }
	
	private final class CoordinatesTask implements Runnable {
		
		public final void run() {
			String coords = latitude + "\n" + longitude + "\n" + compass + "mils" + "\n" + "Accy.:" + accuracy + "\n" + "Alt:" + altitude + "\n" + "Speed:" + speed;
			
			j.a(d, c, coords, 100, 12, Layout.Alignment.ALIGN_CENTER);
			
			Log.d("LiveViewPlugin", "Image sent to LiveView. : " + coords);
			
			// Reposting at the end is what makes the loop; removing coordinatesMsg messages ends
			// it.
			scheduleCoordinates();			
		}		
	}
	
	private final class SatelliteTask implements Runnable {
		
		public final void run() {
			
			j.a(d, c, satelliteHeader + "\n" + "Accy.:" + accuracy, 80, 14, Layout.Alignment.ALIGN_CENTER);
			
			Log.d("LiveViewPlugin", "Image sent to LiveView.");
			
			scheduleSatellite();
		}		
	}
	
	private final class WaypointTask implements Runnable {
		
		public final void run() {

			j.a(d, c, "~ Waypoint ~\n" + waypointBearing + "\n" + waypointMils + "\n~ ETA ~\n" + eta + "\n" + etaMinutes + "min.", 80, 12, Layout.Alignment.ALIGN_CENTER);
			
			Log.d("LiveViewPlugin", "Image sent to LiveView.");
			
			scheduleWaypoint();
		}		
	}
	
	private final class SunTimesTask implements Runnable {
		
		public final void run() {
	    	Date date = new Date(System.currentTimeMillis());
			// Formatted with the default time zone at every run, so the page shows the time of its
			// last refresh.
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
			String time = timeFormat.format(date) + "\n~ Sunrise ~\n" + sunrise + "\n~ Sunset ~\n" + sunset + "\n";
	    	
			j.a(d, c, time, 70, 12, Layout.Alignment.ALIGN_CENTER);
			
			Log.d("LiveViewPlugin", "Image sent to LiveView.: " + time);
			
			scheduleSunTimes();
		}		
	}

	/**
	 * Setters only store the value; a null appears as the text null on the page, since the tasks
	 * join fields with +.
	 */
	public final void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public final void setSpeed(String speed) {
		this.speed = speed;
	}

	public final void setAltitude(String altitude) {
		this.altitude = altitude;
	}
    
	public final void setCompass(String compass) {
		this.compass = compass;
	}

	public final void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public final void setSatelliteHeader(String satelliteHeader) {
		this.satelliteHeader = satelliteHeader;
	}

	public final void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public final void setWaypointBearing(String waypointBearing) {
		this.waypointBearing = waypointBearing;
	}

	public final void setWaypointMils(String waypointMils) {
		this.waypointMils = waypointMils;
	}

	public final void setEta(String eta) {
		this.eta = eta;
	}

	public final void setEtaMinutes(String etaMinutes) {
		this.etaMinutes = etaMinutes;
	}

	public final void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}

	public final void setSunset(String sunset) {
		this.sunset = sunset;
	}
}
