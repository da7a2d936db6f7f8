/*
 * Shows a Google map and an OSM map in a ViewSwitcher, lets the user mark a point by intent
 * extras, a typed coordinate or the map, and lists that point in several coordinate systems.
 * onCreate builds the overlays, centers on the last known location when one is available, then
 * acts on the "get" extra to show a target, locate a point or draw stored waypoints. Each chosen
 * point is kept as a GeoPoint in microdegrees and passed to markTappedPoint and
 * updateCoordinateDisplay. updateCoordinateDisplay fills the on-screen panel and stores each text
 * in a field. onResume registers the location listener and onPause removes it, and the listener
 * and handler objects get this activity so they can use its package-private fields.
 */
package com.luck.GgridReference;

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

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.luck.GgridReference.Osm.OsmView;
import com.luck.GgridReference.Osm.OsmMyLocationOverlay;
import com.luck.GgridReference.Osm.OsmCenterTracker;
import com.luck.GgridReference.Osm.OsmMovableMarkerOverlay;
import com.luck.GgridReference.Osm.OsmResourceProvider;
import com.luck.GgridReference.Overlay.WaypointMarker;
import com.luck.GgridReference.Overlay.MovableMarkerOverlay;
import com.luck.GgridReference.MapOverlays.RouteOverlay;
import com.luck.GgridReference.MapOverlays.MarkerOverlay;
import com.luck.GgridReference.MapOverlays.GoogleCenterTracker;
import com.luck.GgridReference.Converters.CoordinateConverter;
import com.luck.GgridReference.Converters.UtmFormatter;
import com.luck.GgridReference.Converters.DmsConverter;
import com.luck.GgridReference.Converters.MgrsNad27Converter;
import com.luck.GgridReference.Converters.MaidenheadLocator;
import com.luck.GgridReference.Converters.SwissGrid;
import com.luck.GgridReference.Utils.ThemeHelper;
import com.luck.GgridReference.Utils.BoundsHelper;
import com.luck.GgridReference.Listeners.GpsOsmModeClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;

import org.osmdroid.views.MapController;
import org.jscience.geography.coordinates.LatLong;
import org.jscience.geography.coordinates.UTM;
import org.jscience.geography.coordinates.crs.ReferenceEllipsoid;

/**
 * Most fields are package-private, so classes in the same package, such as the listeners built
 * with this at the end of the class, can reach them directly.
 */
public class ViewGetCoordinateFromMap extends LicenseCheckActivity {
	private LinearLayout zoomLayout;
 	private TextView coordMessage;
 	Context context;
 	MapView mapView;
 	com.google.android.maps.MapController mapController;
 	OsmView osmView;
 	MapController osmMapController;
 	OsmCenterTracker osmCenterTracker;
 	private OsmMyLocationOverlay osmMyLocationOverlay;
 	String Grid_ref;
 	String tetrad;
 	String wgs84Text;
 	String osgbText;
 	private GeoPoint currentLocationPoint;
 	private GeoPoint targetPoint;
 	private MarkerOverlay markerOverlay;
 	private RouteOverlay routeOverlay;
    private Drawable markerDrawable;
    private Drawable circleDrawable;
 	Button action_button;
 	Location lastLocation;
 	LocationManager locationManager;
 	GoogleCenterTracker googleCenterTracker;
 	private String eastingText;
 	private String northingText;
 	String usngText;
 	String mgrsText;
 	private String maidenheadText;
 	float zoom;
 	ViewSwitcher mapSwitcher;
 	ImageButton mapSwitchButton;
 	ImageButton gpsOsmMapModeButton;
 	ImageButton myLocationButton;
 	/**
 	 * Picks the direction for syncMapCenters: 1 copies the Google center to OSM, and any other
 	 * value, including the starting 0, copies the OSM center to Google.
 	 */
 	int activeMap = 0;
 	MovableMarkerOverlay movableMarkerOverlay;
 	OsmMovableMarkerOverlay osmMovableMarkerOverlay;
 	protected final long initialDelay  = 0;
 	/**
 	 * Minimum time in milliseconds between updates passed to requestLocationUpdates in onResume,
 	 * so fixes come at most every 6 seconds.
 	 */
 	protected final long updateInterval = 6000;
 	ImageButton mapModeButton;
 	ImageButton centerMarkerButton;
 	private int defaultZoom = 10;
 	private int pendingIndex = 0;
 	private AppPreferences appPreferences;
 	private int waypointId; 
 	private com.luck.GgridReference.MapOverlays.CompassLocationOverlay myLocationOverlay;
 	GeoPoint lastGeoPoint;
 	/**
 	 * Cleared and rebuilt on every updateCoordinateDisplay call, then shown in coordMessage.
 	 */
 	String infoText = "";
 	/**
 	 * Set by onResume and refreshLocation and read by updateLastKnownLocation; onCreate declares a
 	 * local of the same name, which does not change this field.
 	 */
 	String providerName ="";
 	/**
 	 * Stays null unless the intent asks for a target, and refreshOverlays only touches it when it
 	 * is not null.
 	 */
 	private RouteOverlay targetRouteOverlay = null;
 	/**
 	 * Latitude and longitude in microdegrees, written by refreshLocation only when storing is
 	 * requested and the latitude read is not 0.0.
 	 */
 	Double lastLatE6 = 0.0;
 	Double lastLonE6 = 0.0;
 	String dsmText ="";
 	/**
 	 * When true, refreshLocation recenters both maps on every call and leaves the zoom as it is;
 	 * goToCoordinates switches it off.
 	 */
 	boolean followEnabled =false;

 	protected boolean isRouteDisplayed() {
 		return false;
 	}

 	/**
 	 * convert leaves its results in public fields such as gridReference, easting and northing,
 	 * which updateCoordinateDisplay reads after the call; goToCoordinates uses the same instance
 	 * for OS grid input.
 	 */
 	final CoordinateConverter osgbConverter = new CoordinateConverter();
 	final UtmFormatter utmFormatter = new UtmFormatter();
 
 	@Override
 	public void onCreate(Bundle savedInstanceState)
 	{	   
 		super.onCreate(savedInstanceState);
 		ThemeHelper.applyTheme(this, this);
 		ThemeHelper.applyThemeAfterLayout(this, this);
 		// The layout has to be set before any findViewById call below, or those lookups find no
 		// views.
 		setContentView(R.layout.view_get_coordinate_from_map);
 		context = this;
 		appPreferences= new AppPreferences(this);

 		mapView = (MapView) findViewById(R.id.mapview);        
 	    markerDrawable = getResources().getDrawable(R.drawable.ic_marker_pointer);
 	    // Gives the marker explicit bounds before overlays draw it, since a Drawable with no
 	    // bounds set has empty bounds.
 	    markerDrawable.setBounds(BoundsHelper.boundsOf(markerDrawable));
 	    circleDrawable = getResources().getDrawable(R.drawable.blue_circle);
 	    // Not added to the map here; refreshOverlays adds it only once it holds at least one
 	    // marker.
 	    markerOverlay = new MarkerOverlay(circleDrawable);
 	    movableMarkerOverlay = new MovableMarkerOverlay(mapView, (ImageView)findViewById(R.id.mapViewMovableOverlay),  markerDrawable);
 	    // Drag and move events from the movable marker are delivered to overlayHandler, which is
 	    // built with this activity.
 	    movableMarkerOverlay.setHandler(overlayHandler);
 	    mapView.getOverlays().add(movableMarkerOverlay);
        coordMessage = (TextView) findViewById(R.id.coordMessage);
       
 		zoomLayout = (LinearLayout) findViewById(R.id.zoomview);
 		mapView.setBuiltInZoomControls(true);
        coordMessage.setBackgroundColor(Color.argb(200, 70, 70, 70));
        mapController = mapView.getController(); 
        mapView.setClickable(true);        
        // With auto dismiss turned off, the zoom buttons made visible on the next line stay on
        // screen.
        mapView.getZoomButtonsController().setAutoDismissed(false);
        mapView.getZoomButtonsController().setVisible(true);
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        
        osmView = (OsmView)findViewById(R.id.OsmMapView);
        osmMapController = osmView.getController();
        mapSwitcher = (ViewSwitcher)findViewById(R.id.vsMapSwitch);
        mapSwitchButton = (ImageButton)findViewById(R.id.btnMapSwitch);
        mapSwitchButton.setOnClickListener(mapSwitchClickListener);
        
        gpsOsmMapModeButton = (ImageButton)findViewById(R.id.btnGpsOsmMapMode);
        gpsOsmMapModeButton.setOnClickListener(new GpsOsmModeClickListener(this, osmView));
        
        myLocationButton = (ImageButton)findViewById(R.id.btnMyLocation);
        myLocationButton.setOnClickListener(myLocationClickListener);
        
        mapModeButton = (ImageButton)findViewById(R.id.btnMapMode);
        mapModeButton.setOnClickListener(mapModeClickListener);
        
        centerMarkerButton = (ImageButton)findViewById(R.id.btnCenterMarker);
        centerMarkerButton.setOnClickListener(centerMarkerClickListener);

		// Receives points only from showWaypoints and joins the map's overlays only through
		// refreshOverlays.
		routeOverlay = new RouteOverlay(context);
		osmMyLocationOverlay = new OsmMyLocationOverlay(context, osmView);
		osmMyLocationOverlay.enableMyLocation();
		// The OSM overlay tracks position and compass itself, whereas the Google overlay below
		// keeps only its compass and gets positions pushed in by updateLastKnownLocation.
		osmMyLocationOverlay.enableCompass();

		myLocationOverlay = new com.luck.GgridReference.MapOverlays.CompassLocationOverlay(context, mapView);
		myLocationOverlay.enableCompass();
		myLocationOverlay.disableMyLocation();
		
		mapView.getOverlays().add(myLocationOverlay);
		osmView.getOverlays().add(osmMyLocationOverlay);

		
		// Both trackers report to overlayHandler, and syncMapCenters reads their current centers.
		osmCenterTracker = new OsmCenterTracker(this, overlayHandler);
		googleCenterTracker = new GoogleCenterTracker(overlayHandler);

		OsmResourceProvider resourceProvider = new OsmResourceProvider(context);
		
		ArrayList<Object> overlays = new ArrayList<Object>();
		
		// The OSM marker is a bitmap built from markerDrawable at its intrinsic width and height
		// times 1, so it matches the Google marker's size; the cast requires the resource to be a
		// BitmapDrawable.
		osmMovableMarkerOverlay = new OsmMovableMarkerOverlay(
				osmView, 
				resourceProvider,
				(ImageView)findViewById(R.id.mapViewOsmMovableOverlay),
				new BitmapDrawable(Bitmap.createScaledBitmap(((BitmapDrawable)markerDrawable).getBitmap(), 
						Double.valueOf(1 * markerDrawable.getIntrinsicWidth()).intValue(), 
						Double.valueOf(1 * markerDrawable.getIntrinsicHeight()).intValue(), 
						false)));
		osmMovableMarkerOverlay.setHandler(overlayHandler);			
		osmView.getOverlays().add(osmMovableMarkerOverlay);
 		// Asks both maps to redraw now that their overlays have been added.
 		mapView.postInvalidate();
 		osmView.postInvalidate();
 		
 		try {
 			int lat = -1;
 			int lon = -1;
 		     Criteria locationCriteria = new Criteria();
 		     locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
 		     // Best enabled provider for fine accuracy, replaced by GPS whenever GPS is enabled.
 		     String providerName = locationManager.getBestProvider(locationCriteria, true);

 		     if(locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) 
 		        providerName = LocationManager.GPS_PROVIDER;

 		            // If no provider is usable or the lookup throws, the catch below skips the
 		            // initial centering and the map keeps its default view.
 		            Location location = locationManager.getLastKnownLocation(providerName);
 		        
 		            if(location != null) {
 		                lat = (int) location.getLatitude();
 		                lon = (int) location.getLongitude();
 		                GeoPoint gp = new GeoPoint(lat,lon);
 			     		WaypointMarker waypointMarker = new WaypointMarker(gp, "", "");
 			     		waypointMarker.setMarker(markerDrawable);
 			     		// Degrees times 1,000,000 truncated to int, as GeoPoint expects: 51.5
 			     		// gives 51500000.
 			     		int latE6 = (int)(location.getLatitude() * 1000000);
 			     		int lonE6 = (int)(location.getLongitude() * 1000000);
 			     		
 			     		mapController.setZoom(10);
 			     		mapController.setCenter(new GeoPoint(latE6, lonE6));

 
 		            }
 		        } catch (Exception ex) {
 		            GeoPoint gp = new GeoPoint(0,0);

	     		WaypointMarker waypointMarker = new WaypointMarker(gp, "", "");
	     		waypointMarker.setMarker(markerDrawable);
 		        
 		
 			       } 
 		
 		
      	Bundle extras = getIntent().getExtras();
        if (extras!=null) {
        	// Each request is matched by substring, tested in the order target, locate,
        	// ShowWaypoints, so only the first match runs.
        	String request = extras.getString("get");
        	if (request.contains("target")){
        		// Bundle.getDouble returns 0.0 for any key that is absent.
        		Double currentLatdouble = extras.getDouble("currentLat");
        		Double currentLondouble = extras.getDouble("currentLon");
        		Double targetLatdouble = extras.getDouble("targetLat");
        		Double targetLondouble = extras.getDouble("targetLon");
        		
        		CoordinateConverter.LatLon currentLocPoint = new CoordinateConverter.LatLon(currentLatdouble,currentLondouble,0);
        		CoordinateConverter.LatLon targetLocPoint = new CoordinateConverter.LatLon(targetLatdouble,targetLondouble,0);

        		// Converts degrees to microdegrees, and intValue truncates toward zero: 52.1234567
        		// becomes 52123456.
        		Double currentLatDob = currentLocPoint.latitude*1000000;
        		Double currentLonDob = currentLocPoint.longitude*1000000;
        		int currentLat = currentLatDob.intValue();
        		int currentLon = currentLonDob.intValue();

        		currentLocationPoint = new GeoPoint(currentLat,currentLon);
        		WaypointMarker currentLocationMarker = new WaypointMarker(currentLocationPoint, "You", "Your location");
        		currentLocationMarker.setMarker(markerDrawable);
	
        		Double targetLatDob = targetLocPoint.latitude * 1000000;
        		Double targetLonDob = targetLocPoint.longitude * 1000000;
        		int targetLat = targetLatDob.intValue();
        		int targetLon = targetLonDob.intValue();
        		targetPoint = new GeoPoint(targetLat,targetLon);
                WaypointMarker targetLocationMarker = new WaypointMarker(targetPoint, "Target", "Target");
                targetLocationMarker.setMarker(circleDrawable);
 	        
    	        // Created empty here; refreshOverlays puts it on the map ahead of the marker
    	        // overlay.
    	        targetRouteOverlay = new RouteOverlay(context);       
		
    	        markerOverlay.addMarker(currentLocationMarker);
    	        markerOverlay.addMarker(targetLocationMarker);
		
    	        // Moves the marker overlay, now holding "You" and "Target", onto the map.
    	        refreshOverlays();
        	}
        	else if ( request.contains("locate")){
        		// For "locate" the caller passes microdegrees as ints, and a missing key reads as
        		// 0.
        		int lat = extras.getInt("lat");
        		int lon = extras.getInt("lon");
        		GeoPoint selectedPoint = new GeoPoint(lat, lon);
        		mapController.setZoom(15);
        		mapController.animateTo(selectedPoint);

 				markTappedPoint(selectedPoint);
 				updateCoordinateDisplay(selectedPoint);
        	}
        	else if (request.contains("ShowWaypoints")){
      		  waypointId = extras.getInt("WaypointId");
      		  // Starts from an empty marker overlay before the stored waypoints are added.
      		  markerOverlay = new MarkerOverlay(circleDrawable);
      		  showWaypoints(waypointId);
      	  }


        }                 
    }
 	    
 	/**
 	 * Loads the waypoint set with the given id and turns every point into a circle marker and a
 	 * route vertex, then zooms to 16 on firstPoint. pointNum restarts for each WaypointData, so
 	 * firstPoint ends up as the first point of the last entry that has points, and stays at 0,0
 	 * when nothing is found.
 	 */
 	private void showWaypoints(int waypointId){
 		WaypointDatabase waypointDatabase = new WaypointDatabase(context);
 		ArrayList<WaypointData> waypoints  = waypointDatabase.getWaypoints(waypointId, WaypointDatabase.Mode.DEFAULT, false);
 		GeoPoint firstPoint = new GeoPoint(0,0);

 	    for (WaypointData waypointData : waypoints) {
 	    	int pointNum = 0;
 	    	for (GeoPoint point : waypointData.getPoints()) {
 	    		if (pointNum == 0)
 	    			firstPoint = point;
 	    		WaypointMarker waypointMarker =  new WaypointMarker(point, "", "");
 	    		waypointMarker.setMarker(circleDrawable);
 	          
 	    		markerOverlay.addMarker(waypointMarker);
 	    		routeOverlay.addPoint(point);
 	    		pointNum++;
 	    	}
 	    }

 	    refreshOverlays();

 	    mapController.setZoom(16);
 	    mapController.animateTo(firstPoint);
 	}

 	/**
 	 * Converts a microdegree point to degrees (51500000 / 1E6 = 51.5), builds one line per
 	 * coordinate system into infoText, shows it, and copies the pieces into fields.
 	 */
 	void updateCoordinateDisplay(GeoPoint selectedPoint){
     	Double lat = selectedPoint.getLatitudeE6() / 1E6;
     	Double lon = selectedPoint.getLongitudeE6() / 1E6;
     	Log.d("grid", lat + "/" + lon);
     	String gridRef = "";
     	String tetrad = "";
     	infoText = "";
     	Log.d("grid", Locale.getDefault() + "");
     	// OSGB and tetrad lines are added only when the default locale equals Locale.UK, that is
     	// English in the United Kingdom.
     	if (Locale.getDefault().equals(Locale.UK)) {
	    	try {
	    		osgbConverter.convert(lat, lon, mapView.getZoomLevel());
	    		// Starts as "Not in UK" and is replaced only when the converter returns a
	    		// non-empty grid reference without a hyphen.
	    		gridRef = "Not in UK\n";
	    		if (!(osgbConverter.gridReference==""))
	    			if (osgbConverter.gridReference.indexOf("-") == -1) {
	    				gridRef = osgbConverter.gridReference + " ("+ osgbConverter.easting + "," + osgbConverter.northing + ")";
	    				// A tetrad is looked up only for references longer than four characters,
	    				// and is then appended after a slash.
	    				if (osgbConverter.gridReference.length() > 4) {
	    					Tetrad tetradLookup = new Tetrad(osgbConverter.gridReference);
	    					tetrad = tetradLookup.reference;
	    					gridRef +=	 " / " + tetradLookup.reference;				
	    				}
	    				gridRef +="\n";
	    			}
	    		infoText += gridRef;
	    		
	    		infoText += "OSGB36: " + osgbConverter.osgbLatitude + "," + osgbConverter.osgbLongitude + "\n";
	    	}
	    	catch (Exception ex) {
	    		
	    	}
     	}

     	
     	// The MGRS text from utmFormatter is parsed back into an MGRS object below, whose toString
     	// provides the USNG line.
     	String mgrs = utmFormatter.format(lat, lon);
     	String maidenheadRef = "";
     	try {
     		// If the locator cannot be built, the stack trace is printed and the Maidenhead line
     		// stays empty.
     		maidenheadRef = MaidenheadLocator.toLocator(new MaidenheadLocator.Position(lat, lon));
     	} catch (Exception ex) {
     		ex.printStackTrace();
     	}
 		MGRS mgrsPoint = AddWaypointsFromMap.parseMgrsCoordinate(mgrs);

     	String usng = "";
     	// Any exception here, including a null mgrsPoint, leaves usng as an empty string.
     	try {
     		usng = mgrsPoint.toString();
     	}
     	catch (Exception ex){
     	
	
     	}
     	String chString = SwissGrid.format(lat, lon, ",");
     	
     	// Only the first two entries, latitude then longitude, are used.
     	String[] dsm = DmsConverter.toDms(lat, lon);
     	
     	UTM utmRef = UTM.latLongToUtm(LatLong.valueOf(lat, lon, NonSI.DEGREE_ANGLE), ReferenceEllipsoid.WGS84);		
 		DecimalFormat df = new DecimalFormat("#0");
 		// Formats the zone as a two-digit number followed by the band letter, for example 30U; the
 		// split finds no space, so split[0] is the whole zone string.
 		String utmString = String.format("%02d%c", utmRef.longitudeZone(), utmRef.latitudeZone());
 		String[] split = utmString.split(" ");
		// "#0" rounds easting and northing to whole metres, giving for example "30U 500000
		// 5700000".
		String easting = df.format(utmRef.eastingValue(SI.METER));
		String northing = df.format(utmRef.northingValue(SI.METER));
		utmString = split[0] + " " + easting + " " +northing;
		
  		
     	infoText += "WGS84: " + lat + "," + lon + "\n";
	    infoText += "MGRS: " + mgrs + "\n";
	    infoText += "MGRS (NAD27)" + MgrsNad27Converter.toMgrs(lat, lon) + "\n";
	    infoText += "USNG: " + usng + "\n";
	    infoText += "Maidenhead: " + maidenheadRef + "\n";
	    infoText += "CH1903: " + chString + "\n";
	    infoText += "DSM:" + dsm[0] + " " + dsm[1] + "\n";
	    infoText += "UTM:" + utmString;
	    coordMessage.setText(infoText);
	    // These OSGB-based values are read from osgbConverter even outside the UK locale, so they
	    // hold whatever its last convert call left.
	    Grid_ref  = osgbConverter.gridReference;
	    this.tetrad  = tetrad;
	    wgs84Text = lat + "," + lon;
	    osgbText = osgbConverter.osgbLatitude + "," + osgbConverter.osgbLongitude;
	    eastingText = String.valueOf(osgbConverter.easting);
	    northingText = String.valueOf(osgbConverter.northing);
	    usngText = usng;
	    mgrsText = mgrs;
	    maidenheadText = maidenheadRef;
    	dsmText  = dsm[0] + " " + dsm[1];
    	
     }

 	/**
 	 * Reads the last known fix and, when asked or when following, centers both maps on it and
 	 * refreshes the coordinate panel. When storeLocation is true, a fix with a non-zero latitude
 	 * is kept in lastLatE6 and lastLonE6.
 	 */
 	void refreshLocation(Boolean storeLocation, Boolean centerMap) {
 		try {
 			// get(0) throws when no provider is enabled, and the outer catch turns that into the
 			// "No location provider" alert.
 			providerName = locationManager.getProviders(true).get(0);
 			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
 				providerName = LocationManager.GPS_PROVIDER;
 			Location location = locationManager.getLastKnownLocation(providerName);

 			Double latE6 = 0.0;
 			Double lonE6 = 0.0;
 			// With no last known fix, location is null, the multiplication throws
 			// NullPointerException, a toast is shown and latE6 stays 0.0, so nothing is stored.
 			try {
 				latE6 = location.getLatitude() * 1E6;
 				lonE6 = location.getLongitude() * 1E6;
 				if (centerMap || followEnabled) {
 					GeoPoint point = new GeoPoint(latE6.intValue(), lonE6.intValue());
 					// Zoom is forced to 16 only for an explicit recenter, so following keeps the
 					// user's zoom.
 					if (!followEnabled) {
 						mapController.setZoom(16);
 						osmMapController.setZoom(16);
 					}
 					mapController.setCenter(point);
 					osmMapController.setCenter(new org.osmdroid.util.GeoPoint(latE6.intValue(), lonE6.intValue()));
 					if (followEnabled)
 						updateCoordinateDisplay(point);
 					updateCoordinateDisplay(point);
 				}
 			}
 			catch (NullPointerException ex) {
 				Toast.makeText(getApplicationContext(), "Refreshing location information", Toast.LENGTH_LONG).show();
 			}
 			// A stored latitude of exactly 0.0 is treated as no fix, so a position on the equator
 			// is never saved.
 			if (latE6.doubleValue() != 0.0 && storeLocation) {
 				lastLatE6 = latE6;
 				lastLonE6 = lonE6;
 			}
 		}
 		catch (Exception ex) {
 			AlertDialog.Builder alert = new AlertDialog.Builder(this);
 			alert.setTitle("Location provider");
 			alert.setMessage("No location provider detected."
 					+ "\n"
 					+ "Enable GPS or Wireless network location service and try again.");
 			alert.setNegativeButton("OK",null);
 			alert.show();
 		}
 	}

 	 	 
 	/**
 	 * Adds a "clicked" marker at the point and refreshes the overlays; markers already in
 	 * markerOverlay are not removed here.
 	 */
 	final void markTappedPoint(GeoPoint tapped){
		WaypointMarker waypointMarker = new WaypointMarker(tapped, "clicked", "");
		waypointMarker.setMarker(markerDrawable);
		markerOverlay.addMarker(waypointMarker);
 		refreshOverlays();
 	}
   
 	/**
 	 * Removing each overlay before adding it again keeps one copy in the list and moves it to the
 	 * end, so it is drawn above earlier overlays. Marker and route overlays are placed only when
 	 * markers exist, and the route is added last so it draws above the markers.
 	 */
 	private void refreshOverlays(){
		if (targetRouteOverlay != null) {
			mapView.getOverlays().remove(targetRouteOverlay);
			mapView.getOverlays().add(targetRouteOverlay);
		}
		
        if (markerOverlay != null && markerOverlay.size() > 0) {
        	mapView.getOverlays().remove(markerOverlay);
        	mapView.getOverlays().add(markerOverlay);
        	mapView.getOverlays().remove(routeOverlay);
        	mapView.getOverlays().add(routeOverlay);
        }
	}	

 	
 	/**
 	 * Builds a new Go to dialog on each call and stores its EditText and Spinner in fields that
 	 * goToCoordinates reads, so it must run before goToCoordinates.
 	 */
 	private void showGoToDialog() {
 		addCoordDialog = new Dialog(context);

 		addCoordDialog.setContentView(R.layout.add_coord);
 		addCoordDialog.setTitle("Go to");
 		((Button)addCoordDialog.findViewById(R.id.btnAddCoordsApply)).setOnClickListener(addCoordApplyListener);
 		((Button)addCoordDialog.findViewById(R.id.btnAddCoordsCancel)).setOnClickListener(new CancelAddCoordListener(this));	
 		addCoordDialog.findViewById(R.id.btnAddCoordHelp).setOnClickListener(new AddCoordHelpListener(this));
 		
 		coordinatesEditText = (EditText)addCoordDialog.findViewById(R.id.etAddCoords);
 		datumSpinner = (Spinner)addCoordDialog.findViewById(R.id.spinnerAddCoordDatumType);
 		datumSpinner.setOnItemSelectedListener(datumSelectedListener);
 		coordinatesEditText.setOnKeyListener(new AddCoordKeyListener(this));
		CoordinateFormat coordFormat = appPreferences.getCoordinateSystem();
		int shownForm = 0;
		// The preferred coordinate system chooses the starting spinner position: WGS84 0, MGRUTM
		// 1, WGS84DMS 3, UTM 4, and any other format 0.
		if (coordFormat == CoordinateFormat.WGS84)
			shownForm = 0;
		else if (coordFormat == CoordinateFormat.MGRUTM)
			shownForm = 1;			
		else if (coordFormat == CoordinateFormat.WGS84DMS)
			shownForm = 3;			
		else if (coordFormat == CoordinateFormat.UTM)
			shownForm = 4;		
 		datumSpinner.setSelection(shownForm,false);
		addCoordDialog.show();
 	}
 	
 	/**
 	 * Pushes the last known fix to both location overlays. It tries providerName first and, if
 	 * that yields nothing, scans every provider, where a later non-null fix overwrites an earlier
 	 * one.
 	 */
 	void updateLastKnownLocation() {
 	      try {
 	    	  if(locationManager != null) {

 	            lastLocation = locationManager.getLastKnownLocation(providerName);
 	            if (lastLocation == null) {
 	            	for (String providerNameInList : locationManager.getAllProviders()) {
 	            		Location locationForProvider =locationManager.getLastKnownLocation(providerNameInList);
 	            		if (locationForProvider != null )
 	            			lastLocation = locationForProvider;
 	            	}
 	            }
 	        	// With no fix from any provider, lastLocation is null here and the exception is
 	        	// only logged.
 	        	lastGeoPoint = new GeoPoint((int)(lastLocation.getLatitude()*1E6), (int)(lastLocation.getLongitude()*1E6));
 	            long age = System.currentTimeMillis() - lastLocation.getTime();
 	            // Only fixes at most five minutes old (300000 ms) reach the overlays.
 	            if(age <= 5 * 60 * 1000) {
 	            	if (lastLocation != null){
 	            		myLocationOverlay.updateLocation(lastLocation);
 	            		osmMyLocationOverlay.updateLocation(lastLocation);
 	            	}
	            }
	        } 
 	      }
 		catch (Exception ex)
 		{
 			Log.d("grid", ex.toString());
 		}
 	}

 	// Moves the map that is not shown to the centre of the one that is
 	void syncMapCenters() {
 		// centersLinked starts false, so the call does nothing until it is set to true; the
 		// microdegree values are copied between the two GeoPoint types.
 		if (centersLinked) {
 			if (activeMap == 1) {
 				GeoPoint googleCenter = googleCenterTracker.getCenter();
 				osmMapController.setCenter(new org.osmdroid.util.GeoPoint(googleCenter.getLatitudeE6(), googleCenter.getLongitudeE6()));
 			}
 			else {
 				org.osmdroid.util.GeoPoint osmCenter = osmCenterTracker.getCenter();
 				mapController.setCenter(new GeoPoint(osmCenter.getLatitudeE6(), osmCenter.getLongitudeE6()));
 			}
 		}
 	}
 	
 	/**
 	 * Parses the Go to text according to the selected format id, converts it to microdegrees,
 	 * turns follow off, and centers both maps on the point, at zoom 15 for Google and 14 for OSM.
 	 * It then marks the point and refreshes the panel.
 	 */
 	public final void goToCoordinates()
 	{
 		Double latE6 = null;
 		Double lonE6 = null;
	    Long formatUsed = datumSpinner.getSelectedItemId();
 		String coordinatesText =  coordinatesEditText.getText().toString();

 		try {
 				 		switch (formatUsed.intValue()) {
 				case 0: //WGS84
 					// Expects "lat,lon" in decimal degrees: "51.5,-0.12" gives 51500000 and
 					// -120000.
 					latE6 = Double.valueOf(coordinatesText.split(",")[0]) * 1E6;
 				 	lonE6 = Double.valueOf(coordinatesText.split(",")[1]) * 1E6;
 				 	break;

 				case 1: //MGRS
 					MGRS usngCoord =AddWaypointsFromMap.parseMgrsCoordinate(coordinatesText);
 					
 					Point wgs84_coords = usngCoord.toPoint();
 					latE6 = wgs84_coords.getLatitude() * 1E6;
 					lonE6 = wgs84_coords.getLongitude() * 1E6;
 					 
 					break;

 				case 2: //MGRS
 					// Spaces are removed before parsing, so grouped input such as "30U WB 85 90"
 					// is accepted.
 					MGRS mgrsCoord =AddWaypointsFromMap.parseMgrsCoordinate(coordinatesText.replace(" ", ""));
 					
 					Point wgs84_coords2 = mgrsCoord.toPoint();
 					latE6 = wgs84_coords2.getLatitude() * 1E6;
 					lonE6 = wgs84_coords2.getLongitude() * 1E6;
 					
 					break;
 					
 				case 3: //DMS
 					// Expects "D M S,D M S" with single spaces inside each part; a space after the
 					// comma leaves an empty first piece and parseDouble throws.
 					String latDms = coordinatesText.split(",")[0];
 					DmsConverter latDmConverter = new DmsConverter(Double.parseDouble(latDms.split(" ")[0]), Double.parseDouble(latDms.split(" ")[1]), Double.parseDouble(latDms.split(" ")[2]));
 					String lonDms = coordinatesText.split(",")[1];
 					DmsConverter lonDmConverter = new DmsConverter(Double.parseDouble(lonDms.split(" ")[0]), Double.parseDouble(lonDms.split(" ")[1]), Double.parseDouble(lonDms.split(" ")[2]));
 					latE6 = latDmConverter.toDecimal() * 1E6;
 				 	lonE6 = lonDmConverter.toDecimal() * 1E6;
 					break;
 					
 				case 4: //UTM
 	 				UTM utmCoord =AddWaypointsFromMap.parseUtmCoordinate(coordinatesText);
 					
 					LatLong latLong = UTM.utmToLatLong(utmCoord, ReferenceEllipsoid.WGS84);
 					latE6 = latLong.getCoordinates()[0] * 1E6;
 					lonE6 = latLong.getCoordinates()[1] * 1E6;
 					
 					break;
 				case 5: //OS GR
 					CoordinateConverter.LatLon os = osgbConverter.toLatLon(coordinatesText);
 					latE6 = os.latitude * 1E6;
 				 	lonE6 = os.longitude * 1E6;
 					break;
 				}
 				
 				// A format id outside 0 to 5 leaves latE6 null, and the NullPointerException lands
 				// in the catch below.
 				GeoPoint selectedPoint = new GeoPoint(latE6.intValue(), lonE6.intValue());
 				followEnabled= false;
 				Toast.makeText(this, "Follow is off", Toast.LENGTH_SHORT).show();

 		    	mapController.setZoom(15);
 		    	mapController.setCenter(selectedPoint);
 		    	org.osmdroid.util.GeoPoint OSMselectedPoint = new org.osmdroid.util.GeoPoint(selectedPoint.getLatitudeE6(),selectedPoint.getLongitudeE6());
 		    	osmMapController.setZoom(14);
 	       		osmMapController.setCenter(OSMselectedPoint);
 	       		mapView.postInvalidate();
 	       		osmView.postInvalidate();


 				markTappedPoint(selectedPoint);
 				updateCoordinateDisplay(selectedPoint);
 				 				
 		 	}
 		     catch (Exception ex)
 		     {
 		    	 // Every parse or conversion failure ends here and shows the exception message in
 		    	 // a long toast.
 		    	 Toast.makeText(context, "Unexpected error\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
 		     }
 	}
	    	

 		@Override
 		public boolean onCreateOptionsMenu(Menu menu) {
 			// Item ids 0 and 1 are shown as action buttons; onMenuItemSelected tells them apart by
 			// title.
 			menu.add(Menu.NONE, 0, Menu.NONE, "Copy")
 			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
 			menu.add(Menu.NONE, 1, Menu.NONE, "Go to")
 			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
 			return super.onCreateOptionsMenu(menu);
 		}

 		@Override
 		public boolean onMenuItemSelected(int featureId, MenuItem item) {
 			if (item.getTitle() == "Copy")
 			{
 				// The eight copy choices go to CopyItemListener, which is built with this
 				// activity.
 				final CharSequence[] items = {"Grid Reference", "Tetrad", "OSGB36", "WGS84", "MGRS", "USNG", "DMS", "All"};

 				AlertDialog.Builder builder = new AlertDialog.Builder(this);
 				builder.setTitle("COPY");
 				builder.setItems(items,new CopyItemListener(this));
 				AlertDialog alert = builder.create();
 				alert.show();
 			}
 			else if (item.getTitle() == "Go to")
 			{
 				showGoToDialog();
 			}
  			return super.onMenuItemSelected(featureId, item);
 		}

 		
 		
 		@Override
 		public void onPause()
 		{
 			super.onPause();
			// Pairs with onResume: stops the location updates and sensors that onResume starts.
			locationManager.removeUpdates(gpsLocationListener);
			osmMyLocationOverlay.disableMyLocation();
			osmMyLocationOverlay.disableCompass();
			myLocationOverlay.disableCompass();
 		}

 		
 		@Override
 		public void onResume() {
 			super.onResume();
			osmMyLocationOverlay.enableMyLocation();
			osmMyLocationOverlay.enableCompass();
			myLocationOverlay.enableCompass();
 	        try{
 		        // Chooses a provider the same way refreshLocation does, and stores it in
 		        // providerName for updateLastKnownLocation, which runs after this block.
 		        String provider = locationManager.getProviders(true).get(0);
 				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
 					provider = LocationManager.GPS_PROVIDER;

 				providerName = provider;
 			            	
 	        	// Updates at most every 6000 ms, with a minimum distance of 0 so even small moves
 	        	// are reported.
 	        	locationManager.requestLocationUpdates(provider, updateInterval, 0, gpsLocationListener);
 	        }
 	        catch (Exception ex){
 	        	AlertDialog.Builder alert = new AlertDialog.Builder(this);
 		        alert.setTitle("Location provider");
 		        alert.setMessage("No location provider detected."
 		        		+ "\n"
 		        		+ "Enable GPS or Wireless network location service and try again.");
 		        alert.setNegativeButton("OK",null);
 		        alert.show();
 	        }
 	        updateLastKnownLocation();
 		}
 		
		@Override
		public boolean onSearchRequested() {
			super.onSearchRequested();
			// The search key opens the Go to dialog.
			showGoToDialog();
			return false;
		}


 		Dialog infoDialog = null; 		
 		Dialog addCoordDialog = null;
 		EditText coordinatesEditText = null;
 		Spinner datumSpinner;

 		boolean osmCentered = false;
 		boolean centersLinked = false;

 		/**
 		 * Field initializers run while the activity is constructed, before onCreate, so the
 		 * listeners and handlers declared here already exist when onCreate passes them to views
 		 * and overlays.
 		 */
 		View.OnCreateContextMenuListener coordContextMenuListener = new CoordContextMenuListener(this);
 		View.OnTouchListener mapTouchListener = new MapTouchListener(this);
 		View.OnTouchListener osmMapTouchListener = new OsmMapTouchListener(this);
 		View.OnTouchListener overlayTouchListener = new OverlayTouchListener(this);
 		LocationListener gpsLocationListener = new GpsLocationListener(this);

		Handler uiHandler = new UiHandler(this);

 		View.OnClickListener addCoordApplyListener = new AddCoordApplyListener(this);
 		AdapterView.OnItemSelectedListener datumSelectedListener = new DatumSelectedListener(this); 		

 		View.OnClickListener mapSwitchClickListener = new MapSwitchClickListener(this);
 		View.OnClickListener myLocationClickListener = new MyLocationClickListener(this); 		
 		View.OnClickListener mapModeClickListener = new MapModeClickListener(this);
 		/**
 		 * Shared by both movable marker overlays and both center trackers set up in onCreate.
 		 */
 		Handler overlayHandler = new OverlayHandler(this);

    	private View.OnClickListener centerMarkerClickListener = new CenterMarkerClickListener(this); 

}
