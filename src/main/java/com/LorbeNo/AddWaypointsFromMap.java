/*
 * An Android activity where the user builds or edits a waypoint route, either by tapping on a
 * Google map and an OSM map held in a ViewSwitcher, or by typing coordinates in one of several
 * formats. Two parallel lists carry the route: `locations` holds android Location objects and
 * `points` holds E6 GeoPoints at the same indexes, and the marker and route overlays on both maps
 * mirror them. onCreate wires buttons, overlays and a shared tap handler, and for a nonzero id
 * loads the stored points in a background task. onResume starts location updates. The static
 * helpers take the activity as an argument so the separate listener classes can save, draw
 * markers, and convert text into points and back.
 */
package com.LorbeNo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.luck.GgridReference.Converters.CoordinateConverter;
import com.luck.GgridReference.Converters.DmsConverter;
import com.luck.GgridReference.Converters.UtmFormatter;
import com.luck.GgridReference.Converters.MgrsNad27Converter;
import com.luck.GgridReference.Listeners.GpsOsmModeClickListener;
import com.luck.GgridReference.MapOverlays.CompassLocationOverlay;
import com.luck.GgridReference.MapOverlays.RouteOverlay;
import com.luck.GgridReference.MapOverlays.MarkerOverlay;
import com.luck.GgridReference.Osm.OsmView;
import com.luck.GgridReference.Overlay.WaypointMarker;
import com.luck.GgridReference.Utils.ThemeHelper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.luck.GgridReference.AppPreferences;
import com.luck.GgridReference.CoordinateFormat;
import com.luck.GgridReference.DistanceFormatter;
import com.luck.GgridReference.MainMenuView;
import com.luck.GgridReference.WaypointData;
import com.luck.GgridReference.WaypointDatabase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;

import org.osmdroid.views.overlay.OverlayItem;
import org.jscience.geography.coordinates.LatLong;
import org.jscience.geography.coordinates.UTM;
import org.jscience.geography.coordinates.crs.ReferenceEllipsoid;

/**
 * A MapActivity whose isRouteDisplayed returns false. Its listener fields are built at
 * construction and each holds a reference to this activity.
 */
public class AddWaypointsFromMap extends MapActivity {

	Context context;
	MapView mapView;
	MapController mapController;
	AppPreferences settings;
	ImageButton addCoordBtn;
	ImageButton myLocationBtn;
	ImageButton mapModeBtn;
	ImageButton offlineMaps;
	Button cancelBtn;
	Button removeWaypointBtn;
	Button doneBtn;
	Button removeLastBtn;
	Button extraButton;
	EditText nameText;
	Spinner spinner;
	Double distance = 0.0;
	Dialog dialog;
	/**
	 * Raw list of Location objects kept index-aligned with points; formatDistance and the
	 * coordinate text read it, and LoadWaypointsTask reads it by the same index as points.
	 */
	ArrayList locations = new ArrayList();
	/**
	 * GeoPoints in microdegrees (degrees times 1E6), the list that is saved to the database and
	 * drawn as the route.
	 */
	ArrayList points = new ArrayList();
	Drawable markerDrawable;
	Drawable shapeDrawable;
	MarkerOverlay waypointMarkers;
	RouteOverlay routeLayer;
	EditText coordinatesText;
	TextView label;
	/**
	 * Set from the IsImport extra. While it is true, every pause shows an "Imported" toast and
	 * starts MainMenuView.
	 */
	boolean isImport = false;
	ViewSwitcher viewSwitcher;
	ImageButton mapSwitch;
	ImageButton gpsMapMode;
	OsmView mapOsm;
	com.luck.GgridReference.Osm.OsmPathOverlay routeLayerOsm;
	com.luck.GgridReference.Osm.OsmMarkerOverlay markerLayerOsm;
	com.luck.GgridReference.Osm.OsmMyLocationOverlay myLocLayerOsm;
	/**
	 * Becomes 1 together with showing the switcher's second child when the stored map mode is 1;
	 * otherwise it stays 0.
	 */
	int viewMode = 0;
	/**
	 * Item list handed to the OSM marker overlay's constructor.
	 */
	ArrayList locOsm = new ArrayList();
	CompassLocationOverlay myLocationLayer;
	LocationManager locationManager;
	/**
	 * The last known location converted to an E6 GeoPoint by centerOnMyLocation.
	 */
	GeoPoint myLocationPoint;
	String name = "";
	/**
	 * Bundle.getInt yields 0 when the extra is absent, and onCreate only loads stored points for a
	 * nonzero id.
	 */
	int id = -1;

	View.OnClickListener removeListener = new com.LorbeNo.RemoveListener(this);
	View.OnClickListener cancelListener = new CancelListener(this);
	View.OnClickListener doneListener = new DoneListener(this);
	View.OnClickListener removeLastListener = new RemoveLastListener(this);
	View.OnClickListener addCoordListener = new AddCoordListener(this);
	View.OnClickListener resetListener = new ResetListener(this);
	View.OnClickListener myLocationListener = new MyLocationListener(this);
	View.OnClickListener mapModeListener = new MapModeListener(this);
	View.OnClickListener offlineMapsListener = new OfflineMapSelectListener(this);
	AdapterView.OnItemSelectedListener spinnerListener = new SpinnerOnItemSelectedListener(this);
	LocationListener locationListener = new MyLocationUpdateListener(this);
	/**
	 * The same handler is given to the Google marker overlay and, through a static setter, to the
	 * OSM marker overlay, so taps on either map arrive at ClickPointHandler.
	 */
	Handler handler = new ClickPointHandler(this);
	View.OnClickListener mapSwitchListener = new MapSwitchListener(this);
	protected boolean isRouteDisplayed() {
		return false;
	}

	

	/**
	 * Stops location updates and the OSM location overlay. Both calls share one try block so that
	 * a failure there does not skip the import redirect below.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			locationManager.removeUpdates(locationListener);
			myLocLayerOsm.disableMyLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isImport) {
			Toast.makeText(context, "Imported", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(context, MainMenuView.class);
			context.startActivity(intent);
		}

	}

	/**
	 * A missing extras bundle finishes the activity at once, and none of the views, overlays or
	 * settings are set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this, this);
		setContentView(R.layout.add_waypoint_from_map);
		ThemeHelper.applyThemeAfterLayout(this, this);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			Toast.makeText(this, "Waypoint name missing", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			name = extras.getString("WaypointName");
			id = extras.getInt("WaypointId");
			if (extras.getBoolean("IsImport")) {
				isImport = true;
			}
			context = this;
			settings = new AppPreferences(this);

			mapView = (MapView) findViewById(R.id.mvWaypointsMap);
			mapView.setBuiltInZoomControls(true);
			mapController = mapView.getController();
			label = (TextView) findViewById(R.id.tvLabel);
			removeWaypointBtn = (Button) findViewById(R.id.btnRemove);
			doneBtn = (Button) findViewById(R.id.btnDone);
			cancelBtn = (Button) findViewById(R.id.btnCancel);
			removeLastBtn = (Button) findViewById(R.id.btnRemoveLast);
			addCoordBtn = (ImageButton) findViewById(R.id.btnAddCoord);
			myLocationBtn = (ImageButton) findViewById(R.id.btnAddCoordsMyLocation);
			mapModeBtn = (ImageButton) findViewById(R.id.btnAddCoordsMapMode);
			offlineMaps = (ImageButton) findViewById(R.id.btnDownloadOfflineMaps);
			removeWaypointBtn.setOnClickListener(removeListener);
			cancelBtn.setOnClickListener(cancelListener);
			doneBtn.setOnClickListener(doneListener);
			removeLastBtn.setOnClickListener(removeLastListener);
			addCoordBtn.setOnClickListener(addCoordListener);
			myLocationBtn.setOnClickListener(myLocationListener);
			mapModeBtn.setOnClickListener(mapModeListener);
			offlineMaps.setOnClickListener(offlineMapsListener);
			nameText = (EditText) findViewById(R.id.etWaypointsName);
			// One drawable serves both as the Google marker and as the OSM item marker.
			markerDrawable = getResources().getDrawable(R.drawable.blue_circle);
			shapeDrawable = getResources().getDrawable(R.drawable.blue_circle);
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			// for Osm
			mapOsm = (OsmView) findViewById(R.id.OsmMapView);

			viewSwitcher = (ViewSwitcher) findViewById(R.id.vsMapSwitch);
			mapSwitch = (ImageButton) findViewById(R.id.btnMapSwitch);
			mapSwitch.setOnClickListener(mapSwitchListener);
			
			// GPS mode for the OSM map
			gpsMapMode = (ImageButton) findViewById(R.id.btnGpsOsmMapMode);
			gpsMapMode.setOnClickListener(new GpsOsmModeClickListener(this, mapOsm));
			
			// main map view
			waypointMarkers = new MarkerOverlay(markerDrawable);
			waypointMarkers.setHandler(handler);
			routeLayer = new RouteOverlay(context);

			mapView.getOverlays().add(waypointMarkers);
			mapView.getOverlays().add(routeLayer);

			// The Google location layer keeps its compass but not its own location tracking. Its
			// position comes from updateLocation in centerOnMyLocation. The OSM layer tracks
			// location itself.
			myLocationLayer = new CompassLocationOverlay(context, mapView);
			myLocationLayer.enableCompass();
			myLocationLayer.disableMyLocation();
			myLocLayerOsm = new com.luck.GgridReference.Osm.OsmMyLocationOverlay(context, mapOsm);
			myLocLayerOsm.enableCompass();
			myLocLayerOsm.enableMyLocation();
			mapView.getOverlays().add(myLocationLayer);
			mapOsm.getOverlays().add(myLocLayerOsm);

			com.luck.GgridReference.Osm.OsmResourceProvider osmMarkerSource = new com.luck.GgridReference.Osm.OsmResourceProvider(context);
			markerLayerOsm = new com.luck.GgridReference.Osm.OsmMarkerOverlay(context, locOsm, markerDrawable, null,
					osmMarkerSource);
			// The handler is set by a static call on the class rather than on markerLayerOsm.
			com.luck.GgridReference.Osm.OsmMarkerOverlay.setUiHandler(handler);
			routeLayerOsm = new com.luck.GgridReference.Osm.OsmPathOverlay(osmMarkerSource);

			mapOsm.getOverlays().add(markerLayerOsm);
			mapOsm.getOverlays().add(routeLayerOsm);
			// An id of 0, which is also what getInt returns without the extra, means a new
			// waypoint with nothing to load.
			if (id != 0) {
				new LoadWaypointsTask().execute(id);
			}
		}

	}

	/**
	 * Refreshes the label, shows the passed name and, when the stored map mode is 1, switches to
	 * the second map view before the screen appears.
	 */
	@Override
	public void onStart() {
		super.onStart();
		updateLabel();
		if (name != "") {
			nameText.setText(name);
		}

		if (settings.getMapMode() == 1) {
			viewSwitcher.setDisplayedChild(1);
			viewMode = 1;
		}
	}

	/**
	 * Turns the OSM location overlay back on after onPause disabled it, then restarts the location
	 * updates.
	 */
	@Override
	public void onResume() {
		super.onResume();
		myLocLayerOsm.enableMyLocation();
		centerOnMyLocation();
	}

	/**
	 * Starts location updates and passes the last known location to the my location layer
	 */
	final void centerOnMyLocation() {
		try {

			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			String provider = "";
			List<String> providers = locationManager.getProviders(true);
			// With no enabled provider, get(0) throws IndexOutOfBoundsException, which lands in
			// the catch and shows the "No location provider" alert.
			provider = providers.get(0);
			// GPS overrides the first listed provider whenever it is enabled.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			}

			// A minimum distance of 0 means updates are limited only by the interval from the
			// settings.
			locationManager.requestLocationUpdates(provider, settings.getUpdateInterval(), 0, locationListener);
			Location location = locationManager.getLastKnownLocation(provider);

			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			List<String> enabledProviders = locationManager.getProviders(true);
			Location bestLocation = null;
			// Takes the last known fix from the first enabled provider, in getProviders order,
			// that has one.
			for (String theProvider : enabledProviders) {
				if (!locationManager.isProviderEnabled(theProvider)) {
					continue;
				}
				bestLocation = locationManager.getLastKnownLocation(theProvider);
				if (null != bestLocation) {
					break;
				}
			}
			if (bestLocation != null) {
				// Degrees are scaled to microdegrees and truncated, so a latitude of 51.5 becomes
				// 51500000.
				myLocationPoint = new GeoPoint((int) (bestLocation.getLatitude() * 1E6), (int) (bestLocation
						.getLongitude() * 1E6));

				myLocationLayer.updateLocation(bestLocation);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("grid", e.toString());
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("Location provider");
			ad.setMessage("No location provider detected.\nEnable GPS or Wireless network location service and try again.");
			ad.setNegativeButton("OK", null);
			ad.show();

		}
	}

	/**
	 * Mirrors a Google GeoPoint onto the OSM map with the same E6 values, as both a marker item
	 * and a route vertex. It does not touch locations or points; addWaypoint does that.
	 * postInvalidate schedules the redraw.
	 */
	private void addOsmPoint(GeoPoint point) {
		org.osmdroid.util.GeoPoint p = new org.osmdroid.util.GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
		OverlayItem item = new OverlayItem("", "", p);

		item.setMarker(markerDrawable);
		markerLayerOsm.addItem(item);
		routeLayerOsm.addPoint(p);
		updateLabel();
		mapOsm.postInvalidate();

	}

	
	/**
	 * Loads the stored points off the UI thread. doInBackground fills the activity's lists and
	 * returns the first point, and onPostExecute builds both maps' markers and routes from those
	 * lists.
	 */
	private final class LoadWaypointsTask extends AsyncTask {

		private ProgressDialog dialog;

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(AddWaypointsFromMap.this);
			dialog.setCancelable(false);
			dialog.setMessage("-");
			dialog.setTitle("Please wait");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.show();

		}

		@Override
		protected final void onPostExecute(Object result) {
			GeoPoint firstPoint = (GeoPoint) result;
			if (firstPoint == null) {
				dialog.dismiss();
				return;
			}
			mapController.setCenter(firstPoint);
			mapController.setZoom(20);

			ArrayList<WaypointMarker> markers = new ArrayList<WaypointMarker>();
			ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
			int ix = 0;
			Location prevL = null;
			// The first point always gets a marker because its distance to itself is 0. With 600
			// points 20 m apart, the distances from the last kept point run 20, 40, 60, so roughly
			// every third point gets a marker. Below 500 points every point is marked.
			for (GeoPoint point : (ArrayList<GeoPoint>) points) {
				if (prevL == null) {
					prevL = (Location) locations.get(ix);
				}

				Location l = (Location) locations.get(ix);

				float dist = prevL.distanceTo(l);

				// from 500 points on, only markers at least 50 m apart are shown
				if (dist >= 50 || dist == 0 || points.size() < 500) {
					markers.add(new WaypointMarker(point, "", ""));
					OverlayItem item = new OverlayItem("", "",
							new org.osmdroid.util.GeoPoint(point.getLatitudeE6(), point.getLongitudeE6()));
					items.add(item);
					prevL = l;
				}
				// ix walks locations in step with points, which depends on the two lists having
				// the same order and length.
				ix++;
			}

			// The route layers receive every point. Only the markers are thinned.
			waypointMarkers.setMarkers(markers);
			routeLayer.setPoints(points);
			markerLayerOsm.setItems(items);
			routeLayerOsm.setPoints(points);

			org.osmdroid.util.GeoPoint pt = new org.osmdroid.util.GeoPoint(firstPoint.getLatitudeE6(), firstPoint.getLongitudeE6());
			mapOsm.getController().setZoom(12);
			mapOsm.getController().setCenter(pt);

			dialog.dismiss();

			if (points.size() >= 500) {
				Toast
						.makeText(
								AddWaypointsFromMap.this,
								"Not all waypoint being displayed\nTo improve performance only waypoint from every 50 meters being displayed.",
								Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected final void onProgressUpdate(Object... values) {
			Integer[] progress = (Integer[]) values;
			if (progress[1] != null && progress[0] != null)
				dialog.setMessage("loading " + progress[0] + " of " + progress[1]);
		}

		@Override
		protected final Object doInBackground(Object... args) {
			GeoPoint firstPoint = null;
			// The points go into the activity's own lists, AddWaypointsFromMap.this.locations and
			// points.
			WaypointDatabase database = new WaypointDatabase(context);
			ArrayList records = database.getWaypoints(id, WaypointDatabase.Mode.DEFAULT,
					false);
			int i = 0;
			for (WaypointData record : (ArrayList<WaypointData>) records) {
				for (GeoPoint point : record.getPoints()) {
					if (firstPoint == null)
						firstPoint = point;

					Location l = new Location("");
					l.setLatitude(point.getLatitudeE6() / 1E6);
					l.setLongitude(point.getLongitudeE6() / 1E6);
					AddWaypointsFromMap.this.locations.add(l);
					AddWaypointsFromMap.this.points.add(point);
					i++;
					publishProgress(new Integer[] { i, record.getPoints().size() });
				}
			}
			return firstPoint;
		}
	}

	/**
	 * Shows the point count and the summed path length, or a prompt to double tap when there are
	 * no points.
	 */
	final void updateLabel() {

		if (points.size() > 0) {
			label.setText(points.size() + " waypoint(s) / " + formatDistance());
		} else {
			label.setText("Double tap on the map to add a waypoint");
		}

	}

	/**
	 * Overwrites the record with this id using the trimmed name from the text field and the
	 * current points list.
	 */
	static void saveExistingWaypoint(AddWaypointsFromMap map) {
		WaypointData record = new WaypointData();
		record.id = map.id;
		record.setPoints(map.points);
		record.name = map.nameText.getText().toString().trim();
		new WaypointDatabase(map.context).updateWaypoint(record);
	}

	/**
	 * Static entry point so other classes can reach the private addMapMarker.
	 */
	static void addMarker(AddWaypointsFromMap map, GeoPoint point) {
		map.addMapMarker(point);
	}

	/**
	 * Draws one point on the Google map, both as a marker and as a route vertex. Like addOsmPoint,
	 * it leaves the lists to addWaypoint.
	 */
	private void addMapMarker(GeoPoint point) {
		WaypointMarker marker = new WaypointMarker(point, "", "");
		marker.setMarker(markerDrawable);
		waypointMarkers.addMarker(marker);
		routeLayer.addPoint(point);

		updateLabel();
		mapView.postInvalidate();

	}

	/**
	 * Sums the distances between consecutive locations. Reading get(index + 1) on the last element
	 * throws, and the catch returns the total. With A, B and C the total is AB + BC. An empty list
	 * formats 0.0.
	 */
	private String formatDistance() {
		Double distance = 0.0;
		DecimalFormat decimal = new DecimalFormat("#0.00");
		int index = 0;
		for (Object location : locations) {
			try {
				Location next = (Location) locations.get(index + 1);
				distance = distance + ((Location) location).distanceTo(next);
				index++;
			} catch (Exception e) {
				// the last location has no successor
				return new DistanceFormatter(distance, context).format();

			}
		}
		// Reached only for an empty list, because a non-empty list always returns from the catch
		// on its last element.
		return new DistanceFormatter(distance, context).format();

	}

	/**
	 * Inserts a new record with no id set, using the trimmed name and the current points.
	 */
	static void saveNewWaypoint(AddWaypointsFromMap map) {
		WaypointData record = new WaypointData();
		record.name = map.nameText.getText().toString().trim();
		record.setPoints(map.points);
		new WaypointDatabase(map.context).insertWaypoint(record);
	}

	/**
	 * Static entry point so other classes can reach the private addOsmPoint.
	 */
	static void addOsmMarker(AddWaypointsFromMap map, GeoPoint point) {
		map.addOsmPoint(point);
	}

	/**
	 * Appends the same point to both lists, converted to degrees for the Location, so their
	 * indexes stay aligned. Nothing is drawn here.
	 */
	final void addWaypoint(GeoPoint point) {
		Location l = new Location("");
		l.setLatitude(point.getLatitudeE6() / 1E6);
		l.setLongitude(point.getLongitudeE6() / 1E6);
		this.locations.add(l);
		points.add(point);

	}

	/**
	 * Returns false on the first bad line or on any exception. For MGRUTM, a line is valid if
	 * parseMgrs does not throw. UTM, DMS, grid reference and USNG lines are not checked here and
	 * pass; their parse errors surface in applyCoordinates' catch.
	 */
	static boolean validateCoordinates(String[] coordinates, CoordinateFormat type){

		try{
		for (String coordinate : coordinates) {
			String coordTrimmed = coordinate.trim();
			if (type == CoordinateFormat.MGRUTM) {
				parseMgrs(coordTrimmed);		
			}
			else if (type == CoordinateFormat.MGRS_NAD27) {
				if (!MgrsNad27Converter.isValidMgrs(coordTrimmed)) {
					return false;
				}
			}
			else if (type == CoordinateFormat.WGS84) {
				// A line without a comma throws ArrayIndexOutOfBoundsException, which the outer
				// catch turns into false.
				String lat = coordTrimmed.split(",")[0];
				String lon = coordTrimmed.split(",")[1];
			
					// Latitude accepts up to two integer digits from -89 to 89 with any decimals,
					// or 90 followed only by zeros: "51.5" matches, "90.1" does not. Longitude
					// allows 0 to 179 in the same way, or exactly 180.
					if (! (Pattern.matches("(-?[0-8]?[0-9](\\.\\d*)?)|-?90(\\.[0]*)?", lat))
							||(! (Pattern.matches("(-?(1[0-7][0-9]|[1-9]?[0-9])?(\\.\\d*)?)|-?180(\\.[0]*)?", lon)))) {
						return false;
					}
			}
		}
		}catch(Exception ex){
			return false;
		}
		return true;
	}

	
	// expects "<zone><band> <easting> <northing>"
	public static UTM parseUtm(String coord) {
		String[] parts = coord.split(" ");
		String zone = parts[0].substring(0, 2);
		char latZone = parts[0].substring(2).charAt(0);
		int easting = Integer.valueOf(parts[1]);
		int northing = Integer.valueOf(parts[2]);
		return UTM.valueOf(Integer.valueOf(zone), latZone, easting, northing, SI.METER);

	}
	
	/**
	 * Rewrites the coordinates field with one line per location in the format chosen in the
	 * settings. An empty list returns early and leaves the field as it was. Any conversion error
	 * shows a toast instead.
	 */
	final void updateCoordinatesText() {
		try {
			CoordinateFormat geoType = settings.getCoordinateSystem();
			String text = "";
			if (geoType == CoordinateFormat.WGS84) {
				if (locations.size() == 0) {
					return;
				}
				for (Object item : locations) {
					Location location = (Location) item;
					text += location.getLatitude() + "," + location.getLongitude() + "\n";
				}
			}
			else if (geoType == CoordinateFormat.MGRUTM || geoType == CoordinateFormat.USNG_WGS84) {
				// USNG shares the MGRS formatter, and applyCoordinates reads both back through
				// parseMgrs.
				if (locations.size() == 0) {
					return;
				}
				for (Object item : locations) {
					Location location = (Location) item;
					UtmFormatter mgrsFormatter = new UtmFormatter();
					text += mgrsFormatter.format(location.getLatitude(), location.getLongitude()) + "\n";
				}
			}
			else if (geoType == CoordinateFormat.MGRS_NAD27) {
				if (locations.size() == 0) {
					return;
				}
				for (Object item : locations) {
					Location location = (Location) item;
					text += MgrsNad27Converter.toMgrs(location.getLatitude(), location.getLongitude()) + "\n";
				}
			}
			else if (geoType == CoordinateFormat.WGS84DMS) {
				if (locations.size() == 0) {
					return;
				}
				for (Object item : locations) {
					Location location = (Location) item;

					// Writes "deg min sec.ss" for latitude, a comma, then longitude, which is the
					// layout applyCoordinates splits on for DMS.
					DmsConverter latDms = new DmsConverter(location.getLatitude());
					DecimalFormat decimal = new DecimalFormat("#0.00");
					String lat = latDms.getDegrees() + " " + latDms.getMinutes() + " " + decimal.format(latDms.getSeconds());
					DmsConverter lonDms = new DmsConverter(location.getLongitude());
					DecimalFormat decimal2 = new DecimalFormat("#0.00");

					String lon = lonDms.getDegrees() + " " + lonDms.getMinutes() + " " + decimal2.format(lonDms.getSeconds());
					text += lat + "," + lon + "\n";
				}
			}
			else if (geoType == CoordinateFormat.UTM) {
				if (locations.size() == 0) {
					return;
				}
				for (Object item : locations) {
					Location location = (Location) item;

					UTM utm = UTM.latLongToUtm(LatLong.valueOf(location.getLatitude(), location.getLongitude(),
							NonSI.DEGREE_ANGLE), ReferenceEllipsoid.WGS84); String[] parts = String.format("%02d%c %s %s", utm.longitudeZone(), utm.latitudeZone(), utm.eastingValue(SI.METER), utm.northingValue(SI.METER)).split(" ");
					String zone = parts[0];
					String easting = parts[1];
					String northing = parts[2];

					
					text += zone + " "+Double.valueOf(easting).intValue()+ " "+Double.valueOf(northing).intValue() + "\n";
				}

			}
			else if (geoType == CoordinateFormat.GridReference) {
				if (locations.size() == 0) {
					return;
				}
				CoordinateConverter converter = new CoordinateConverter();
				for (Object item : locations) {
					Location location = (Location) item;

					// One converter is reused, and its gridReference is read after each convert
					// call.
					converter.convert(location.getLatitude(), location.getLongitude(), 19);
					text += converter.gridReference + "\n";
				}
			}
			coordinatesText.setText(text);
		} catch (Exception ex) {
			Toast.makeText(context, "Unexpected error\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fills the field with plain lat,lon lines and then reformats them in the chosen system. If
	 * that formatting throws, the plain lines remain. An empty list leaves the field untouched.
	 */
	static void showCoordinates(AddWaypointsFromMap map) {
		if (map.locations.size() != 0) {
			String text = "";
			for (Location location : (ArrayList<Location>) map.locations) {
				text += location.getLatitude() + "," + location.getLongitude() + "\n";
			}
			map.coordinatesText.setText(text);
			map.updateCoordinatesText();
			return;
		}
	}

	// replaces all waypoints with the coordinates typed into the coordinates field
	static void applyCoordinates(AddWaypointsFromMap map) {
		// Shallow copies taken before anything is cleared, so the catch can put the old lists
		// back.
		ArrayList locations = new ArrayList(map.locations);
		ArrayList points = new ArrayList(map.points);
		try {
			CoordinateFormat type = map.settings.getCoordinateSystem();
			// String.split drops trailing empty strings, so the final newline written by
			// updateCoordinatesText does not add a blank line.
			String[] lines = map.coordinatesText.getText().toString().split("\n");
			if (!validateCoordinates(lines, type)) {
				AlertDialog.Builder ad = new AlertDialog.Builder(map.context);
				ad.setTitle("Incorrect Coordinate");
				ad.setMessage("Incorrect coordinates were entered.\nPlease try again.");
				ad.setCancelable(false);
				ad.setPositiveButton("ok", null);
				ad.show();
				return;
			}
			// Every map and list is cleared only once the lines passed validation, so a rejected
			// entry leaves both maps as they were. A line that fails to parse restores them below.
			map.routeLayer.getPoints().clear();
			map.waypointMarkers.clearMarkers();
			map.markerLayerOsm.getItems().clear();
			map.routeLayerOsm.clearPoints();
			map.locations.clear();
			map.points.clear();
			// "51.5,-0.12" becomes GeoPoint(51500000, -120000). Each point goes into the lists and
			// onto both maps, and the return skips the other branches.
			if (type == CoordinateFormat.WGS84) {
				for (String line : lines) {
					String[] parts = line.trim().split(",");
					Double lat = Double.valueOf(parts[0]) * 1E6;
					Double lon = Double.valueOf(parts[1]) * 1E6;
					GeoPoint point = new GeoPoint(lat.intValue(), lon.intValue());
					map.addWaypoint(point);
					map.addMapMarker(point);
					map.addOsmPoint(point);
				}
				return;
			}
			// Handles DMS, UTM and grid reference. A format that matches none of these leaves both
			// maps cleared and empty.
			if (type != CoordinateFormat.MGRUTM && type != CoordinateFormat.USNG_WGS84
					&& type != CoordinateFormat.MGRS_NAD27) {
				if (type == CoordinateFormat.WGS84DMS) {
					for (String line : lines) {
						String[] parts = line.trim().split(",");
						String[] latParts = parts[0].split(" ");
						DmsConverter latDms = new DmsConverter(Double.parseDouble(latParts[0]),
								Double.parseDouble(latParts[1]), Double.parseDouble(latParts[2]));
						String[] lonParts = parts[1].split(" ");
						DmsConverter lonDms = new DmsConverter(Double.parseDouble(lonParts[0]),
								Double.parseDouble(lonParts[1]), Double.parseDouble(lonParts[2]));
						Double lat = latDms.toDecimal() * 1E6;
						Double lon = lonDms.toDecimal() * 1E6;
						GeoPoint point = new GeoPoint(lat.intValue(), lon.intValue());
						map.addWaypoint(point);
						map.addMapMarker(point);
						map.addOsmPoint(point);
					}
				} else if (type == CoordinateFormat.UTM) {
					for (String line : lines) {
						LatLong latLong = UTM.utmToLatLong(parseUtm(line.trim()), ReferenceEllipsoid.WGS84);
						Double lat = latLong.getCoordinates()[0] * 1E6;
						Double lon = latLong.getCoordinates()[1] * 1E6;
						GeoPoint point = new GeoPoint(lat.intValue(), lon.intValue());
						map.addWaypoint(point);
						map.addMapMarker(point);
						map.addOsmPoint(point);
					}
				} else if (type == CoordinateFormat.GridReference) {
					CoordinateConverter converter = new CoordinateConverter();
					for (String line : lines) {
						CoordinateConverter.LatLon latLon = converter.toLatLon(line.trim());
						Double lat = latLon.latitude * 1E6;
						Double lon = latLon.longitude * 1E6;
						GeoPoint point = new GeoPoint(lat.intValue(), lon.intValue());
						map.addWaypoint(point);
						map.addMapMarker(point);
						map.addOsmPoint(point);
					}
				}
			} else {
				// MGRS and USNG lines go through parseMgrs; NAD27 lines use their own converter.
				for (String line : lines) {
					String trimmed = line.trim();
					GeoPoint point;
					if (type != CoordinateFormat.MGRS_NAD27) {
						Point latLong = parseMgrs(trimmed).toPoint();
						Double lat = latLong.getLatitude() * 1E6;
						Double lon = latLong.getLongitude() * 1E6;
						point = new GeoPoint(lat.intValue(), lon.intValue());
					} else {
						Point parsed = MgrsNad27Converter.toLatLon(trimmed);
						Double lat = parsed.getLatitude() * 1E6;
						Double lon = parsed.getLongitude() * 1E6;
						point = new GeoPoint(lat.intValue(), lon.intValue());
					}
					map.addWaypoint(point);
					map.addMapMarker(point);
					map.addOsmPoint(point);
				}
			}
		} catch (Exception ex) {
			// Restores the lists saved before clearing and passes the activity to
			// RemoveLastListener.redraw, then reports the bad input.
			map.locations = locations;
			map.points = points;
			RemoveLastListener.redraw(map);
			map.dialog.show();
			AlertDialog.Builder ad = new AlertDialog.Builder(map.context);
			ad.setTitle("Incorrect Coordinate");
			ad.setMessage("Incorrect coordinates were entered.\nPlease try again.");
			ad.setCancelable(false);
			ad.setPositiveButton("ok", null);
			ad.show();
		}
	}

	/**
	 * Offers two choices, and MapModeDialogListener handles the chosen index.
	 */
	static void showMapModeDialog(AddWaypointsFromMap map) {
		String[] modes = {"Map view", "Aerial view"};
		AlertDialog.Builder ad = new AlertDialog.Builder(map);
		ad.setTitle("Map mode");
		ad.setNegativeButton("Cancel", null);
		ad.setItems(modes, new MapModeDialogListener(map));
		ad.show();
	}

	// pads the digits after zone, band and square letters to five-digit easting and northing
	public static MGRS parseMgrs(String mgrs) {
		int zone;
		char band;
		String squareLetters;
		double easting, northing;
		String digits = mgrs.substring(5);
		int digitCount = digits.length();
		zone = Integer.valueOf(mgrs.substring(0, 2));
		band = mgrs.substring(2, 3).charAt(0);
		squareLetters = mgrs.substring(3, 5);
		String eastingDigits = digits.substring(0, digitCount / 2);
		String northingDigits = digits.substring(digitCount / 2);
		switch (eastingDigits.length()) {
			case 1:
				eastingDigits = eastingDigits + "0000";
				northingDigits = northingDigits + "0000";
				break;
			case 2:
				eastingDigits = eastingDigits + "000";
				northingDigits = northingDigits + "000";
				break;
			case 3:
				eastingDigits = eastingDigits + "00";
				northingDigits = northingDigits + "00";
				break;
			case 4:
				eastingDigits = eastingDigits + "0";
				northingDigits = northingDigits + "0";
				break;
			default:
				break;

		}
		easting = Double.valueOf(eastingDigits);
		northing = Double.valueOf(northingDigits);

		return MGRS.create(zone, band, squareLetters.charAt(0), squareLetters.charAt(1), (long) easting, (long) northing);

	}
}
