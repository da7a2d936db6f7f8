/*
 * Shows the device's live position in a user-chosen coordinate format, together with compass and
 * target bearings, distance, ETA, sun times and two maps: a Google map and an osmdroid map held in
 * one ViewSwitcher. Fixes, compass readings and a repeating timer task feed the update methods;
 * each one writes a TextView and, when enabled and bound, pushes the same string to a sandbox
 * plugin service and a smart-watch extension service. Typed targets (grid, MGRS, MGRS NAD27, plain
 * lat/lon) all end in addTarget, while whole waypoint sets come from WaypointDatabase through
 * WaypointLoader. The activity relies on waypointIndex staying aligned with waypointLocations and
 * with both marker overlays. onResume starts listeners through startSensorsAndTimers, onPause
 * calls stopSensors, and onDestroy removes every listener and unbinds the services.
 */
package com.LorbeNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.text.ClipboardManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.luck.LorbeNo.Utils.CompassUtils;
import com.luck.LorbeNo.Compass.WaypointBearingView;
import com.luck.GgridReference.Converters.CoordinateFormatter;
import com.luck.GgridReference.Converters.CoordinateConverter;
import com.luck.GgridReference.Converters.DmsConverter;
import com.luck.GgridReference.Converters.UtmFormatter;
import com.luck.GgridReference.Converters.MaidenheadLocator;
import com.luck.GgridReference.Converters.MgrsNad27Converter;
import com.luck.GgridReference.Converters.SwissGrid;
import com.luck.GgridReference.MapOverlays.CompassLocationOverlay;
import com.luck.GgridReference.MapOverlays.RouteOverlay;
import com.luck.GgridReference.MapOverlays.MarkerOverlay;
import com.luck.GgridReference.MapOverlays.TrackOverlay;
import com.LorbeNo.LiveView.SandboxPluginService;
import com.luck.GgridReference.Listeners.GpsOsmModeClickListener;
import com.luck.LorbeNo.MyTracks.MyTracksRecordingButton;
import com.luck.GgridReference.Osm.OsmMarkerOverlay;
import com.luck.GgridReference.Osm.OsmResourceProvider;
import com.luck.GgridReference.Osm.OsmMyLocationOverlay;
import com.luck.GgridReference.Osm.OsmPathOverlay;
import com.luck.GgridReference.Osm.OsmTrackOverlay;
import com.luck.GgridReference.Osm.OsmView;
import com.luck.GgridReference.Overlay.WaypointMarker;
import com.luck.GgridReference.SpacialTools.LightControlButton;
import com.luck.GgridReference.Utils.GeoUtils;
import com.luck.GgridReference.Utils.ThemeHelper;
import com.luck.GgridReference.ViewUtils.FlingAndScrollViewer;
import com.google.android.apps.mytracks.content.Track;
import com.luck.GgridReference.AppPreferences;
import com.luck.GgridReference.CoordinateFormat;
import com.luck.GgridReference.CrashHandler;
import com.luck.GgridReference.DialogHandler;
import com.luck.GgridReference.DistanceFormatter;
import com.luck.GgridReference.DistanceUnit;
import com.luck.GgridReference.GpsStatusListener;
import com.luck.GgridReference.LicenseCheckActivity;
import com.luck.GgridReference.ManageWaypointsMain;
import com.luck.GgridReference.Tetrad;
import com.luck.GgridReference.WaypointDatabase;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.sonyericsson.extras.liveview.smartwatch.SmartWatchExtensionService;

import com.luckycatlabs.sunrisesunset.Zenith;
import com.luckycatlabs.sunrisesunset.calculator.SolarEventCalculator;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;

import org.apache.commons.io.FileUtils;
import org.jscience.geography.coordinates.LatLong;
import org.jscience.geography.coordinates.UTM;
import org.jscience.geography.coordinates.crs.ReferenceEllipsoid;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Implements osmdroid's MapListener only to receive scroll and zoom events, which it ignores. Most
 * fields are package-private so the separate listener, handler and runnable classes built in the
 * constructor can read and write them. Two location copies coexist: currentLocation, and the
 * Doubles currentLatitude/currentLongitude that updateMapLocation copies from it. The target
 * setters and updateCoordinateDisplay read the Doubles, so they fail until a fix has reached
 * updateMapLocation.
 */
public class ViewCoordinate extends LicenseCheckActivity implements MapListener {
	// ************************************************************************************************************************************************
	// Definitions
	// ************************************************************************************************************************************************
	protected final long reservedLong = 0;
	/**
	 * Minimum time between location updates, in milliseconds. It starts at 8 s and
	 * startLocationUpdates replaces it with the settings value before every request.
	 */
	private int updateIntervalMs = 8 * 1000;
	protected final int idOne = 1;
	protected final int idTwo = 2;
	protected final int idThree = 3;
	protected final int idFour = 4;
	protected final int idFive = 5;
	protected final int idSix = 6;
	protected final int idSeven = 7;

	/**
	 * Loads one waypoint set off the UI thread. onPreExecute shows a spinner and stops the
	 * sensors. doInBackground flattens the set into points and thins the markers. onPostExecute
	 * installs the result in both maps, zooms both to the set's bounds and restarts the sensors.
	 * It is a raw AsyncTask, so parameters, progress and result all arrive as Object and are cast
	 * here.
	 */
	final class WaypointLoader extends AsyncTask {

		@Override
		protected final void onProgressUpdate(Object... values) {
			// Expects a progress array of at least two Integers, the current count and the total.
			// A null in either slot leaves the dialog message as it was.
			Integer[] progress = (Integer[]) values;
			if (progress[1] == null || progress[0] == null)
				return;
			loadingDialog.setMessage("loading " + progress[0] + " of " + progress[1]);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// params[0] is the waypoint set id taken from onActivityResult or the saved state.
			return loadWaypoints((Integer[]) params);
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Every overlay update sits in one try block, so a failure anywhere in it is reported
			// through CrashHandler with a toast. The code after the block still clears the wait
			// flag, dismisses the dialog and restarts the sensors.
			WaypointData wp = (WaypointData) result;
			try {
				// waypointPoints keeps every point for the path lines, while waypointLocations
				// receives only the marked subset. The subset is what lets a marker's position
				// double as the index selectWaypoint reads from waypointLocations.
				waypointPoints = wp.points;
				waypointLocations = wp.locations;
				waypointMarkerOverlay.setMarkers(wp.markers);
				waypointPathOverlay.setPoints(wp.points);

				osmWaypointMarkers.setItems(wp.osmMarkers);
				osmWaypointPathOverlay.setPoints(wp.points);

				// The toast only warns when more than 100 points were loaded; the thinning rule
				// itself is in loadWaypoints.
				if (waypointPoints.size() > 100) {
					Toast.makeText(ViewCoordinate.this, "Not all waypoint being displayed\nTo improve performance only waypoint from every 50 meters being displayed.", Toast.LENGTH_LONG).show();
				}

				// The Google controller takes latitude and longitude spans in microdegrees, while
				// osmdroid takes the whole BoundingBoxE6. Both therefore frame the same set of
				// points.
				mapController.zoomToSpan(wp.bounds.getLatitudeSpanE6(), wp.bounds.getLongitudeSpanE6());
				osmMapView.getController().zoomToSpan(wp.bounds);
				// Attaches the now filled marker and path overlays to both maps and invalidates
				// them.
				refreshOverlays();
			} catch (Exception ex) {
				CrashHandler.report(ViewCoordinate.this, appContext, ex);
				Toast.makeText(ViewCoordinate.this, "Load waypoint failed, please report the error via settings.", Toast.LENGTH_LONG).show();
			}
			// Cleared before startSensorsAndTimers so the restart does not open the GPS wait
			// dialog again.
			waitingForGpsFix = false;
			loadingDialog.dismiss();
			// Restarts what onPreExecute stopped, and also re-registers the location and GNSS
			// callbacks.
			startSensorsAndTimers();
		}

		@Override
		protected final void onPreExecute() {
			// startSensorsAndTimers opens the wait dialog while waitingForGpsFix is set. It is
			// closed here because a load has now begun, for example one started from its Force
			// load button.
			if (gpsWaitDialog != null) {
				gpsWaitDialog.dismiss();
			}

			if (viewMode == 0)
				mapSwitcher.setDisplayedChild(1);

			updatesEnabled = true;
			// A new dialog replaces the one built in onCreate; onPostExecute dismisses this
			// instance.
			loadingDialog = new ProgressDialog(ViewCoordinate.this);
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage("...");
			loadingDialog.setTitle("Loading waypoints");
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.show();
			// stopSensors unregisters listeners only when both the sandbox and the watch are
			// disabled. With either enabled, location and compass updates keep arriving while the
			// set loads.
			stopSensors();
		}

		/**
		 * Runs on the background thread. First every point of every stored waypoint is flattened,
		 * in order, into parallel points and locations lists. Then a second pass decides which
		 * points get markers. Only the markers, the marked locations and the bounds differ from
		 * the raw data.
		 */
		private WaypointData loadWaypoints(final Integer... params) {

			WaypointData wpData = new WaypointData();

			// params[0] selects the set and DEFAULT mode is used. One stored waypoint can carry
			// several GeoPoints, and each of them becomes its own entry.
			Iterator iterator = new WaypointDatabase(appContext).getWaypoints(params[0].intValue(), WaypointDatabase.Mode.DEFAULT, false).iterator();
			while (iterator.hasNext()) {
				com.luck.GgridReference.WaypointData waypoint = (com.luck.GgridReference.WaypointData) iterator.next();
				for (GeoPoint point : waypoint.getPoints()) {

					// The provider string is empty because the Location only serves distance
					// maths. Microdegrees divide back to degrees: 51501234 / 1E6 = 51.501234.
					Location location = new Location("");
					location.setLatitude(point.getLatitudeE6() / 1E6);
					location.setLongitude(point.getLongitudeE6() / 1E6);
					wpData.locations.add(location);
					wpData.points.add(point);

					try {
						// Pauses 50 ms per point, so a 200-point set spends at least 10 s in this
						// loop with the loading dialog shown. An interruption is only printed, and
						// the loop goes on.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			ArrayList<com.luck.GgridReference.Overlay.WaypointMarker> markers = new ArrayList<com.luck.GgridReference.Overlay.WaypointMarker>();
			ArrayList<OverlayItem> osmOverlayMarkers = new ArrayList<OverlayItem>();
			ArrayList<Location> markedLocations = new ArrayList<Location>();
			Location prevLocation = null;
			int counter = 0;
			// counter indexes wpData.locations in step with the points being iterated, because the
			// first pass filled both lists together.
			for (GeoPoint point : wpData.points) {

				// On the first pass prevLocation becomes the first point itself, so its distance
				// is 0 and it always gets a marker.
				if (prevLocation == null) {
					prevLocation = wpData.locations.get(counter);
				}

				Location location = wpData.locations.get(counter);
				// distance is measured from the last point that got a marker, not from the
				// previous point. With fewer than 100 points every point gets a marker. Otherwise
				// a point gets one only if it is at least 50 m from the last marked point, or
				// exactly on it (distance 0, which always covers the first point). Example with
				// 100 or more points at 0, 30, 60 and 90 m along a line: markers go at 0 and 60.
				// The 30 m point is skipped (30 < 50), and the 90 m point is only 30 m past 60.
				// The path overlays still receive every point, so markers can be fewer than
				// points; only the marked points stay waypoints, so each has its marker's index.
				float distance = prevLocation.distanceTo(location);
				// to improve performance ( 50 meters min distance for waypoint)
				if ((distance >= 50 || distance == 0) || (wpData.points.size() < 100)) {
					markers.add(new com.luck.GgridReference.Overlay.WaypointMarker(point, "", ""));
					osmOverlayMarkers.add(new OverlayItem("", "", new org.osmdroid.util.GeoPoint(point.getLatitudeE6(), point.getLongitudeE6())));
					markedLocations.add(location);
					prevLocation = location;
				}

				counter++;
			}

			// markers, osmMarkers and locations now have equal length and matching order;
			// onPostExecute relies on this for tap and selection indices.
			wpData.markers = markers;
			wpData.osmMarkers = osmOverlayMarkers;
			wpData.locations = markedLocations;
			// The bounds cover every point, not just the marked ones, so the zoom in onPostExecute
			// frames the full path.
			wpData.bounds = GeoUtils.boundingBox(wpData.points);
			return wpData;
		}
	}

	/**
	 * Carries the loaded set from doInBackground to onPostExecute. The constructor starts every
	 * list empty, and bounds stays null until loadWaypoints sets it.
	 */
	private final class WaypointData {
		public ArrayList<Location> locations;
		public ArrayList<GeoPoint> points;
		public ArrayList<com.luck.GgridReference.Overlay.WaypointMarker> markers;
		public ArrayList<OverlayItem> osmMarkers;
		public BoundingBoxE6 bounds;

		private WaypointData() {
			this.locations = new ArrayList<Location>();
			this.points = new ArrayList<GeoPoint>();
			this.markers = new ArrayList<com.luck.GgridReference.Overlay.WaypointMarker>();
			this.osmMarkers = new ArrayList<OverlayItem>();
		}
	}

	/**
	 * "#.##" prints at most two decimals and drops trailing zeros: 5 m/s times 3.6 gives "18", and
	 * 5 times 2.2369 gives "11.18".
	 */
	final DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");
	/**
	 * "#" rounds to a whole number with DecimalFormat's default half-even rule: 44.6 becomes "45"
	 * and 44.4 becomes "44".
	 */
	final DecimalFormat wholeFormat = new DecimalFormat("#");

	float lastBearing;
	/**
	 * Overwritten by the signed result of Location.bearingTo, -180..180, whenever a target
	 * distance is computed.
	 */
	float bearing = 90.0f;
	float accuracy = 0.0f;
	int mapMode = 0;
	int satelliteCount = 0;
	/**
	 * Holds Location objects. addTarget appends here in step with the marker overlays, which keeps
	 * waypointIndex valid for both.
	 */
	ArrayList waypointLocations = new ArrayList();
	/**
	 * Holds GeoPoints for the path overlays. After a set load it can be longer than
	 * waypointLocations, because only marked points are kept there.
	 */
	ArrayList waypointPoints = new ArrayList();

	ImageButton mapModeButton;
	ImageButton mapToggleButton;
	ImageButton mapCompassButton;
	ImageButton locationLockButton;
	ImageButton waypointDialogButton;
	ImageButton gpsOsmMapModeButton;
	ImageButton gpsOsmMapToggleButton;
	ImageButton mapSwitchButton;
	ViewSwitcher mapSwitcher;

	TextView coordinateView;
	TextView accuracyView;
	TextView altitudeView;
	TextView targetView;
	TextView targetDistanceView;
	TextView speedView;
	TextView snrView;

	TextView compassDigitalView;
	TextView compassMilsView;
	TextView compassDigitalSmallView;
	TextView compassMilsSmallView;
	TextView waypointBearingDigitalView;
	TextView waypointBearingMilsView;
	TextView etaMinutesView;
	TextView etaView;

	TextView sunriseView;
	TextView sunsetView;

	Context appContext;
	MapView mapView;
	OsmView osmMapView;
	MapController mapController;
	OsmTrackOverlay osmTrackOverlay;
	OsmMarkerOverlay osmWaypointMarkers;
	OsmPathOverlay osmTargetPathOverlay;
	OsmPathOverlay osmWaypointPathOverlay;
	OsmMyLocationOverlay osmCompassOverlay;

	/**
	 * Becomes true once refreshOsmMap has posted the runnables that restore saved zoom and
	 * position, so the restore runs at most once per instance.
	 */
	boolean mapInitialized = false;
	/**
	 * Guards the one-time osmdroid zoom to level 13 in refreshOsmMap.
	 */
	boolean osmZoomSet = false;
	boolean toggleState = false;
	/**
	 * 0 or 1; decides which map updateTrackOverlay redraws and which one sendMapSnapshot captures.
	 * onStart sets it to 1 when the saved map mode is 1.
	 */
	int viewMode = 0;
	boolean restoredTarget = false;
	Location currentLocation;
	Location targetLocation;
	LocationManager locationManager;
	GpsStatus gpsStatus;
	/**
	 * Id of the loaded waypoint set, or -1 for none. It is saved in onSaveInstanceState so the set
	 * can be reloaded on recreation.
	 */
	int waypointId = -1;

	GpsStatusListener.Callback callback;

	private RouteOverlay waypointPathOverlay;
	MarkerOverlay waypointMarkerOverlay;

	/**
	 * Checked before every call into sandboxPlugin or smartWatchService, and decides which
	 * services onDestroy unbinds.
	 */
	boolean sandboxBound = false;
	boolean smartWatchBound = false;

	/**
	 * Rebuilt by each WaypointLoader run; only the most recent instance gets dismissed.
	 */
	ProgressDialog loadingDialog;
	private ProgressDialog gpsWaitDialog;

	/**
	 * Instance formatter; updateGridReference builds its own UtmFormatter instead of using this
	 * one.
	 */
	UtmFormatter gridFormatter = new UtmFormatter();
	private RouteOverlay locationOverlay;
	CompassUtils compass;
	private SensorManager sensorManager;
	Display display;
	// current latitude and longitude
	Double currentLatitude;
	Double currentLongitude;
	/**
	 * The provider chosen by startLocationUpdates, which is GPS when enabled; it stays empty until
	 * a request succeeds.
	 */
	String locationProvider = "";
	// target latitude and longitude
	Double targetLatitude;
	Double targetLongitude;
	/**
	 * Boxed Booleans that unbox on every if test, so none of them may be set to null.
	 */
	Boolean targetSet = false;
	Boolean compassAvailable = false;
	/**
	 * When false, updateMapLocation and refreshOsmMap stop recentring the maps on each fix.
	 */
	Boolean followLocation = true;
	AppPreferences settings;
	CoordinateConverter coordinateParser;
	MyTracksRecordingButton recordingButton;
	/**
	 * Set by selectWaypoint and addTarget. While it is true and markers exist,
	 * updateTargetOverlays replaces the target text with "Selected from waypoint".
	 */
	Boolean targetFromWaypoint = false;
	/**
	 * Labels of typed targets in the order addTarget received them.
	 */
	ArrayList targetNames = new ArrayList();
	String sunriseText;
	String sunsetText;
	/**
	 * Number of digits passed to the OS grid conversion; it starts at 10 and onCreate replaces it
	 * with the saved precision.
	 */
	int gridFigure = 10;

	/**
	 * 0 means the Google map has not been zoomed yet; updateMapLocation sets 17 once on the first
	 * usable fix.
	 */
	int zoomLevel = 0;

	CompassLocationOverlay compassOverlay;
	float northThreshold = 55;
	float eastThreshold = 40;
	float southThreshold = 30;
	TrackOverlay trackOverlay;
	GeomagneticField magneticField;
	float arrowRotation;
	/**
	 * Position of the current target in waypointLocations and in both marker overlays, or -1 for
	 * none. updateWaypointBearing does nothing while it is -1.
	 */
	int waypointIndex = -1;
	int pendingS1 = -1;
	int pendingS2 = -1;
	int pendingS3 = -1;
	LightControlButton lightControl;
	/**
	 * Static drawables reassigned from app resources on every onCreate, so all instances share the
	 * latest copies.
	 */
	private static Drawable arrowMarker;
	private static Drawable blueMarker;
	private static Drawable greenMarker;
	/**
	 * Rotated by updateWaypointArrow to arrowRotation.
	 */
	WaypointBearingView waypointArrow;

	// save state fields
	ViewCoordinateSavedState savedState;

	/**
	 * Reads recorded track points for updateTrackOverlay; onCreate creates it over the application
	 * context.
	 */
	private com.google.android.apps.mytracks.content.a_2 trackReader;

	// ************************************************************************************************************************************************
	// onActivityResult
	// ************************************************************************************************************************************************
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// manage waypoints call
		if (requestCode == 1) {
			// we now got result from waypoints activity
			if (resultCode == Activity.RESULT_OK) {
				// Request 1 returns a position in waypointLocations under "Index"; -1 comes back
				// when the extra is missing.
				int index = data.getIntExtra("Index", -1);
				selectWaypoint(index);
			}
		} else if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				// Request 0 is the "Load waypoint" menu call and returns a set id, not a position.
				waypointId = data.getIntExtra("ResultWaypointId", -1);

				// -1 indicates no waypoint was chosen
				if (waypointId != -1) {
					waypointDialogButton.setVisibility(View.VISIBLE);
					// The load runs in the background; its onPreExecute stops sensors and
					// onPostExecute restarts them.
					new WaypointLoader().execute(new Integer[]{Integer.valueOf(waypointId)});
				}
			}
		}
	}

	/**
	 * Makes the waypoint at index the target and shows its coordinate and distance. The index must
	 * be valid in waypointLocations, which after a set load holds only marked points.
	 * currentLocation must already exist, since nothing here catches a failure.
	 */
	void selectWaypoint(int index) {
		targetFromWaypoint = true;
		waypointIndex = index;
		targetLocation = (Location) waypointLocations.get(index);
		Location point = (Location) waypointLocations.get(index);
		// setTargetLocation replaces targetLocation with a new "Target" Location at the same point
		// and also sets the Doubles that updateTargetOverlays reads.
		setTargetLocation(point.getLatitude(), point.getLongitude());
		// Recolours the marker at waypointIndex and redraws the line from the current position to
		// the new target.
		updateTargetOverlays();
		String target = CoordinateFormatter.format(appContext, point);
		targetView.setText(target);
		DistanceFormatter distanceFormatter = new DistanceFormatter(currentLocation.distanceTo(targetLocation), appContext);
		String distance = distanceFormatter.format();
		targetDistanceView.setText(distance);
	}

	// ************************************************************************************************************************************************
	// addTarget
	// ************************************************************************************************************************************************
	final void addTarget(String label, double latitude, double longitude) {
		// add waypoints
		targetNames.add(label);

		// The cast truncates toward zero: 51.50123459 becomes 51501234. The same latE6 and lonE6
		// feed both map libraries, so their markers sit on identical points.
		int latE6 = (int) (latitude * 1E6);
		// The longitude is truncated the same way, so -0.12345678 becomes -123456.
		int lonE6 = (int) (longitude * 1E6);

		// The new GeoPoint goes to the end of waypointPoints, so the path lines run through
		// targets in the order they were added.
		waypointPoints.add(new GeoPoint(latE6, lonE6));

		com.luck.GgridReference.Overlay.WaypointMarker marker = new WaypointMarker(new GeoPoint(latE6, lonE6), label, "");
		waypointMarkerOverlay.addMarker(marker);
		waypointPathOverlay.setPoints(waypointPoints);

		// osmdroid gets its own GeoPoint type built from the same microdegree values.
		osmWaypointMarkers.addItem(new OverlayItem(label, "", new org.osmdroid.util.GeoPoint(latE6, lonE6)));
		osmWaypointPathOverlay.setPoints(waypointPoints);

		targetFromWaypoint = true;
		// The new marker is last, so with three markers waypointIndex becomes 2. That matches the
		// location appended just below only while waypointLocations and the marker overlay have
		// equal length.
		waypointIndex = waypointMarkerOverlay.size() - 1;
		Location newLocation = new Location("");
		newLocation.setLatitude(latitude);
		newLocation.setLongitude(longitude);
		waypointLocations.add(newLocation);

		// Must run before updateTargetOverlays, which reads the target Doubles set here.
		setTargetLocation(latitude, longitude);
		// first target: the overlays are added to the maps
		if (waypointMarkerOverlay.size() == 1) {
			refreshOverlays();
			// The waypoint list button stays hidden until the first target exists.
			waypointDialogButton.setVisibility(View.VISIBLE);
		}

		// Any failure inside, for example before the first fix, is caught there and shown as a
		// toast.
		updateTargetOverlays();
	}

	/**
	 * Keeps targetLocation and the targetLatitude/targetLongitude Doubles in step, since different
	 * methods read one form or the other.
	 */
	final void setTargetLocation(double latitude, double longitude) {
		targetLocation = new Location("Target");
		targetLocation.setLatitude(latitude);
		targetLocation.setLongitude(longitude);
		targetLatitude = latitude;
		targetLongitude = longitude;
	}

	// ************************************************************************************************************************************************
	// onCreate
	// ************************************************************************************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run before setContentView and the findViewById calls below.
		super.onCreate(savedInstanceState);

		// The theme is applied both before and after inflating the layout, so the ThemeHelper
		// calls stay around setContentView.
		ThemeHelper.applyTheme(this, this);
		setContentView(R.layout.view_coordinate);
		ThemeHelper.applyThemeAfterLayout(this, this);

		// Installs CrashHandler as the default handler for uncaught exceptions on every thread of
		// the process.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, this.getApplicationContext()));
		checkLicense();

		// The application context is kept for overlays, dialogs and services so they do not hold
		// the activity itself.
		this.appContext = this.getApplicationContext();
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		flingScrollViewer = (FlingAndScrollViewer) findViewById(R.id.flingScrollViewer);
		// The fling viewer must be initialised before updateEta calls getCurrentScreen on it.
		flingScrollViewer.initialize();

		coordinateView = (TextView) findViewById(R.id.tvCoordinate);
		accuracyView = (TextView) findViewById(R.id.tvAccuracy);
		altitudeView = (TextView) findViewById(R.id.tvAltitude);
		targetView = (TextView) findViewById(R.id.tvTarget);
		targetDistanceView = (TextView) findViewById(R.id.tvTargetDistance);
		speedView = (TextView) findViewById(R.id.tvGPSSpeed);
		snrView = (TextView) findViewById(R.id.tvViewCoordinateSnr);

		// compass
		compassDigitalView = (TextView) findViewById(R.id.tvCompassDigital);
		compassMilsView = (TextView) findViewById(R.id.tvCompassMils);
		compassDigitalSmallView = (TextView) findViewById(R.id.tvCompassDigitalSmall);
		compassMilsSmallView = (TextView) findViewById(R.id.tvCompassMilsSmall);

		waypointBearingDigitalView = (TextView) findViewById(R.id.tvWaypointBearingDigital);
		waypointBearingMilsView = (TextView) findViewById(R.id.tvWaypointBearingMils);
		etaMinutesView = (TextView) findViewById(R.id.tvEtaMinutes);
		etaView = (TextView) findViewById(R.id.tvEta);
		sunriseView = (TextView) findViewById(R.id.tvSunrise);
		sunsetView = (TextView) findViewById(R.id.tvSunset);

		mapModeButton = (ImageButton) findViewById(R.id.btnMapMode);
		mapToggleButton = (ImageButton) findViewById(R.id.btnMapToggle);
		mapCompassButton = (ImageButton) findViewById(R.id.btnMapCompass);
		recordingButton = (MyTracksRecordingButton) findViewById(R.id.btnRecording);
		locationLockButton = (ImageButton) findViewById(R.id.btnLocationLock);
		waypointDialogButton = (ImageButton) findViewById(R.id.btnWaypointDialog);
		mapModeButton.setOnClickListener(mapModeClickListener);
		mapToggleButton.setOnClickListener(mapToggleClickListener);
		locationLockButton.setOnClickListener(lockClickListener);
		mapCompassButton.setOnClickListener(compassClickListener);
		waypointDialogButton.setOnClickListener(waypointDialogClickListener);
		waypointDialogButton.setVisibility(View.INVISIBLE);
		// Recording events are delivered to recordingListener, a Handler built in the constructor.
		recordingButton.setHandler(recordingListener);
		recordingButton.setVisibility(View.VISIBLE);
		trackReader = new com.google.android.apps.mytracks.content.a_2(appContext);
		waypointArrow = (WaypointBearingView) findViewById(R.id.ivArrow);

		lightControl = (LightControlButton) findViewById(R.id.btnLightControl);
		// Attached to this window; onDestroy calls LightControlButton.restoreLight to undo its
		// effect.
		lightControl.attachWindow(this.getWindow());

		// map
		this.mapView = (MapView) findViewById(R.id.GPSmapview);
		// Built-in zoom controls and the drawing cache are enabled; sendMapSnapshot relies on the
		// drawing cache.
		this.mapController = this.mapView.getController();
		this.mapView.setBuiltInZoomControls(true);
		this.mapView.setDrawingCacheEnabled(true);

		final Resources resources = appContext.getResources();
		// Blue marks ordinary waypoints and green marks the current target, which
		// updateTargetOverlays sets at waypointIndex.
		ViewCoordinate.arrowMarker = resources.getDrawable(R.drawable.arrow_icon);
		ViewCoordinate.blueMarker = resources.getDrawable(R.drawable.blue_circle);
		ViewCoordinate.greenMarker = resources.getDrawable(R.drawable.green_circle);
		// locationOverlay draws the two-point line from the current position to the target, which
		// updateTargetOverlays refills on every call.
		this.locationOverlay = new RouteOverlay(appContext);
		this.waypointPathOverlay = new RouteOverlay(appContext);
		// Taps on markers are posted to overlayHandler, which is already non-null because the
		// constructor created it.
		waypointMarkerOverlay = new MarkerOverlay(blueMarker, overlayHandler);
		// Overlays draw in list order, so the compass overlay added next draws above the target
		// line.
		this.mapView.getOverlays().add(locationOverlay);
		compassOverlay = new CompassLocationOverlay(appContext, mapView);
		this.mapView.getOverlays().add(compassOverlay);

		// GpsStatusListener gets this activity; the callback assigned next was built in the
		// constructor and receives satellite updates.
		this.satelliteListener = new GpsStatusListener(appContext, this);

		satelliteListener.callback = callback;

		// settings has to exist before the coordinate system, grid precision and map mode reads
		// that follow.
		this.settings = new AppPreferences(appContext);
		this.compass = new CompassUtils(appContext);
		this.coordinateSystem = settings.getCoordinateSystem();

		// google progress dialog
		loadingDialog = new ProgressDialog(this);
		// This dialog is replaced by each WaypointLoader run and is not shown here.
		loadingDialog.setMessage("loading...");
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// osm map view initialization
		osmMapView = (OsmView) findViewById(R.id.OsmMapView);
		// This activity receives osmdroid scroll and zoom events through the MapListener methods.
		osmMapView.setMapListener(this);
		osmMapView.setDrawingCacheEnabled(true);
		ArrayList<OverlayItem> osmItems = new ArrayList<OverlayItem>();
		OsmResourceProvider resourceProvider = new OsmResourceProvider(this);
		osmTargetPathOverlay = new OsmPathOverlay(appContext);
		osmMapView.getOverlays().add(osmTargetPathOverlay);
		// The marker overlay starts from an empty item list; onPostExecute and addTarget fill it.
		osmWaypointMarkers = new OsmMarkerOverlay(appContext, osmItems, blueMarker, new OsmMarkerOverlay.TapListener(), resourceProvider);
		// Marker taps on the osmdroid map go to the same overlayHandler as the Google map's marker
		// taps.
		OsmMarkerOverlay.setUiHandler(overlayHandler);

		// Nothing assigns osmWaypointPathOverlay before this point, so on a new instance the block
		// runs and also creates osmCompassOverlay. onStart needs that overlay.
		if (osmWaypointPathOverlay == null) {
			DefaultResourceProxyImpl resProxy = new DefaultResourceProxyImpl(appContext);
			osmWaypointPathOverlay = new OsmPathOverlay(resProxy);

			osmCompassOverlay = new OsmMyLocationOverlay(appContext, osmMapView);
			osmMapView.getOverlays().add(osmCompassOverlay);
		}

		// Child 1 of this switcher is the one onStart shows when the saved map mode is 1.
		mapSwitcher = (ViewSwitcher) findViewById(R.id.vsMapSwitch);

		mapSwitchButton = (ImageButton) findViewById(R.id.btnMapSwitch);
		mapSwitchButton.setOnClickListener(mapSwitchClickListener);

		gpsOsmMapModeButton = (ImageButton) findViewById(R.id.btnGpsOsmMapMode);
		gpsOsmMapToggleButton = (ImageButton) findViewById(R.id.btnGpsOsmMapToggle);

		// Map mode on the osmdroid side has its own listener, while the toggle button shares
		// mapToggleClickListener with the Google map.
		gpsOsmMapModeButton.setOnClickListener(new GpsOsmModeClickListener(this, osmMapView));
		gpsOsmMapToggleButton.setOnClickListener(mapToggleClickListener);

		gridFigure = settings.getGridPrecision();
		// One converter is reused for parsing typed grid targets and for formatting the current
		// position.
		coordinateParser = new CoordinateConverter();
		// Placeholder text until the first coordinate update replaces it; the Copy menu copies
		// whatever is shown.
		coordinateView.setText("locating...");
		Bundle bundle = getIntent().getExtras();
		// A saved state takes priority over intent extras, so a recreated activity restores its
		// own target instead of re-reading the intent.
		if (savedInstanceState != null) {
			savedState = (ViewCoordinateSavedState) savedInstanceState.getParcelable("SavedState");
			if (savedState != null) {
				waypointId = savedState.getWaypointId();
				waypointIndex = savedState.getWaypointIndex();
				currentLocation = savedState.getCurrentLocation();
				targetLocation = savedState.getTargetLocation();

				// The set is reloaded from the database by id rather than kept in the saved state.
				if (waypointId != -1) {
					new WaypointLoader().execute(new Integer[]{Integer.valueOf(waypointId)});
				}

				// When a waypoint was targeted, the target is restored from the saved Location.
				// That Location must be non-null whenever waypointIndex is not -1.
				if (waypointIndex != -1) {
					restoredTarget = true;
					this.targetLatitude = targetLocation.getLatitude();
					this.targetLongitude = targetLocation.getLongitude();
					targetFromWaypoint = true;
					this.updateTargetOverlays();
				}

				// The waypoint button becomes visible for any restored state, including one with
				// no set loaded.
				waypointDialogButton.setVisibility(View.VISIBLE);
			}
		} else if (bundle != null && bundle.getString("get").contains("ShowWaypoints")) {
			// An intent whose "get" string contains ShowWaypoints supplies a set id. The "get"
			// extra must be present whenever extras exist, because contains is called on it
			// directly.
			this.waypointId = bundle.getInt("WaypointId");
			waypointDialogButton.setVisibility(View.VISIBLE);
			// The load itself is not started here; startSensorsAndTimers sees this flag and opens
			// the wait dialog with its Force load button.
			waitingForGpsFix = true;
		}

		// The sandbox service is bound only when enabled in settings, while the smart-watch
		// service below is bound on every create.
		if (settings.isSandboxEnabled()) {
			Intent sandboxService = new Intent(this, SandboxPluginService.class);
			bindService(sandboxService, sandboxConnection, Context.BIND_AUTO_CREATE);
		}

		Intent wearIntent = new Intent(this, SmartWatchExtensionService.class);
		bindService(wearIntent, smartWatchConnection, Context.BIND_AUTO_CREATE);
	}

	boolean waitingForGpsFix = false;

	@Override
	public final boolean onScroll(ScrollEvent event) {
		return false;
	}

	@Override
	public final boolean onZoom(ZoomEvent event) {
		return false;
	}

	// ************************************************************************************************************************************************
	// onCreateOptionsMenu
	// ************************************************************************************************************************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onMenuItemSelected dispatches on these exact title strings, so renaming an item here
		// needs the same change there.
		menu.add("Set target");
		menu.add("Change datum");
		menu.add("Copy");
		menu.add("OS Grid Figure");
		menu.add("Settings");
		menu.add("Load waypoint");

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Default format until onCreate loads the saved coordinate system.
	 */
	CoordinateFormat coordinateSystem = CoordinateFormat.GridReference;
	/**
	 * The dialog reports the chosen position, so the order of this array is the index order
	 * CoordinateSystemItemListener receives.
	 */
	final String[] coordinateSystemNames = new String[]
			{"Grid reference", "Tetrad", "OSGB36", "WGS84", "MGRS", "USNG", "Maidenhead", "CH1903 (Swiss grid)", "DMS", "UTM"};

	protected boolean isRouteDisplayed() {
		return false;
	}

	// ************************************************************************************************************************************************
	// onMenuItemSelected
	// ************************************************************************************************************************************************
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Each branch matches one title added in onCreateOptionsMenu; an unmatched title only
		// reaches the superclass.
		if (item.getTitle() == "Set target") {
			showTargetInputDialog();
		} else if (item.getTitle() == "Change datum") {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_menu_compass);
			builder.setTitle("Choose coordination system");
			builder.setItems(coordinateSystemNames, new CoordinateSystemItemListener(this));
			builder.show();
		} else if (item.getTitle() == "Copy") {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the displayed text as it is, which can be "locating..." before the first fix.
			clipboard.setText(coordinateView.getText().toString());
			Toast.makeText(appContext, "Copied", Toast.LENGTH_LONG).show();
		} else if (item.getTitle() == "OS Grid Figure") {
			// Passed by position: 0..4 stand for 2, 4, 6, 8 and 10 figures in
			// OsGridFigureListener.
			String[] choices = {"2", "4", "6", "8", "10"};
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("OS Grid Figure");
			b.setItems(choices, new OsGridFigureListener(this));
			b.show();
		} else if (item.getTitle() == "Settings") {
			Intent intent = new Intent();
			// The settings activity is looked up by class name, built from R's package plus
			// ViewSettingsNew.
			intent.setClassName(ViewCoordinate.this, R.class.getPackage().getName() + "." + "ViewSettingsNew");
			startActivity(intent);
		} else if (item.getTitle() == "Load waypoint") {

			Intent intent = new Intent(appContext, ManageWaypointsMain.class);
			// Request code 0 routes the chosen set id back to the matching branch of
			// onActivityResult.
			intent.putExtra("RequestWaypointId", 0);
			this.startActivityForResult(intent, 0);
		}

		return super.onMenuItemSelected(featureId, item);
	}

	// ************************************************************************************************************************************************
	// onPause
	// ************************************************************************************************************************************************
	@Override
	public void onPause() {
		super.onPause();
		Log.d("grid", "onPause");

		// Listeners stay registered while either extension is enabled, so a paused screen still
		// feeds the sandbox plugin and the watch.
		stopSensors();
	}

	// ************************************************************************************************************************************************
	// onResume
	// ************************************************************************************************************************************************
	@Override
	public void onResume() {
		super.onResume();
		Log.d("grid", "onResume");

		// Runs on every resume and also at the end of each waypoint load, so registration happens
		// again each time.
		startSensorsAndTimers();
	}

	// ************************************************************************************************************************************************
	// onSaveInstanceState
	// ************************************************************************************************************************************************
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves index, set id, both locations and both zoom levels. refreshOsmMap later posts the
		// runnables that restore the maps from this state.
		ViewCoordinateSavedState customState = new ViewCoordinateSavedState();
		customState.setWaypointIndex(waypointIndex);
		customState.setWaypointId(waypointId);
		customState.setCurrentLocation(this.currentLocation);
		customState.setTargetLocation(this.targetLocation);
		customState.setMapZoom(mapView.getZoomLevel());
		customState.setOsmZoom(osmMapView.getZoomLevel());
		// Stored under the same "SavedState" key that onCreate reads back.
		outState.putParcelable("SavedState", customState);
		super.onSaveInstanceState(outState);
	}

	// ************************************************************************************************************************************************
	// onSearchRequested
	// ************************************************************************************************************************************************
	@Override
	public boolean onSearchRequested() {
		super.onSearchRequested();
		showTargetInputDialog();
		// Returning false means no search UI is started; the target dialog takes its place.
		return false;
	}

	// ************************************************************************************************************************************************
	// onStart
	// ************************************************************************************************************************************************
	@Override
	public void onStart() {
		super.onStart();

		Log.d("grid", "onStart");

		// checking map view mode
		int mapMode = settings.getMapMode();

		// Mode 1 shows the osmdroid child and moves the compass to its overlay. Any other mode
		// leaves viewMode as it was and enables the Google map compass instead.
		if (mapMode == 1) {
			mapSwitcher.setDisplayedChild(1);
			viewMode = mapMode;
			compassOverlay.disableCompass();
			osmCompassOverlay.enableCompass();
		} else {
			compassOverlay.enableCompass();
			osmCompassOverlay.disableCompass();
		}
	}

	// ************************************************************************************************************************************************
	// onStop
	// ************************************************************************************************************************************************
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Mirrors stopSensors: listeners are removed only when neither extension is enabled.
			if (!settings.isSandboxEnabled() && !settings.isSmartWatchEnabled()) // unregister listener only if
			// both sandboxes are
			// disabled
			{
				sensorManager.unregisterListener(compassListener);
				locationManager.removeUpdates(locationListener);
				locationManager.unregisterGnssStatusCallback(satelliteListener);
			}

			// Compass drawing on both maps stops whatever the extension settings are.
			if (compassOverlay != null) {
				compassOverlay.disableCompass();
				osmCompassOverlay.disableCompass();
			}
		} catch (Exception ex) {
			try {
				ex.printStackTrace();
				Log.d("grid", "onPause: " + ex.toString());
			} catch (Exception ex1) {
				ex1.printStackTrace();
				Log.d("grid", "onStop: " + ex1.toString());
			}
		}
	}

	// ************************************************************************************************************************************************
	// onKeyDown
	// ************************************************************************************************************************************************
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);

		// Every key except Menu reports itself handled; Menu returns false so the options menu can
		// still open.
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Back removes all listeners whatever the extension settings, unlike onPause and
				// onStop.
				sensorManager.unregisterListener(compassListener);
				locationManager.removeUpdates(locationListener);
				locationManager.unregisterGnssStatusCallback(satelliteListener);

				if (recordingButton.getTrackService() != null) {
					// When the recording service reports true from b(), the user is asked whether
					// to stop recording, and the two listeners handle the answer.
					if (recordingButton.getTrackService().b()) {

						AlertDialog.Builder b = new AlertDialog.Builder(this);
						b.setTitle("Recording");
						b.setMessage("Stop recording?");
						b.setPositiveButton("Yes", new StopRecordingYesListener(this));
						b.setNegativeButton("No", new StopRecordingNoListener(this));
						b.show();
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			consumed = false;
		}

		return consumed;
	}

	// ************************************************************************************************************************************************
	// onDestroy
	// ************************************************************************************************************************************************
	@Override
	protected void onDestroy() {
		// Undoes what the light control changed on this window before the activity goes away.
		LightControlButton.restoreLight();
		// The listeners that pausing keeps for the LiveView and the watch are removed here.
		try {
			// Any exception here, for example when the listeners were never registered, is printed
			// and teardown goes on.
			sensorManager.unregisterListener(compassListener);
			locationManager.removeUpdates(locationListener);
			locationManager.unregisterGnssStatusCallback(satelliteListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Services are unbound whenever one is bound, whatever the settings say now.
		// The flags are cleared so unbindService is not called twice.
		if (sandboxBound || smartWatchBound) {
			try {
				if (sandboxBound) {
					unbindService(sandboxConnection);
					sandboxBound = false;
				}

				if (smartWatchBound) {
					unbindService(smartWatchConnection);
					smartWatchBound = false;
				}

				// The smart-watch cache folder on external storage is deleted only when a service
				// was bound at destroy time.
				File file = new File(Environment.getExternalStorageDirectory() + "/GPS Grid Reference/SmartWatch/Cache");
				if (file.exists()) {
					try {
						FileUtils.deleteDirectory(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		super.onDestroy();
	}

	// ************************************************************************************************************************************************
	// set distance and target from text
	// ************************************************************************************************************************************************
	public final void setTargetCoordinates(double latitude, double longitude) {
		// Sets a target from decimal degrees, shows its label and distance, and appends it through
		// addTarget. Before the first fix currentLatitude is null, so the unboxing below throws
		// and the catch shows "Incorrect target has been set".
		try {
			targetLatitude = latitude;
			targetLongitude = longitude;

			Location point = new Location("gps");
			point.setLatitude(targetLatitude);
			point.setLongitude(targetLongitude);

			Location current = new Location("gps");
			current.setLatitude(currentLatitude);
			current.setLongitude(currentLongitude);

			float distance = current.distanceTo(point);
			// bearingTo is the signed initial bearing, -180..180.
			bearing = current.bearingTo(point);

			Log.d("grid", String.valueOf(distance));
			// The label is the raw degrees joined by a comma, for example "51.5,-0.12"; it is also
			// the marker's title.
			String text = String.valueOf(latitude) + "," + String.valueOf(longitude);
			targetView.setText(text);

			DistanceFormatter distanceFormatter = new DistanceFormatter(distance, appContext);
			targetDistanceView.setText(distanceFormatter.format());
			// Cleared here, but addTarget sets it back to true for the new marker.
			targetFromWaypoint = false;

			addTarget(text, this.targetLatitude, this.targetLongitude);
			// Rotates the arrow to arrowRotation, which this method does not change.
			updateWaypointArrow();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, "Incorrect target has been set", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Parses typed grid text with the converter and follows the same path as setTargetCoordinates.
	 * Any parse or conversion error lands in the catch and leaves the previous target in place.
	 */
	public final void setTargetFromText(String targetGrid) {
		try {
			CoordinateConverter.LatLon point = coordinateParser.toLatLon(targetGrid);
			Log.d("grid", String.valueOf(point.latitude) + "," + String.valueOf(point.longitude));

			Location targetPoint = new Location("gps");
			targetPoint.setLatitude(point.latitude);
			targetPoint.setLongitude(point.longitude);
			targetLatitude = point.latitude;
			targetLongitude = point.longitude;

			Location current = new Location("gps");
			current.setLatitude(currentLatitude);
			current.setLongitude(currentLongitude);

			float distance = current.distanceTo(targetPoint);
			bearing = current.bearingTo(targetPoint);

			Log.d("grid", String.valueOf(distance));

			// The typed text is shown as entered, not re-formatted.
			targetView.setText(targetGrid);

			DistanceFormatter distanceFormatter = new DistanceFormatter(distance, appContext);
			targetDistanceView.setText(distanceFormatter.format());
			targetFromWaypoint = false;

			// The typed grid text becomes the marker label.
			addTarget(targetGrid, point.latitude, point.longitude);
			updateWaypointArrow();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, "Incorrect target has been set", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Computes today's sunrise and sunset for the current position and local time zone. It only
	 * computes while the sunrise view still reads "00:00:00", so the times are worked out once and
	 * reused afterwards. The extension services are sent the cached strings on every call.
	 */
	final void updateSunTimes() {
		if (this.currentLocation != null) {
			if (sunriseView.getText().equals("00:00:00")) {

				Calendar cal = Calendar.getInstance();
				TimeZone timeZone = cal.getTimeZone();

				com.luckycatlabs.sunrisesunset.dto.Location sunLocation = new com.luckycatlabs.sunrisesunset.dto.Location(String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()));
				// The calculator takes latitude and longitude as strings, hence the String.valueOf
				// conversions.
				SolarEventCalculator sunCalculator = new SolarEventCalculator(sunLocation, timeZone);

				// Official zenith with today's date from cal.
				Calendar sunriseCalendar = sunCalculator.computeSunriseCalendar(Zenith.OFFICIAL, cal);
				Calendar sunsetCalendar = sunCalculator.computeSunsetCalendar(Zenith.OFFICIAL, cal);

				Time sunriseTime = new Time();
				sunriseTime.set(sunriseCalendar.getTimeInMillis());
				Date sunrise = new Date(sunriseTime.toMillis(false));

				Time sunsetTime = new Time();
				sunsetTime.set(sunsetCalendar.getTimeInMillis());
				Date sunset = new Date(sunsetTime.toMillis(false));

				// "k:m" gives hours 1..24 and minutes without padding, so 06:05 shows as "6:5" and
				// 00:30 as "24:30".
				SimpleDateFormat formatter = new SimpleDateFormat("k:m");
				sunriseText = formatter.format(sunrise);
				sunsetText = formatter.format(sunset);

				sunriseView.setText(sunriseText);
				sunsetView.setText(sunsetText);
			}

			if (settings.isSandboxEnabled() && sandboxBound) {
				sandboxPlugin.setSunrise(sunriseText);
				sandboxPlugin.setSunset(sunsetText);
			}

			// Sent even when sunriseText is still null, which happens if no computation has run
			// yet.
			if (settings.isSmartWatchEnabled() && smartWatchBound) {
				smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_SUNRISE, sunriseText);
				smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_SUNSET, sunsetText);
			}
		}
	}

	/**
	 * Initial great-circle bearing from p1 to p2 in degrees 0..360. It gives the same direction as
	 * Location.bearingTo, but this method normalises the result.
	 */
	public static double initialBearing(Location p1, Location p2) {

		double lat1 = Math.toRadians(p1.getLatitude());
		double lon1 = Math.toRadians(p1.getLongitude());
		double lat2 = Math.toRadians(p2.getLatitude());
		double lon2 = Math.toRadians(p2.getLongitude());

		double dLon = lon2 - lon1;

		// Example: from (0,0) to (0,1), y = sin(1°) and x = 0, so atan2 gives 90°, due east. From
		// (0,0) to (1,0), y = 0 and x > 0, which gives 0°, north.
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = (Math.cos(lat1) * Math.sin(lat2)) - (Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon));
		double brng = Math.atan2(y, x);
		brng = Math.toDegrees(brng);
		// atan2 returns -180..180; adding 360 and taking modulo 360 maps a westward -90 to 270 and
		// leaves 90 at 90.
		brng = (brng + 360) % 360;
		return brng;
	}

	// ************************************************************************************************************************************************
	// Location listener
	// ************************************************************************************************************************************************
	final void startLocationUpdates() {
		try {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Enabled providers only. An empty list makes get(0) throw, which ends up in the "No
			// location provider" dialog.
			List<String> providers = locationManager.getProviders(true);
			String chosenProvider = providers.get(0); // well if this fails
			// then.. :(
			boolean isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// GPS wins whenever it is enabled. Otherwise the loop keeps the last enabled provider
			// with coarse accuracy, and if none qualifies the first enabled provider is used.
			if (isGPSProviderEnabled) {
				chosenProvider = LocationManager.GPS_PROVIDER;
				this.locationProvider = LocationManager.GPS_PROVIDER;
			} else {
				Iterator<String> i = providers.iterator();
				while (i.hasNext()) {
					String provider = i.next();
					if (locationManager.getProvider(provider).getAccuracy() == Criteria.ACCURACY_COARSE) {
						this.locationProvider = provider;
						chosenProvider = provider;
					}
				}
			}

			Log.d("grid", chosenProvider);
			updateIntervalMs = (int) settings.getUpdateInterval();
			Log.d("grid", "MINIMUM_TIME_BETWEEN_UPDATE:" + updateIntervalMs);
			// A minimum distance of 0 means updates are limited by time only.
			locationManager.requestLocationUpdates(chosenProvider, updateIntervalMs, 0.0F, locationListener);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("grid", "487: " + ex.toString());
			// Shown for any failure in this method, including a null provider or the request
			// itself failing.
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("Location provider");
			b.setMessage("No location provider detected.\nEnable GPS or Wireless network location service and try again.");
			b.setNegativeButton("OK", null);
			b.show();
		}
	}

	SandboxPluginService sandboxPlugin;

	/**
	 * Shows the current position through UtmFormatter, split over two lines, and pushes it to both
	 * extensions. Everything but the last ten characters forms the first line, and the last ten
	 * become two groups of five. For a formatted "30UXC1234567890" that gives "30UXC" and then
	 * "12345 67890".
	 */
	final void updateGridReference() {
		try {
			// Results shorter than ten characters make substring throw; the exception is only
			// logged, and the previous text stays on screen.
			String formatted = new UtmFormatter().format(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
			String result = formatted.substring(0, formatted.length() - 10) + "\n"
					+ formatted.substring(formatted.length() - 10, formatted.length() - 5) + " " + formatted.substring(formatted.length() - 5);
			coordinateView.setText(result);
			if (settings.isSandboxEnabled() && sandboxBound) {
				sandboxPlugin.setCoordinates(result);
			}

			if (settings.isSmartWatchEnabled() && smartWatchBound) {
				smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_GRID, result);
			}
		} catch (Exception ex) {
			Log.d("grid", ex.toString());
		}
	}

	private void showTargetInputDialog() {
		// Ask for type of coordinate and accept input if coordinate is correct
		// format
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		// TargetInputListener receives the chosen position, so this order fixes the meaning of
		// indices 0..3.
		String[] selectChoice = {"MGRS", "MGRS NAD27", "WGS84", "UK Grid reference"};
		b.setTitle("Select target input type");
		b.setNegativeButton("Cancel", null);
		b.setItems(selectChoice, new TargetInputListener(this));
		b.show();
	}

	/**
	 * Attaches the waypoint overlays to both maps. Markers and the osmdroid overlays are only
	 * attached once at least one marker exists, and both maps are then invalidated.
	 */
	private void refreshOverlays() {
		if (waypointPathOverlay != null) {
			mapView.getOverlays().add(waypointPathOverlay);
		}

		if (waypointMarkerOverlay.size() > 0) {
			mapView.getOverlays().add(waypointMarkerOverlay);
			mapView.getOverlays().add(waypointPathOverlay);

			osmMapView.getOverlays().add(osmWaypointMarkers);
			osmMapView.getOverlays().add(osmWaypointPathOverlay);

			osmMapView.invalidate();
			mapView.invalidate();
		}
	}

	/**
	 * Starts everything onPause or a load stopped, in a fixed order: optional wait dialog,
	 * location updates, compass sensor, GNSS callback, the first timer tick, compass overlays and
	 * then sun times.
	 */
	private void startSensorsAndTimers() {

		if (waitingForGpsFix) {
			gpsWaitDialog = new ProgressDialog(this);
			gpsWaitDialog.setMessage("Waypoint will be loaded after accurate GPS fix acquired.\nPlease wait for GPS fix\nTap on a waypoint to set as target or use waypoints button");
			gpsWaitDialog.setCancelable(false);
			gpsWaitDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Force load", new ForceLoadClickListener(this));
			gpsWaitDialog.show();
		}

		startLocationUpdates();

		try {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			// Uses the first orientation sensor; an empty list throws, which is caught and
			// reported as a compass setup failure.
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			sensorManager.registerListener(compassListener, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception ex) {
			Log.d("Grid", ex.toString());
			Toast.makeText(appContext, "Failed to setup compass", Toast.LENGTH_SHORT).show();
		}

		// Must follow startLocationUpdates, which assigns locationManager.
		locationManager.registerGnssStatusCallback(satelliteListener);
		// Each call runs SensorTimerTask once, 500 ms later, on the UI thread.
		uiHandler.postDelayed(new SensorTimerTask(this), 500);

		// compassOverlay is checked for null, but osmCompassOverlay is only assumed to exist
		// alongside it.
		if (compassOverlay != null) {
			compassOverlay.enableCompass();
			osmCompassOverlay.enableCompass();
		}

		// Sun times are refreshed only when a fix already exists; otherwise a later caller has to
		// do it.
		if (this.currentLocation != null) {
			this.updateSunTimes();
		}
	}

	/**
	 * Stops the listeners that onResume or a load started. When the sandbox or the watch is
	 * enabled they stay registered so the extension keeps getting data. Compass drawing on both
	 * maps always stops. Failures are logged and ignored.
	 */
	private void stopSensors() {
		try {
			if (!settings.isSandboxEnabled() && !settings.isSmartWatchEnabled()) // unregister listener only if
			// both sandboxes are
			// disabled
			{
				sensorManager.unregisterListener(compassListener);
				locationManager.removeUpdates(locationListener);
				locationManager.unregisterGnssStatusCallback(satelliteListener);
			}

			if (compassOverlay != null) {
				compassOverlay.disableCompass();
				osmCompassOverlay.disableCompass();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("grid", "onPause: " + ex.toString());
		}
	}

	SmartWatchExtensionService smartWatchService;

	/**
	 * Reads the recorded track's points into a Track and hands it to the track overlays. The first
	 * successful call creates both overlays and gives the track to both. Later calls update only
	 * the overlay of the map that viewMode selects.
	 */
	public final void updateTrackOverlay() {

		// Nothing happens unless trackReader, the recording service and a track id other than -1
		// are all present.
		if (this.trackReader != null) {
			if (recordingButton.getTrackService() != null) {
				if (this.trackReader != null) {
					long trackId = -1L;
					try {
						// A RemoteException leaves trackId at -1, so nothing is drawn this time.
						trackId = recordingButton.getTrackService().c();
					} catch (RemoteException e) {
						e.printStackTrace();
					}

					if (trackId != -1L) {
						com.google.android.apps.mytracks.content.a_2.b_2 pointIterator = this.trackReader.b();

						Track track = this.trackReader.a();
						// The finally makes sure pointIterator.a() runs whether or not iteration
						// throws.
						try {
							while (pointIterator.hasNext()) {
								Location location = pointIterator.next();
								track.a(location);
							}
						} finally {
							pointIterator.a();
						}

						// Both overlays are created together and each is added once to its own
						// map.
						if (trackOverlay == null) {
							trackOverlay = new TrackOverlay();
							mapView.getOverlays().add(trackOverlay);
							DefaultResourceProxyImpl resProxy = new DefaultResourceProxyImpl(appContext);
							osmTrackOverlay = new OsmTrackOverlay(resProxy);
							osmMapView.getOverlays().add(osmTrackOverlay);
							trackOverlay.setTrack(track);
							osmTrackOverlay.setTrack(track);
							mapView.postInvalidate();
						} else {
							// A viewMode other than 0 or 1 updates neither overlay.
							switch (viewMode) {
								case 0:
									trackOverlay.setTrack(track);
									mapView.postInvalidate();
									break;

								case 1:
									osmTrackOverlay.setTrack(track);
									osmMapView.postInvalidate();
									break;
							}
						}
					}
				}
			}
		}
	}

	public final void updateWaypointArrow() {
		waypointArrow.setBearing(arrowRotation);
	}

	/**
	 * Recomputes the distance and bearing to the target and redraws the target line and
	 * highlighted marker on both maps. It needs currentLocation and both target Doubles; when
	 * either is missing the exception is caught and the error toast shown.
	 */
	public final void updateTargetOverlays() {
		try {
			Location targetPoint = new Location("gps");
			targetPoint.setLatitude(targetLatitude);
			targetPoint.setLongitude(targetLongitude);

			double distance = currentLocation.distanceTo(targetPoint);
			// Signed bearing, -180..180, shared with the target setters through the bearing field.
			this.bearing = currentLocation.bearingTo(targetPoint);
			DistanceFormatter distanceFormatter = new DistanceFormatter(distance, appContext);
			targetDistanceView.setText(distanceFormatter.format());

			CoordinateConverter.LatLon target = new CoordinateConverter.LatLon(this.targetLatitude, this.targetLongitude, 0);
			CoordinateConverter.LatLon location = new CoordinateConverter.LatLon(this.currentLocation.getLatitude(), this.currentLocation.getLongitude(), 0);

			// intValue truncates toward zero, so the line endpoints match the microdegree points
			// that addTarget stores.
			Double locationLatE6 = location.latitude * 1e6;
			Double locationLonE6 = location.longitude * 1e6;
			GeoPoint locationPoint = new GeoPoint(locationLatE6.intValue(), locationLonE6.intValue());
			new com.google.android.maps.OverlayItem(locationPoint, "You", "Your location").setMarker(ViewCoordinate.arrowMarker);

			Double targetLatE6 = target.latitude * 1e6;
			Double targetLonE6 = target.longitude * 1e6;
			GeoPoint targetGeoPoint = new GeoPoint(targetLatE6.intValue(), targetLonE6.intValue());
			new com.google.android.maps.OverlayItem(targetGeoPoint, "Target", "Target").setMarker(ViewCoordinate.blueMarker);

			// The highlighted marker is chosen by waypointIndex, so that index must be valid in
			// both marker overlays.
			waypointMarkerOverlay.clear();
			waypointMarkerOverlay.setMarkerIcon(waypointIndex, ViewCoordinate.greenMarker);

			// The line always holds two points: the current position followed by the target.
			locationOverlay.getPoints().clear();
			locationOverlay.addPoint(locationPoint);
			locationOverlay.addPoint(targetGeoPoint);

			// osmdroid gets its own point type, built from the same microdegree values.
			org.osmdroid.util.GeoPoint lPoint = new org.osmdroid.util.GeoPoint(locationPoint.getLatitudeE6(), locationPoint.getLongitudeE6());
			org.osmdroid.util.GeoPoint tPoint = new org.osmdroid.util.GeoPoint(targetGeoPoint.getLatitudeE6(), targetGeoPoint.getLongitudeE6());

			osmWaypointMarkers.clearItems();
			osmWaypointMarkers.getItems().get(waypointIndex).setMarker(ViewCoordinate.greenMarker);

			osmTargetPathOverlay.clearPath();
			osmTargetPathOverlay.addPoint(lPoint);
			osmTargetPathOverlay.addPoint(tPoint);

			// postInvalidate is used so the redraw request also works when this method runs off
			// the UI thread.
			osmMapView.postInvalidate();
			mapView.postInvalidate();

			// A target taken from a waypoint shows a fixed label instead of its coordinate.
			if (waypointMarkerOverlay.size() != 0 && targetFromWaypoint) {
				this.targetView.setText("Selected from waypoint");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, "Incorrect target has been set", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies the current fix into the Double fields and moves the Google map. It zooms once to 17
	 * on the first usable fix and recentres only while followLocation is true. It then refreshes
	 * the target overlays unless the target text says "not set".
	 */
	void updateMapLocation(Boolean updateMap, Boolean createPoint) {
		Double latitude = 0.0;
		Double longitude = 0.0;
		// With no fix, currentLocation is null: the catch shows a toast and latitude stays 0.0, so
		// the map block below is skipped.
		try {
			latitude = currentLocation.getLatitude();
			longitude = currentLocation.getLongitude();
			Log.d("grid", latitude + "/" + longitude);
			if (createPoint) {
				new GeoPoint(latitude.intValue(), longitude.intValue());
			}
		} catch (NullPointerException ex) {
			Toast.makeText(appContext, "Refreshing location information", Toast.LENGTH_LONG).show();
		}

		// A latitude of exactly 0.0 is treated as no fix, so a position on the equator does not
		// move the map.
		if (latitude.doubleValue() != 0.0 && updateMap) {
			currentLatitude = latitude;
			currentLongitude = longitude;
			int latE6 = (int) (currentLocation.getLatitude() * 1E6);
			int lonE6 = (int) (currentLocation.getLongitude() * 1E6);
			GeoPoint point = new GeoPoint(latE6, lonE6);
			if (mapView.getOverlays().size() == 0) {
				mapView.getOverlays().add(waypointMarkerOverlay);
			}
			if (zoomLevel == 0) {
				mapController.setZoom(17);
				zoomLevel = 17;
			}
			if (followLocation) {
				mapController.setCenter(point);
			}
		}

		// The text test gates the refresh; any failure inside is logged under "326".
		if (!targetView.getText().toString().contains("not set")) {
			try {
				updateTargetOverlays();
			} catch (Exception ex) {
				Log.d("grid", "326: " + ex.getMessage());
			}
		}
	}

	/**
	 * Formats speed, given in m/s, for the unit chosen in settings: 5 m/s becomes "18 km/h",
	 * "11.18 mi/h" or "5 m/s". Any other unit leaves the text empty. The result is also pushed to
	 * both extensions when they are bound.
	 */
	void updateSpeed(Float speed) {
		try {
			String text = "";
			if (settings.getDistanceUnit().equals(DistanceUnit.km)) {
				text = twoDecimalFormat.format(speed.floatValue() * 3.6) + " km/h";
			} else if (settings.getDistanceUnit().equals(DistanceUnit.mi)) {
				text = twoDecimalFormat.format(speed.floatValue() * 2.2369) + " mi/h";
			} else if (settings.getDistanceUnit().equals(DistanceUnit.m)) {
				text = twoDecimalFormat.format(speed) + " m/s";
			}
			speedView.setText(text);
			if (settings.isSandboxEnabled() && sandboxBound) {
				sandboxPlugin.setSpeed(text);
			}
			if (settings.isSmartWatchEnabled() && smartWatchBound) {
				smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_SPEED, text);
			}
		} catch (Exception ex) {
			Log.d("grid", "543: " + ex.toString());
		}
	}

	/**
	 * Parses a compact MGRS string with no spaces and a two-digit zone, such as "30UXC12345678".
	 * That one splits into zone 30, band U, square XC and digits "12345678". Half the digits form
	 * the easting and half the northing, and each is scaled up to metres before conversion.
	 */
	void setTargetFromMgrs(String mgrs) {
		try {
			String digits = mgrs.substring(5);
			int length = digits.length();
			// A one-digit zone such as "5T..." does not fit this layout; Integer.valueOf then
			// fails and the catch shows the error toast.
			int zone = Integer.valueOf(mgrs.substring(0, 2));
			char band = mgrs.substring(2, 3).charAt(0);
			String square = mgrs.substring(3, 5);
			// Eight digits give easting "1234" and northing "5678". Leading zeros vanish in
			// Integer, but appending zeros still yields the right metre value: "0123" becomes
			// 1230.
			Integer easting = Integer.valueOf(digits.substring(0, length / 2));
			Integer northing = Integer.valueOf(digits.substring(length / 2));
			// scale shorter easting and northing up to metres
			switch (length / 2) {
				case 1:
					easting = Integer.valueOf(easting.toString() + "0000");
					northing = Integer.valueOf(northing.toString() + "0000");
					break;
				case 2:
					easting = Integer.valueOf(easting.toString() + "000");
					northing = Integer.valueOf(northing.toString() + "000");
					break;
				case 3:
					easting = Integer.valueOf(easting.toString() + "00");
					northing = Integer.valueOf(northing.toString() + "00");
					break;
				case 4:
					easting = Integer.valueOf(easting.toString() + "0");
					northing = Integer.valueOf(northing.toString() + "0");
					break;
				// Five digits per coordinate are already metres; more digits fall through here
				// unchanged.
				default:
					break;
			}

			// The NGA MGRS library converts zone, band, square letters and metre offsets to a
			// latitude/longitude point.
			Point latLong = MGRS.create(zone, band, square.charAt(0), square.charAt(1),
					easting.longValue(), northing.longValue()).toPoint();
			Location targetPoint = new Location("gps");
			targetPoint.setLatitude(latLong.getLatitude());
			targetPoint.setLongitude(latLong.getLongitude());
			targetLatitude = latLong.getLatitude();
			targetLongitude = latLong.getLongitude();

			Location current = new Location("gps");
			current.setLatitude(currentLatitude);
			current.setLongitude(currentLongitude);

			float distance = current.distanceTo(targetPoint);
			bearing = current.bearingTo(targetPoint);
			Log.d("grid", String.valueOf(distance));
			targetView.setText(mgrs);
			DistanceFormatter distanceFormatter = new DistanceFormatter(distance, appContext);
			targetDistanceView.setText(distanceFormatter.format());
			targetFromWaypoint = false;
			// Like the other setters, the typed text becomes the marker label and the target is
			// appended to the waypoint list.
			addTarget(mgrs, targetLatitude.doubleValue(), targetLongitude.doubleValue());
			updateWaypointArrow();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, "Incorrect target has been set", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Captures the visible map as a bitmap and hands it to the smart-watch helper, then sends the
	 * returned file name to the watch service. It does nothing unless the watch is bound.
	 */
	void sendMapSnapshot() {
		if (smartWatchBound) {
			if (viewMode == 1) {
				osmMapView.setWillNotCacheDrawing(false);
				osmMapView.destroyDrawingCache();
				osmMapView.buildDrawingCache();
				// Rebuilding the drawing cache first makes the bitmap reflect the map as currently
				// drawn; createBitmap then copies it.
				Bitmap bitmap = Bitmap.createBitmap(osmMapView.getDrawingCache(false));
				if (bitmap != null) {
					String fileName = com.sonyericsson.extras.liveview.smartwatch.g.a(appContext, bitmap);
					smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_MAP_FILE_NAME, fileName);
				}
			} else {
				mapView.setWillNotCacheDrawing(false);
				mapView.destroyDrawingCache();
				mapView.buildDrawingCache();
				Bitmap bitmap = Bitmap.createBitmap(mapView.getDrawingCache(false));
				if (bitmap != null) {
					String fileName = com.sonyericsson.extras.liveview.smartwatch.g.a(appContext, bitmap);
					smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_MAP_FILE_NAME, fileName);
				}
			}
		}
	}

	/**
	 * Shows the target bearing in degrees with a compass heading and in mils, and pushes both to
	 * the extensions. Example: a bearing of 44.6 shows as "45°" followed by the heading text.
	 */
	void updateWaypointBearing(float waypointBearing) {
		if (waypointIndex != -1) {
			// The bearing is the target's true bearing, 0..360.
			String degrees = wholeFormat.format(waypointBearing).replace("-", "");
			String bearingText = degrees + "\u00b0 " + compass.getHeading(waypointBearing);
			// Any minus sign in the mils text is removed as well.
			String milsText = compass.getMils(waypointBearing).replace("-", "");
			waypointBearingDigitalView.setText(bearingText);
			waypointBearingMilsView.setText(milsText);
			if (settings.isSandboxEnabled() && sandboxBound) {
				sandboxPlugin.setWaypointBearing(bearingText);
				sandboxPlugin.setWaypointMils(milsText);
			}
			if (settings.isSmartWatchEnabled() && smartWatchBound) {
				smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_WAYPOINT_BEARING, bearingText);
				smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_WAYPOINT_MILS, milsText);
			}
		}
	}

	/**
	 * Same flow as setTargetFromMgrs, except that MgrsNad27Converter parses the NAD27 text
	 * directly; any failure shows the error toast.
	 */
	void setTargetFromMgrsNad27(String mgrs) {
		try {
			Point point = MgrsNad27Converter.toLatLon(mgrs);
			Location targetPoint = new Location("gps");
			targetPoint.setLatitude(point.getLatitude());
			targetPoint.setLongitude(point.getLongitude());
			targetLatitude = point.getLatitude();
			targetLongitude = point.getLongitude();

			Location current = new Location("gps");
			current.setLatitude(currentLatitude);
			current.setLongitude(currentLongitude);

			float distance = current.distanceTo(targetPoint);
			bearing = current.bearingTo(targetPoint);
			Log.d("grid", String.valueOf(distance));
			targetView.setText(mgrs);
			DistanceFormatter distanceFormatter = new DistanceFormatter(distance, appContext);
			targetDistanceView.setText(distanceFormatter.format());
			targetFromWaypoint = false;
			addTarget(mgrs, targetLatitude.doubleValue(), targetLongitude.doubleValue());
			updateWaypointArrow();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, "Incorrect target has been set", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Works only after a fix. It recentres the osmdroid map through a posted runnable while
	 * following, zooms it to 13 once and restores saved map state at most once.
	 */
	void refreshOsmMap() {
		if (currentLocation != null) {
			if (followLocation) {
				osmMapView.post(new FollowLocationRunnable(this));
			}
			osmMapView.postInvalidate();
			if (!osmZoomSet) {
				osmMapView.getController().setZoom(13);
				osmZoomSet = true;
			}
			// restore the saved map state only once
			if (savedState != null && !mapInitialized) {
				// Set before posting, so later calls skip the restore even before the runnables
				// run.
				mapInitialized = true;
				mapView.post(new RestoreMapRunnable(this));
				osmMapView.post(new RestoreOsmMapRunnable(this));
			}
		}
	}

	/**
	 * Shows how accurate the fix is. A GPS fix gets the satellite count and, when present, the
	 * altitude. Any other provider gets a locality name from the Geocoder and an altitude of "not
	 * available". The strings go to both extensions when they are bound.
	 */
	void updateAccuracy() {
		if (currentLocation == null) {
			Log.d("mLocation", "NULL");
		} else if (currentLocation.getProvider().contentEquals("gps")) {
			DistanceFormatter accuracyFormatter = new DistanceFormatter(accuracy, appContext);
			String text = accuracyFormatter.format() + " from " + satelliteCount + " satellites";
			accuracyView.setText(text);
			if (settings.isSandboxEnabled() && sandboxBound) {
				sandboxPlugin.setAccuracy(accuracyFormatter.format());
			}
			if (settings.isSmartWatchEnabled() && smartWatchBound) {
				smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_ACCURACY, accuracyFormatter.format());
			}
			if (currentLocation.hasAltitude()) {
				String altitude = new DistanceFormatter(currentLocation.getAltitude(), appContext).format();
				altitudeView.setText(altitude);
				if (settings.isSandboxEnabled() && sandboxBound) {
					sandboxPlugin.setAltitude(altitude);
				}
				if (settings.isSmartWatchEnabled() && smartWatchBound) {
					smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_ALTITUDE, altitude);
				}
			}
		} else {
			Geocoder geocoder = new Geocoder(appContext);
			List<Address> addresses = null;
			try {
				// Asks for one address. Geocoder lookups block, and this one runs on whatever
				// thread calls updateAccuracy. An IOException leaves addresses null, so no
				// locality is appended.
				addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			DistanceFormatter accuracyFormatter = new DistanceFormatter(accuracy, appContext);
			String text = accuracyFormatter.format() + " from network.";
			if (settings.isSandboxEnabled() && sandboxBound) {
				sandboxPlugin.setAccuracy(accuracyFormatter.format());
			}
			if (settings.isSmartWatchEnabled() && smartWatchBound) {
				smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_ACCURACY, accuracyFormatter.format());
			}
			String textWithLocality = text;
			try {
				// An empty list makes get(0) throw; the catch keeps the plain text, and finally
				// always sets the view.
				if (addresses != null) {
					textWithLocality = text + " (" + addresses.get(0).getLocality() + ")";
				}
			} catch (Exception ex) {
				textWithLocality = text;
			} finally {
				accuracyView.setText(textWithLocality);
			}
			altitudeView.setText("not available");
		}
	}

	/**
	 * Formats the current position in the chosen coordinate system and pushes the text to both
	 * extensions. Each branch catches its own errors, so a failed conversion keeps the previous
	 * text on screen. Before the first fix the Double fields are null, and every branch that
	 * unboxes them fails in that way.
	 */
	void updateCoordinateDisplay() {
		if (coordinateSystem == CoordinateFormat.GridReference) {
			try {
				// A latitude of exactly 0.0 counts as no fix for the grid reference branch only.
				if (currentLatitude.doubleValue() != 0.0) {
					coordinateParser.convert(currentLatitude.doubleValue(), currentLongitude.doubleValue(), gridFigure);
					String grid = coordinateParser.gridReference;
					coordinateView.setText(grid);
					if (settings.isSandboxEnabled() && sandboxBound) {
						sandboxPlugin.setCoordinates(grid);
					}
					if (settings.isSmartWatchEnabled() && smartWatchBound) {
						smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_GRID, grid);
					}
				}
			} catch (Exception ex) {
				Log.d("grid", "556: " + ex.toString());
			}
		}
		if (coordinateSystem == CoordinateFormat.Tetrad) {
			try {
				coordinateParser.convert(currentLatitude.doubleValue(), currentLongitude.doubleValue(), gridFigure);
				// The tetrad is derived from the grid reference just converted at gridFigure
				// precision.
				Tetrad tetrad = new Tetrad(coordinateParser.gridReference);
				coordinateView.setText(tetrad.reference);
				if (settings.isSandboxEnabled() && sandboxBound) {
					sandboxPlugin.setCoordinates(tetrad.reference);
				}
				if (settings.isSmartWatchEnabled() && smartWatchBound) {
					smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_GRID, tetrad.reference);
				}
			} catch (Exception ex) {
				Log.d("grid", ex.toString());
			}
		}
		if (coordinateSystem == CoordinateFormat.OSGB36) {
			try {
				coordinateParser.convert(currentLatitude.doubleValue(), currentLongitude.doubleValue(), gridFigure);
				String text = coordinateParser.osgbLatitude + "\n" + coordinateParser.osgbLongitude;
				coordinateView.setText(text);
				if (settings.isSandboxEnabled() && sandboxBound) {
					sandboxPlugin.setCoordinates(text);
				}
				if (settings.isSmartWatchEnabled() && smartWatchBound) {
					smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_GRID, text);
				}
			} catch (Exception ex) {
				Log.d("grid", ex.toString());
			}
		}
		if (coordinateSystem == CoordinateFormat.WGS84) {
			try {
				Double latitude = currentLocation.getLatitude();
				Double longitude = currentLocation.getLongitude();
				// floatValue keeps about seven significant digits, roughly five decimal places at
				// these magnitudes.
				String text = latitude.floatValue() + "\n" + longitude.floatValue();
				coordinateView.setText(text);
				if (settings.isSandboxEnabled() && sandboxBound) {
					sandboxPlugin.setCoordinates(text);
				}
				if (settings.isSmartWatchEnabled() && smartWatchBound) {
					smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_GRID, text);
				}
			} catch (Exception ex) {
				Log.d("grid", ex.toString());
			}
		}
		// MGRUTM and USNG_WGS84 both go through updateGridReference and show the same UTM-based
		// text.
		if (coordinateSystem == CoordinateFormat.MGRUTM) {
			updateGridReference();
		}
		if (coordinateSystem == CoordinateFormat.MGRS_NAD27) {
			try {
				String text = MgrsNad27Converter.toMgrs(currentLocation.getLatitude(), currentLocation.getLongitude());
				coordinateView.setText(text);
				if (settings.isSandboxEnabled() && sandboxBound) {
					sandboxPlugin.setCoordinates(text);
				}
				if (settings.isSmartWatchEnabled() && smartWatchBound) {
					smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_GRID, text);
				}
			} catch (Exception ex) {
				// a failed conversion leaves the previous coordinate shown
			}
		}
		if (coordinateSystem == CoordinateFormat.USNG_WGS84) {
			updateGridReference();
		}
		if (coordinateSystem == CoordinateFormat.Maidenhead) {
			try {
				String text = MaidenheadLocator.toLocator(new MaidenheadLocator.Position(Double.valueOf(currentLocation.getLatitude()),
						Double.valueOf(currentLocation.getLongitude())));
				coordinateView.setText(text);
				if (settings.isSandboxEnabled() && sandboxBound) {
					sandboxPlugin.setCoordinates(text);
				}
				if (settings.isSmartWatchEnabled() && smartWatchBound) {
					smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_GRID, text);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (coordinateSystem == CoordinateFormat.CH1903) {
			try {
				// The third argument is the separator placed between the two Swiss grid values.
				String text = SwissGrid.format(currentLocation.getLatitude(), currentLocation.getLongitude(), "\n");
				coordinateView.setText(text);
				if (settings.isSandboxEnabled() && sandboxBound) {
					sandboxPlugin.setCoordinates(text);
				}
				if (settings.isSmartWatchEnabled() && smartWatchBound) {
					smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_GRID, text);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (coordinateSystem == CoordinateFormat.WGS84DMS) {
			try {
				String[] parts = DmsConverter.toDms(currentLocation.getLatitude(), currentLocation.getLongitude());
				String text = parts[0] + "\n" + parts[1];
				coordinateView.setText(text);
				if (settings.isSandboxEnabled() && sandboxBound) {
					sandboxPlugin.setCoordinates(text);
				}
				if (settings.isSmartWatchEnabled() && smartWatchBound) {
					smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_GRID, text);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (coordinateSystem == CoordinateFormat.UTM) {
			try {
				UTM utm = UTM.latLongToUtm(LatLong.valueOf(currentLatitude.doubleValue(), currentLongitude.doubleValue(),
						NonSI.DEGREE_ANGLE), ReferenceEllipsoid.WGS84);
				// "#0" rounds metres to whole numbers with no grouping separators.
				DecimalFormat format = new DecimalFormat("#0");
				// Zone and band are combined as a two-digit zone plus the band letter: zone 5,
				// band T gives "05T".
				String[] parts = {String.format("%02d%c", utm.longitudeZone(), utm.latitudeZone())};
				Double easting = utm.eastingValue(SI.METER);
				Double northing = utm.northingValue(SI.METER);
				String text = parts[0] + "\n" + format.format(easting) + " " + format.format(northing);
				coordinateView.setText(text);
				if (settings.isSandboxEnabled() && sandboxBound) {
					sandboxPlugin.setCoordinates(text);
				}
				if (settings.isSmartWatchEnabled() && smartWatchBound) {
					smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_GRID, text);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Estimates arrival from the straight-line distance and the current speed. It runs only when
	 * the fling viewer is not on screen 0, and a speed of 0 leaves the old values shown.
	 */
	void updateEta() {
		if (flingScrollViewer.getCurrentScreen() != 0) {
			try {
				Location targetPoint = new Location("gps");
				targetPoint.setLatitude(targetLatitude);
				targetPoint.setLongitude(targetLongitude);
				// Standing still there is no time of arrival to show.
				if (currentLocation.getSpeed() == 0) {
					return;
				}
				// The seconds are truncated before multiplying: 1000 m at 3 m/s gives 333.33, then
				// 333 and 333000 ms, so minutes is 5 and seconds is 33.
				long millis = (long) (currentLocation.distanceTo(targetPoint) / currentLocation.getSpeed()) * 1000L;
				int seconds = (int) (millis / 1000L % 60L);
				int minutes = (int) (millis / 1000L / 60L);
				// The clock time is now plus the estimate, written as zero-padded HH:mm:ss from
				// the Time fields.
				Time time = new Time();
				time.set(millis + System.currentTimeMillis());
				String etaTime = String.format("%02d", Integer.valueOf(time.hour)) + ":"
						+ String.format("%02d", Integer.valueOf(time.minute)) + ":"
						+ String.format("%02d", Integer.valueOf(time.second));
				int shownSeconds = seconds != -1 ? seconds : 0;
				// Seconds are not padded, so 65 s shows as "1:5", while the clock text above is
				// padded.
				String etaMinutes = minutes + ":" + shownSeconds;
				etaMinutesView.setText(etaMinutes);
				etaView.setText(etaTime);
				if (settings.isSandboxEnabled() && sandboxBound) {
					sandboxPlugin.setEtaValue(etaTime);
					sandboxPlugin.setEtaMinutes(etaMinutes);
				}
				if (settings.isSmartWatchEnabled() && smartWatchBound) {
					smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_ETA_TIME, etaTime);
					smartWatchService.a(com.sonyericsson.extras.liveview.smartwatch.a_2.a_3.ACTION_SET_ETA_MINUTE, etaMinutes);
				}
			} catch (Exception ex) {
				Log.d("grid", ex.toString());
			}
		}
	}

	/**
	 * Auto-advance: when enabled and a next waypoint exists, it is selected once the current
	 * position is within the set radius of it. With waypointIndex -1 the first waypoint is the one
	 * checked.
	 */
	void checkNextWaypoint() {
		if (settings.isAutoAdvanceEnabled() && waypointIndex < waypointLocations.size() - 1 && waypointLocations.size() > 1) {
			int radius = settings.getAutoAdvanceDistance();
			// distanceTo is in metres. Example: at index 2 of 5 with a radius of 20, a next
			// waypoint 15 m away makes index 3 the target.
			if (currentLocation.distanceTo((Location) waypointLocations.get(waypointIndex + 1)) <= radius) {
				selectWaypoint(waypointIndex + 1);
			}
		}
	}

	void showMapModeDialog() {
		// MapModeDialogListener receives 0 for map view and 1 for aerial view.
		String[] modes = {"Map view", "Aerial view"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Map mode");
		builder.setItems(modes, new MapModeDialogListener(this));
		builder.show();
	}

	// Sandbox connection
	private ServiceConnection sandboxConnection;
	private ServiceConnection smartWatchConnection;
	GpsStatusListener satelliteListener;
	LocationListener locationListener;
	/**
	 * final and set in the constructor, so registration in startSensorsAndTimers and removal in
	 * every teardown path use the same instance.
	 */
	private final SensorEventListener compassListener;
	FlingAndScrollViewer flingScrollViewer;
	/**
	 * Runs the posted SensorTimerTask ticks; it is created in the constructor, before any
	 * lifecycle call uses it.
	 */
	Handler uiHandler;
	/**
	 * Receives marker taps from both maps' marker overlays.
	 */
	Handler overlayHandler;

	// ************************************************************************************************************************************************
	// Handlers
	// ************************************************************************************************************************************************
	View.OnClickListener mapModeClickListener;
	View.OnClickListener mapToggleClickListener;
	View.OnClickListener mapSwitchClickListener;
	View.OnClickListener waypointDialogClickListener;
	View.OnClickListener compassClickListener;
	View.OnClickListener lockClickListener;
	Handler gpsStatusHandler;
	Handler recordingListener;
	DisplayMetrics displayMetrics;
	private boolean updatesEnabled = true;

	/**
	 * Every listener, handler and service connection is built here, before onCreate. onCreate can
	 * then hand them to views, overlays and bindService without null checks.
	 */
	public ViewCoordinate() {
		this.sandboxBound = false;
		this.smartWatchBound = false;
		// The GPS status callback is created first; onCreate later assigns it to the
		// GpsStatusListener it builds.
		this.callback = new SatelliteCallbackImpl(this);
		this.locationListener = new LocationListenerImpl(this);
		this.compassListener = new CompassListener(this);
		this.uiHandler = new UiHandler(this);
		this.overlayHandler = new OverlayHandler(this);

		// Each click listener gets this activity and works through its package-private fields.
		this.mapModeClickListener = new MapModeClickListener(this);
		this.mapToggleClickListener = new MapToggleClickListener(this);
		this.mapSwitchClickListener = new MapSwitchClickListener(this);
		this.waypointDialogClickListener = new WaypointDialogClickListener(this);
		this.compassClickListener = new CompassClickListener(this);
		this.lockClickListener = new LockClickListener(this);
		this.gpsStatusHandler = new DialogHandler(this);
		this.recordingListener = new RecordingListener(this);
		this.sandboxConnection = new SandboxConnection(this);
		this.smartWatchConnection = new SmartWatchConnection(this);
	}
}
