/*
 * Shows a point on one of two maps, a Google MapView and an osmdroid OsmView held in a
 * ViewSwitcher, and writes that point out in many coordinate systems. onCreate wires the views,
 * overlays and listeners, and centres on the last known fix. It then acts on the "get" intent
 * extra: it draws a you/target pair, marks one point, or plots stored waypoints. Points reach
 * updateCoordinateText from the Go-to dialog through gotoCoordinates, from location moves and from
 * the marker handlers. That method fills coordMessage and caches each format string in fields.
 * Listener and handler objects are built with this activity and share its package-visible state.
 */
package com.LorbeNo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.luck.GgridReference.Osm.OsmView;
import com.luck.GgridReference.Osm.OsmMyLocationOverlay;
import com.luck.GgridReference.Osm.OsmCenterTracker;
import com.luck.GgridReference.Osm.OsmMovableMarkerOverlay;
import com.luck.GgridReference.Osm.OsmResourceProvider;
import com.luck.GgridReference.Overlay.MovableMarkerOverlay;
import com.luck.GgridReference.Overlay.WaypointMarker;
import com.luck.GgridReference.MapOverlays.CompassLocationOverlay;
import com.luck.GgridReference.MapOverlays.RouteOverlay;
import com.luck.GgridReference.MapOverlays.MarkerOverlay;
import com.luck.GgridReference.MapOverlays.GoogleCenterTracker;
import com.luck.GgridReference.Converters.CoordinateConverter;
import com.luck.GgridReference.Converters.UtmFormatter;
import com.luck.GgridReference.Converters.MaidenheadLocator;
import com.luck.GgridReference.Converters.SwissGrid;
import com.luck.GgridReference.Converters.DmsConverter;
import com.luck.GgridReference.Converters.MgrsNad27Converter;
import com.luck.GgridReference.Listeners.GpsOsmModeClickListener;
import com.luck.GgridReference.Utils.ThemeHelper;
import com.luck.GgridReference.Utils.BoundsHelper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.luck.GgridReference.AppPreferences;
import com.luck.GgridReference.CoordinateFormat;
import com.luck.GgridReference.LicenseCheckActivity;
import com.luck.GgridReference.Tetrad;
import com.luck.GgridReference.WaypointData;
import com.luck.GgridReference.WaypointDatabase;
import com.luck.GgridReference.MapTouchListener;
import com.luck.GgridReference.OverlayTouchListener;
import com.luck.GgridReference.AddCoordHelpListener;
import com.luck.GgridReference.DatumSelectedListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.jscience.geography.coordinates.LatLong;
import org.jscience.geography.coordinates.UTM;
import org.jscience.geography.coordinates.crs.ReferenceEllipsoid;

/**
 * Most fields are left package-visible, and each listener and handler object below is constructed
 * with this activity.
 */
public class ViewGetCoordinateFromMap extends LicenseCheckActivity
{
	Button actionButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The theme is applied on both sides of setContentView, so the second call runs after the
		// layout has been inflated.
		ThemeHelper.applyTheme(this, this);
		setContentView(R.layout.view_get_coordinate_from_map);
		ThemeHelper.applyThemeAfterLayout(this, this);

		// context is kept for the dialogs and overlays created later, which take it in place of
		// this.
		context = this;
		settings = new AppPreferences(this);

		mapView = (MapView) findViewById(R.id.mapview);
		markerDrawable = getResources().getDrawable(R.drawable.ic_marker_pointer);
		// A Drawable loaded from resources starts with empty bounds, so setting them here lets the
		// overlays draw it at a real size.
		markerDrawable.setBounds(BoundsHelper.boundsOf(markerDrawable));

		blueCircleDrawable = getResources().getDrawable(R.drawable.blue_circle);
		// This overlay is replaced by a fresh one in ShowWaypoints mode, and it is only added to
		// the map by updateOverlays once it holds a marker.
		markerOverlay = new MarkerOverlay(blueCircleDrawable);

		movableOverlay = new MovableMarkerOverlay(mapView,
				(ImageView) findViewById(R.id.mapViewMovableOverlay),
				markerDrawable
		);
		// Moves of the draggable marker are reported through overlayHandler, the same handler that
		// both centre trackers use.
		movableOverlay.setHandler(overlayHandler);
		mapView.getOverlays().add(movableOverlay);

		coordMessage = (TextView) findViewById(R.id.coordMessage);
		zoomLayout = (LinearLayout) findViewById(R.id.zoomview);
		mapView.setBuiltInZoomControls(true);
		coordMessage.setBackgroundColor(Color.argb(200, 70, 70, 70));

		mapController = mapView.getController();
		mapView.setClickable(true);
		// Turning off auto-dismiss and forcing the controller visible keeps the zoom buttons on
		// screen instead of letting them fade out.
		mapView.getZoomButtonsController().setAutoDismissed(false);
		mapView.getZoomButtonsController().setVisible(true);

		// The same LocationManager serves onResume, refreshLocation and moveToLastKnownLocation.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Field initialisers such as contextMenuListener run when the object is constructed,
		// before onCreate, so the listener is already non-null here.
		coordMessage.setOnCreateContextMenuListener(contextMenuListener);

		osmView = (OsmView) findViewById(R.id.OsmMapView);
		osmMapController = osmView.getController();
		mapSwitcher = (ViewSwitcher) findViewById(R.id.vsMapSwitch);
		mapSwitchButton = (ImageButton) findViewById(R.id.btnMapSwitch);
		mapSwitchButton.setOnClickListener(mapSwitchListener);

		gpsModeButton = (ImageButton) findViewById(R.id.btnGpsOsmMapMode);
		gpsModeButton.setOnClickListener(new GpsOsmModeClickListener(this, osmView));
		myLocationButton = (ImageButton) findViewById(R.id.btnMyLocation);
		myLocationButton.setOnClickListener(myLocationListener);
		mapModeButton = (ImageButton) findViewById(R.id.btnMapMode);
		mapModeButton.setOnClickListener(mapModeListener);
		centerMarkerButton = (ImageButton) findViewById(R.id.btnCenterMarker);
		centerMarkerButton.setOnClickListener(centerMarkerListener);

		// routeOverlay gets its points from showWaypoints and joins the map only through
		// updateOverlays.
		routeOverlay = new RouteOverlay(context);
		osmMyLocation = new OsmMyLocationOverlay(context, osmView);
		osmMyLocation.enableCompass();
		// The compass is on but the overlay's own location tracking is off; positions are pushed
		// in with updateLocation by refreshLocation instead.
		osmMyLocation.disableMyLocation();

		myLocationOverlay = new CompassLocationOverlay(context, mapView);
		myLocationOverlay.enableCompass();
		myLocationOverlay.disableMyLocation();
		// myLocationOverlay is added before markerOverlay and routeOverlay, which updateOverlays
		// appends later, so those draw above it.
		mapView.getOverlays().add(myLocationOverlay);

		osmView.getOverlays().add(osmMyLocation);

		// Initialize the map centre provider
		osmCenterProvider = new OsmCenterTracker(this, overlayHandler);
		mapCenterProvider = new GoogleCenterTracker(overlayHandler);

		OsmResourceProvider markerSource = new OsmResourceProvider(context);
		ArrayList<Object> storedPathWaypoints = new ArrayList<Object>();

		// The scale factor is 1, so the copy keeps the intrinsic width and height; the cast needs
		// ic_marker_pointer to be a bitmap resource, or it throws ClassCastException.
		osmMovableOverlay = new OsmMovableMarkerOverlay(osmView, markerSource,
				(ImageView) findViewById(R.id.mapViewOsmMovableOverlay), // ImageView for overlay
				new BitmapDrawable(Bitmap.createScaledBitmap(((BitmapDrawable) markerDrawable).getBitmap(),
						Double.valueOf(markerDrawable.getIntrinsicWidth() * (1)).intValue(),
						Double.valueOf(markerDrawable.getIntrinsicHeight() * (1)).intValue(),
						false))
		);
		osmMovableOverlay.setHandler(overlayHandler);
		osmView.getOverlays().add(osmMovableOverlay);

		// Redraw the map with the osmMyLocationOverlay
		mapView.postInvalidate();
		osmView.postInvalidate();

		// Centre on gps position
		try
		{
			Criteria criteria = new Criteria();
			// getBestProvider picks among enabled providers only, and an enabled GPS provider then
			// overrides its choice.
			criteria.setAccuracy(Criteria.ACCURACY_LOW);

			String locationProvider = locationManager.getBestProvider(criteria, true);
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				locationProvider = LocationManager.GPS_PROVIDER;
			}
			// Any exception here, such as having no usable provider, goes to the catch below, and
			// the map keeps its default centre.
			Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
			if(lastKnownLocation != null)
			{
				int lat = (int) lastKnownLocation.getLatitude();
				int lon = (int) lastKnownLocation.getLongitude();
				GeoPoint gp = new GeoPoint(lat, lon);
				WaypointMarker marker = new WaypointMarker(gp, "", "");
				marker.setMarker(markerDrawable);

				// GeoPoint takes microdegrees, so 51.5074 becomes 51507400 after the cast
				// truncates toward zero.
				lat = (int)(lastKnownLocation.getLatitude()*1E6);
				lon = (int)(lastKnownLocation.getLongitude()*1E6);
				mapController.setZoom(10);
				mapController.setCenter(new GeoPoint(lat, lon));
			}
		}
		catch(Exception ex)
		{
			GeoPoint gp = new GeoPoint(0, 0);
			WaypointMarker marker = new WaypointMarker(gp, "", "");
			marker.setMarker(markerDrawable);
		}

		// The "get" extra is tested by substring in the order target, locate, ShowWaypoints, so a
		// value containing both "target" and "locate" takes the first branch.
		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			String startMode = extras.getString("get");
			if (startMode.contains("target"))
			{

				Double youLat = 0.0;
				Double youLon = 0.0;
				Double targetLat = 0.0;
				Double targetLon = 0.0;
				// Bundle.getDouble yields 0.0 for a missing key, so an absent extra places that
				// point at 0,0.
				youLat = extras.getDouble("currentLat");
				youLon = extras.getDouble("currentLon");
				targetLat = extras.getDouble("targetLat");
				targetLon = extras.getDouble("targetLon");

				CoordinateConverter.LatLon currentPoint = new CoordinateConverter.LatLon(youLat
						.doubleValue(), youLon
						.doubleValue(), 0);
				CoordinateConverter.LatLon target = new CoordinateConverter.LatLon(
						targetLat
								.doubleValue(), targetLon
						.doubleValue(), 0);

				// Degrees become microdegrees: 52.1234567 times 1000000 is 52123456.7, and
				// intValue truncates it to 52123456.
				Double youLatMap = (currentPoint.latitude * 1000000);
				Double youLonMap = (currentPoint.longitude * 1000000);
				youPoint = new GeoPoint(youLatMap.intValue(), youLonMap.intValue());
				WaypointMarker youMarker = new WaypointMarker(youPoint, "You", "Your location");
				youMarker.setMarker(markerDrawable);

				Double targetLatMap = (target.latitude * 1000000);
				Double targetLonMap = (target.longitude * 1000000);

				targetPoint = new GeoPoint(targetLatMap.intValue(), targetLonMap.intValue());
				WaypointMarker targetMarker = new WaypointMarker(targetPoint, "Target", "Target");
				targetMarker.setMarker(blueCircleDrawable);

				// A non-null targetOverlay makes updateOverlays remove and re-add it on each call.
				targetOverlay = new RouteOverlay(context);

				markerOverlay.addMarker(youMarker);
				markerOverlay.addMarker(targetMarker);

				updateOverlays();
			}
			else if (startMode.contains("locate"))
			{
				// In locate mode the extras are already integer microdegrees, so they go straight
				// into the GeoPoint.
				int lat = extras.getInt("lat");
				int lon = extras.getInt("lon");

				GeoPoint waypointPoint = new GeoPoint(lat, lon);
				mapController.setZoom(15);
				mapController.animateTo(waypointPoint);
				// Marking and updating the text together leave a pin and its coordinate readout
				// for the point the map moves to.
				markPoint(waypointPoint);
				updateCoordinateText(waypointPoint);
			}
			else if (startMode.contains("ShowWaypoints"))
			{
				waypointId = extras.getInt("WaypointId");

				// A fresh overlay is made so that it holds only the markers for this waypoint id.
				markerOverlay = new MarkerOverlay(blueCircleDrawable);
				showWaypoints(waypointId);
			}
		}
	}

	/**
	 * Loads the records for the given id and gives each of their points both a marker and a route
	 * vertex. The counter i restarts for every record, so the map ends up centred on the first
	 * point of the last record. With no records or no points, the centre stays at 0,0. The
	 * overlays are refreshed before the camera moves, and the zoom is 16.
	 */
	private void showWaypoints(int id)
	{
		WaypointDatabase db = new WaypointDatabase(context);
		ArrayList<WaypointData> records = db
				.getWaypoints(id, WaypointDatabase.Mode.DEFAULT, false);
		GeoPoint centre = new GeoPoint(0, 0);
		for (WaypointData rec : records)
		{
			int i = 0;
			for (GeoPoint pt : rec.getPoints())
			{
				if (i == 0)
				{
					centre = pt;
				}
				WaypointMarker marker = new WaypointMarker(pt, "", "");
				marker.setMarker(blueCircleDrawable);
				markerOverlay.addMarker(marker);
				routeOverlay.addPoint(pt);
				i++;
			}
		}

		updateOverlays();
		mapController.setZoom(16);
		mapController.animateTo(centre);
	}

	View.OnCreateContextMenuListener contextMenuListener = new ContextMenuListener(this);

	View.OnTouchListener mapTouchListener = new MapTouchListener(this);

	/**
	 * Each call adds another marker titled "clicked"; earlier markers stay on the overlay.
	 */
	final void markPoint(GeoPoint gp)
	{
		WaypointMarker marker = new WaypointMarker(gp, "clicked", "");
		marker.setMarker(markerDrawable);
		markerOverlay.addMarker(marker);

		updateOverlays();
	}

	protected boolean isRouteDisplayed()
	{
		return false;
	}

	/**
	 * routeOverlay is removed and added again so that it sits last in the list and is drawn above
	 * markerOverlay. An empty markerOverlay is not added.
	 */
	private void updateOverlays()
	{
		// targetOverlay goes back into the list first, so the marker and route overlays appended
		// after it draw on top.
		if (targetOverlay != null)
		{
			mapView.getOverlays().remove(targetOverlay);
			mapView.getOverlays().add(targetOverlay);
		}

		if (markerOverlay != null)
		{
			if (markerOverlay.size() > 0)
			{
				mapView.getOverlays().remove(markerOverlay);
				mapView.getOverlays().add(markerOverlay);
				// List.remove simply returns false when the overlay is not yet present, so the
				// first call only appends it.
				mapView.getOverlays().remove(routeOverlay);
				mapView.getOverlays().add(routeOverlay);
			}
		}
	}

	Context context;
	private AppPreferences settings;
	MapView mapView;
	MapController mapController;
	ViewSwitcher mapSwitcher;
	ImageButton mapSwitchButton;
	ImageButton gpsModeButton;
	ImageButton myLocationButton;
	ImageButton mapModeButton;
	ImageButton centerMarkerButton;
	Spinner datumSpinner;
	OsmView osmView;
	org.osmdroid.views.MapController osmMapController;

	private OsmMyLocationOverlay osmMyLocation;
	OsmCenterTracker osmCenterProvider;
	GoogleCenterTracker mapCenterProvider;
	OsmMovableMarkerOverlay osmMovableOverlay;

	MovableMarkerOverlay movableOverlay;
	private LinearLayout zoomLayout;
	private TextView coordMessage;
	private CompassLocationOverlay myLocationOverlay;
	LocationManager locationManager;
	/**
	 * syncMapCentres reads 1 here as the Google map being the source of the centre; any other
	 * value makes the osmdroid map the source.
	 */
	int mapMode = 0;
	protected final long zeroTime = 0;
	/**
	 * The minimum time between location updates, in milliseconds, passed to requestLocationUpdates
	 * together with a minimum distance of 0.
	 */
	protected final long updateInterval = 6000;
	private RouteOverlay routeOverlay;

	private int waypointId;
	private int defaultZoom = 10;

	private Drawable markerDrawable;
	private Drawable blueCircleDrawable;

	private MarkerOverlay markerOverlay;
	private GeoPoint youPoint;
	private GeoPoint targetPoint;
	private int selectedMode = 0;
	float mapScale;

	/**
	 * updateCoordinateText clears and rebuilds this before every write to coordMessage.
	 */
	String outputText = "";
	/**
	 * These strings hold the last point rendered by updateCoordinateText, one per format, so they
	 * can be read without converting again.
	 */
	String gridRef;
	String tetrad;
	String wgs84Coords;
	String osgbCoords;
	private String osgbEasting;
	private String osgbNorthing;
	String mgrs;
	private String maidenhead;
	String usng;
	String dms;
	/**
	 * Set by onResume and moveToLastKnownLocation and read by refreshLocation; it is empty until
	 * one of those has run.
	 */
	String provider = "";
	private RouteOverlay targetOverlay = null;
	/**
	 * Held in microdegrees as doubles, not degrees; moveToLastKnownLocation writes them only when
	 * it is asked to store the position.
	 */
	Double selectedLat = 0.;
	Double selectedLon = 0.;

	/**
	 * The converter keeps state: convert fills gridReference, easting, northing and the OSGB36
	 * latitude and longitude, which later code reads back.
	 */
	final CoordinateConverter osgbConverter = new CoordinateConverter();
	final UtmFormatter mgrsFormatter = new UtmFormatter();

	Dialog dialog = null;
	/**
	 * When true, moveToLastKnownLocation recentres on every call and keeps the current zoom;
	 * gotoCoordinates turns it off.
	 */
	boolean followMode = false;
	Handler updateHandler = new UpdateHandler(this);

	Dialog gotoDialog = null;
	EditText coordInput = null;
	boolean pendingFlag = false;
	/**
	 * Filled by refreshLocation from the latest last-known fix.
	 */
	GeoPoint lastPoint;
	Location lastLocation;

	/**
	 * Location updates and both compasses stop while the activity is paused; onResume registers
	 * them again.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		locationManager.removeUpdates(locationListener);
		myLocationOverlay.disableCompass();
		osmMyLocation.disableCompass();
	}

	/**
	 * syncMapCentres does nothing unless this is true.
	 */
	boolean centerEnabled = false;

	@Override
	public void onResume()
	{
		super.onResume();
		myLocationOverlay.enableCompass();
		osmMyLocation.enableCompass();
		try
		{
			// get(0) throws IndexOutOfBoundsException when no provider is enabled, which reaches
			// the alert below.
			String bestProvider = locationManager.getProviders(true).get(0);
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				bestProvider = LocationManager.GPS_PROVIDER;
			}
			provider = bestProvider;
			locationManager.requestLocationUpdates(provider, updateInterval, 0,
					locationListener);
		}
		catch(Exception e)
		{
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("Location provider");
			ad.setMessage("No location provider detected.\nEnable GPS or Wireless network location service and try again.");
			ad.setNegativeButton("OK", null);
			ad.show();
		}

		// This runs even after a failed registration; refreshLocation catches and logs its own
		// exceptions.
		refreshLocation();
	}

	/**
	 * Built at construction, so it exists before onResume registers it and onPause removes it.
	 */
	LocationListener locationListener = new LocationUpdateListener(this);

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Menu items are matched by their titles in onMenuItemSelected, so a title change here
		// must be repeated there.
		MenuItem copyItem = menu.add("Copy");
		copyItem.setIcon(android.R.drawable.ic_menu_edit);

		MenuItem gotoItem = menu.add("Go to");
		gotoItem.setIcon(android.R.drawable.ic_menu_search);

		// delegate all menus to parent
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		if ("Copy".equals(item.getTitle()))
		{
			showCopyDialog();
		}
		else if ("Go to".equals(item.getTitle()))
		{
			// "Go to" goes through the same path as the device search key, which opens the
			// coordinate dialog.
			onSearchRequested();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onSearchRequested()
	{
		// A new dialog and new listeners are built on every request; coordInput and datumSpinner
		// are repointed at the newest dialog, which gotoCoordinates reads.
		super.onSearchRequested();

		// Launch the coordinate input window
		gotoDialog = new Dialog(context);
		gotoDialog.setContentView(R.layout.add_coord);
		gotoDialog.setTitle("Go to");

		Button b = (Button) gotoDialog.findViewById(R.id.btnAddCoordsApply);
		b.setOnClickListener(applyClickListener);

		b = (Button) gotoDialog.findViewById(R.id.btnAddCoordsCancel);
		b.setOnClickListener(new CancelClickListener(this));

		gotoDialog.findViewById(R.id.btnAddCoordHelp).setOnClickListener(new AddCoordHelpListener(this));

		coordInput = (EditText) gotoDialog.findViewById(R.id.etAddCoords);
		datumSpinner = (Spinner) gotoDialog.findViewById(R.id.spinnerAddCoordDatumType);
		datumSpinner.setOnItemSelectedListener(datumSelectedListener);
		coordInput.setOnKeyListener(new CoordKeyListener(this));

		// Get the current coordinate system from the settings
		int selected = 0;
		// Spinner positions follow the cases in gotoCoordinates: WGS84 maps to 0, MGRUTM to 1,
		// WGS84DMS to 3 and UTM to 4. Any other format leaves 0, and positions 2 and 5 are never
		// preselected.
		CoordinateFormat coordinateSystem = settings.getCoordinateSystem();
		if(coordinateSystem == CoordinateFormat.WGS84)
		{
			selected = 0;
		}
		else if(coordinateSystem == CoordinateFormat.MGRUTM)
		{
			selected = 1;
		}
		else if(coordinateSystem == CoordinateFormat.WGS84DMS)
		{
			selected = 3;
		}
		else if(coordinateSystem == CoordinateFormat.UTM)
		{
			selected = 4;
		}
		// Passing false for animate sets the spinner without an animated change.
		datumSpinner.setSelection(selected, false);

		gotoDialog.show();

		return false;
	}

	View.OnClickListener applyClickListener = new ApplyClickListener(this);

	AdapterView.OnItemSelectedListener datumSelectedListener = new DatumSelectedListener(this);

	/**
	 * Parses coordInput with the format chosen in datumSpinner and moves both maps there. Each
	 * case yields latitude and longitude in microdegrees. The point is then marked and written out
	 * through updateCoordinateText. Any parse or conversion failure ends in the catch and shows
	 * its message in a toast.
	 */
	public final void gotoCoordinates()
	{
		// The item id is used as the case number, so the spinner adapter's ids must follow the
		// order of cases 0 to 5.
		Long position = datumSpinner.getSelectedItemId();

		String coordStr = coordInput.getText().toString();
		Double lat = null, lon = null;

		try
		{
			switch(position.intValue())
			{
				// lat, lon
				case 0:
					// For example, "52.1,-1.5" gives 52100000.0 and -1500000.0; input with no
					// comma throws ArrayIndexOutOfBoundsException, which reaches the toast.
					lat = Double.valueOf(coordStr.split(",")[0]) * 1E6;
					lon = Double.valueOf(coordStr.split(",")[1]) * 1E6;
					break;
				case 1:
					Point mgrsPoint = AddWaypointsFromMap.parseMgrs(coordStr).toPoint();
					lat = mgrsPoint.getLatitude() * 1E6;
					lon = mgrsPoint.getLongitude() * 1E6;
					break;
				case 2:
					// This is the same MGRS parse as case 1, after every space has been stripped
					// from the input.
					coordStr = coordStr.replace(" ", "");
					mgrsPoint = AddWaypointsFromMap.parseMgrs(coordStr).toPoint();
					lat = mgrsPoint.getLatitude() * 1E6;
					lon = mgrsPoint.getLongitude() * 1E6;
					break;
				case 3:
					// The expected form is "d m s,d m s", with single spaces inside each half: "51
					// 30 0,0 7 30" splits into 51, 30, 0 and 0, 7, 30. A space after the comma
					// would make the first longitude field empty and throw NumberFormatException.
					String[] coords = coordStr.split(",");
					String[] latCoords = coords[0].split(" ");
					DmsConverter latDms = new DmsConverter(
							Double.parseDouble(latCoords[0]),
							Double.parseDouble(latCoords[1]),
							Double.parseDouble(latCoords[2])
					);
					String[] lonCoords = coords[1].split(" ");
					DmsConverter lonDms = new DmsConverter(
							Double.parseDouble(lonCoords[0]),
							Double.parseDouble(lonCoords[1]),
							Double.parseDouble(lonCoords[2])
					);
					lat = latDms.toDecimal() * 1e6;
					lon = lonDms.toDecimal() * 1e6;
					break;
				case 4:
					// The parsed UTM value is turned into latitude and longitude on the WGS84
					// ellipsoid.
					LatLong latLong = UTM.utmToLatLong(AddWaypointsFromMap.parseUtm(coordStr), ReferenceEllipsoid.WGS84);
					lat = latLong.getCoordinates()[0] * 1E6;
					lon = latLong.getCoordinates()[1] * 1E6;
					break;
				case 5:
					CoordinateConverter.LatLon gridPoint = osgbConverter.toLatLon(coordStr);

					lat = gridPoint.latitude * 1E6;
					lon = gridPoint.longitude * 1E6;
					break;
			}

			// For a selected id outside 0 to 5, lat stays null, so intValue throws and the catch
			// shows the toast.
			GeoPoint gp = new GeoPoint(lat.intValue(), lon.intValue());
			// Follow mode is turned off so that a later location update does not pull the view
			// away from the chosen point.
			followMode = false;
			Toast.makeText(this, "Follow is off", Toast.LENGTH_SHORT).show();

			mapController.setZoom(15);
			mapController.setCenter(gp);
			// Both maps are centred on the same microdegree point, so whichever one the switcher
			// shows displays it; the Google map uses zoom 15 and the osmdroid map uses 14.
			org.osmdroid.util.GeoPoint mapTo = new org.osmdroid.util.GeoPoint(
					gp.getLatitudeE6(), gp.getLongitudeE6()
			);
			osmMapController.setZoom(14);
			osmMapController.setCenter(mapTo);
			mapView.postInvalidate();
			osmView.postInvalidate();

			markPoint(gp);
			updateCoordinateText(gp);

		}
		catch(Exception ex)
		{
			Toast.makeText(context, "Unexpected error\n" + ex.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}


	View.OnClickListener mapSwitchListener = new MapSwitchListener(this);
	View.OnClickListener myLocationListener = new MyLocationListener(this);
	View.OnClickListener mapModeListener = new MapModeListener(this);

	View.OnTouchListener overlayTouchListener = new OverlayTouchListener(this);
	private View.OnClickListener centerMarkerListener = new CenterMarkerListener(this);
	View.OnTouchListener swipeTouchListener = new SwipeTouchListener(this);

	Handler overlayHandler = new MarkerMovedHandler(this);

	/**
	 * Reads the last fix for provider. If that is null, it scans every provider and keeps the last
	 * non-null fix in list order, which need not be the newest. A null result or any other failure
	 * is only logged under the "grid" tag.
	 */
	void refreshLocation()
	{
		try
		{
			if(locationManager != null)
			{
				lastLocation = locationManager.getLastKnownLocation(provider);
				if(lastLocation == null)
				{
					// Try other providers
					for(String p : locationManager.getAllProviders())
					{
						Location l = locationManager.getLastKnownLocation(p);
						if(l != null)
						{
							lastLocation = l;
						}
					}
				}
				lastPoint = new GeoPoint(
						(int) (lastLocation.getLatitude() * 1E6),
						(int) (lastLocation.getLongitude() * 1E6)
				);

				// Only use a location fix from the last five minutes
				if ((System.currentTimeMillis() - lastLocation.getTime()) <= (5 * 60 * 1000))
				{
					if(lastLocation != null)
					{
						myLocationOverlay.updateLocation(lastLocation);
						osmMyLocation.updateLocation(lastLocation);
					}
				}
			}
		}
		catch(Exception ex)
		{
			Log.d("grid", ex.toString());
		}
	}

	/**
	 * Uses the first enabled provider, or GPS when that is enabled, and centres both maps when
	 * centerMap or followMode is set. A null fix throws NullPointerException inside the inner try,
	 * which shows a toast and leaves lat at 0.0. A failure in the provider lookup, such as an
	 * empty list, shows the alert.
	 */
	void moveToLastKnownLocation(Boolean storePosition, Boolean centerMap)
	{
		try
		{
			List<String> providers = locationManager.getProviders(true);
			provider = providers.get(0);
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				provider = LocationManager.GPS_PROVIDER;
			}
			Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
			Double lat = 0.0;
			Double lon = 0.0;
			try
			{
				lat = lastKnownLocation.getLatitude() * 1E6;
				lon = lastKnownLocation.getLongitude() * 1E6;
				// The zoom resets to 16 only when not following, so follow mode keeps whatever
				// zoom the user has set.
				if (centerMap || followMode)
				{
					GeoPoint gp = new GeoPoint(lat.intValue(), lon.intValue());
					if (!followMode)
					{
						mapController.setZoom(16);
						osmMapController.setZoom(16);
					}
					mapController.setCenter(gp);
					osmMapController.setCenter(new org.osmdroid.util.GeoPoint(lat.intValue(), lon.intValue()));
					if (followMode)
					{
						updateCoordinateText(gp);
					}
					updateCoordinateText(gp);
				}
			}
			catch(NullPointerException ex)
			{
				Toast.makeText(getApplicationContext(), "Refreshing location information", Toast.LENGTH_LONG).show();
			}
			// A lat of 0.0 is read as no fix, so nothing is stored then; a fix exactly on the
			// equator also counts as none here.
			if (lat.doubleValue() != 0.0 && storePosition)
			{
				selectedLat = lat;
				selectedLon = lon;
			}
		}
		catch(Exception e)
		{
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("Location provider");
			ad.setMessage("No location provider detected.\nEnable GPS or Wireless network location service and try again.");
			ad.setNegativeButton("OK", null);
			ad.show();
		}
	}

	// Keeps the centre of the hidden map in step with the visible one
	void syncMapCentres()
	{
		if (centerEnabled)
		{
			// The hidden map is given the visible one's centre, converted between the two GeoPoint
			// classes through their microdegree values.
			if (mapMode == 1)
			{
				GeoPoint centre = mapCenterProvider.getCenter();
				osmMapController.setCenter(new org.osmdroid.util.GeoPoint(centre.getLatitudeE6(), centre.getLongitudeE6()));
			}
			else
			{
				org.osmdroid.util.GeoPoint centre = osmCenterProvider.getCenter();
				mapController.setCenter(new GeoPoint(centre.getLatitudeE6(), centre.getLongitudeE6()));
			}
		}
	}

	/**
	 * Converts the point to degrees, builds one line per coordinate system into outputText, and
	 * shows it in coordMessage. The values are also cached in the string fields. The OSGB lines
	 * appear only when the default locale is Locale.UK. The cached OSGB fields are still copied
	 * from osgbConverter in every locale, so outside the UK they keep the converter's last result.
	 */
	void updateCoordinateText(GeoPoint gp)
	{
		// Microdegrees become degrees: 51507400 divided by 1000000.0 is 51.5074.
		Double lat = gp.getLatitudeE6() / 1000000.;
		Double lon = gp.getLongitudeE6() / 1000000.;
		Double easting = 0., northing = 0.;

		Log.d("grid", lat + "/" + lon);

		String tetradRef = "";
		String mgrsRef = "";
		String maidenhead = "";
		String usng = "";
		outputText = "";

		Log.d("grid", "" + Locale.getDefault());
		if(Locale.getDefault().equals(Locale.UK))
		{
			try
			{
				osgbConverter.convert(lat, lon, mapView.getZoomLevel());
				String gridString = "Not in UK\n";
				// An empty grid reference, or one that contains "-", leaves the "Not in UK" line
				// in place.
				if(osgbConverter.gridReference != "" && osgbConverter.gridReference.indexOf("-") == -1)
				{

					gridString = osgbConverter.gridReference + " (" + osgbConverter.easting + ","
							+ osgbConverter.northing + ")";
					// A tetrad is derived only from a grid reference longer than four characters.
					if(osgbConverter.gridReference.length() > 4)
					{
						Tetrad gc = new Tetrad(osgbConverter.gridReference);
						tetradRef = gc.reference;
						gridString += " / " + gc.reference;
					}
					gridString += "\n";
				}

				outputText += gridString;

				outputText += "OSGB36: " + osgbConverter.osgbLatitude + "," + osgbConverter.osgbLongitude + "\n";
			}
			catch(Exception ex)
			{
			}
		}

		mgrsRef = mgrsFormatter.format(lat, lon);
		try
		{
			maidenhead = MaidenheadLocator.toLocator(new MaidenheadLocator.Position(lat, lon));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			maidenhead = "";
		}

		// The formatted MGRS string is parsed back into an MGRS object, and its toString is used
		// as the USNG line.
		MGRS usngCoord = AddWaypointsFromMap.parseMgrs(mgrsRef);
		try
		{
			usng = usngCoord.toString();
		}
		catch(Exception ex)
		{
			usng = "";
		}

		String ch1903 = SwissGrid.format(lat, lon, ",");
		String[] dms = DmsConverter.toDms(lat, lon);

		// jscience converts the degrees to UTM on the WGS84 ellipsoid.
		UTM utm = UTM.latLongToUtm(LatLong.valueOf(lat.doubleValue(), lon.doubleValue(), NonSI.DEGREE_ANGLE), ReferenceEllipsoid.WGS84);

		DecimalFormat formatter = new DecimalFormat("#0");
		// The zone is padded to two digits and followed by the latitude band letter; zone 9 in
		// band U gives "09U".
		String[] parts = {String.format("%02d%c", utm.longitudeZone(), utm.latitudeZone())};
		easting = utm.eastingValue(SI.METER);
		northing = utm.northingValue(SI.METER);
		// The "#0" pattern rounds to whole metres, so an easting of 699316.6 prints as 699317.
		String utmString = parts[0] + " " + formatter.format(easting) + " " + formatter
				.format(northing);

		outputText += "WGS84: " + lat + "," + lon + "\n";
		outputText += "MGRS: " + mgrsRef + "\n";
		outputText += "MGRS (NAD27)" + MgrsNad27Converter.toMgrs(lat.doubleValue(), lon.doubleValue()) + "\n";

		outputText += "USNG: " + usng + "\n";
		outputText += "Maidenhead: " + maidenhead + "\n";
		outputText += "CH1903: " + ch1903 + "\n";
		outputText += "DSM:" + dms[0] + " " + dms[1] + "\n";
		outputText += "UTM:" + utmString;

		coordMessage.setText(outputText);

		// The fields are written after the text is shown, and they keep the local values, such as
		// an empty maidenhead when its conversion failed.
		this.gridRef = osgbConverter.gridReference;
		this.tetrad = tetradRef;
		this.wgs84Coords = lat + "," + lon;
		this.osgbCoords = osgbConverter.osgbLatitude + "," + osgbConverter.osgbLongitude;
		this.osgbEasting = String.valueOf(osgbConverter.easting);
		this.osgbNorthing = String.valueOf(osgbConverter.northing);
		this.mgrs = mgrsRef;
		this.usng = usng;
		this.maidenhead = maidenhead;
		this.dms = dms[0] + " " + dms[1];
	}

	public final void showCopyDialog()
	{
		// Eight labels in this order; CopyItemListener receives the index of the one tapped.
		CharSequence[] elements = {"Grid Reference", "Tetrad", "OSGB36", "WGS84", "MGRS", "USNG", "DMS", "All"};

		AlertDialog.Builder copyDialog = new AlertDialog.Builder(this);
		copyDialog.setTitle("COPY");
		copyDialog.setItems(elements, new CopyItemListener(this));

		copyDialog.create().show();
	}


}
