/*
 * Lets the user build or edit a route of waypoints on a map view that can be switched between a
 * Google map and an OSM map, with points coming from the map overlays, from listener objects, from
 * typed coordinates in one of several formats, or from a saved route. Each point is held in two
 * parallel lists, locations and points, which drive the summary label, the distance total and the
 * coordinate text, while marker and path overlays on both maps mirror them for display. Listener
 * objects built with this activity call back into the package-level static helpers, which add
 * points, write the route through WaypointDatabase or parse typed input. A saved route is loaded
 * by a background task when a non-zero id arrives in the intent extras, and location updates are
 * started in onResume and removed in onPause.
 */
package com.luck.GgridReference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.luck.GgridReference.Osm.OsmMarkerOverlay;
import com.luck.GgridReference.Osm.OsmMyLocationOverlay;
import com.luck.GgridReference.Osm.OsmPathOverlay;
import com.luck.GgridReference.Osm.OsmResourceProvider;
import com.luck.GgridReference.Osm.OsmView;
import com.luck.GgridReference.Overlay.WaypointMarker;
import com.luck.GgridReference.Converters.DmsConverter;
import com.luck.GgridReference.coordinates.GridReferenceConverter;
import com.luck.GgridReference.Converters.MgrsNad27Converter;
import com.luck.GgridReference.Converters.UtmFormatter;
import com.luck.GgridReference.coordinates.projection.ProjectedPoint;
import com.luck.GgridReference.coordinates.projection.ProjectionTransformer;
import com.luck.GgridReference.Listeners.GpsOsmModeClickListener;
import com.luck.GgridReference.Utils.ThemeHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;

import org.osmdroid.views.overlay.OverlayItem;
import org.jscience.geography.coordinates.LatLong;
import org.jscience.geography.coordinates.UTM;
import org.jscience.geography.coordinates.crs.ReferenceEllipsoid;

public class AddWaypointsFromMap extends MapActivity {
    /**
     * Last known position in microdegrees; set only in startLocationUpdates when some enabled
     * provider has a cached fix, so it stays null until then.
     */
    GeoPoint currentLocationPoint;
    Button actionButton;

    com.luck.GgridReference.MapOverlays.RouteOverlay routeOverlay;
    OsmPathOverlay osmPathOverlay;


    MapView mapView;
    MapController mapController;
    Double totalDistance = 0.0;

    // UI controls
    ImageButton downloadMapsButton;
    EditText waypointNameEditText;
    EditText coordinatesEditText;
    TextView summaryLabel;
    ImageButton addCoordButton;
    ImageButton myLocationButton;
    ImageButton mapModeButton;
    ImageButton mapSwitchButton;
    ImageButton gpsOsmMapModeButton;
    ViewSwitcher mapSwitcher;
    Dialog inputDialog;
    Spinner coordinateSpinner;

    // Drawing
    Drawable markerDrawable;
    Drawable secondMarkerDrawable;

    Context context;

    /**
     * Supplies the coordinate format, grid reference precision, map mode and location update
     * interval read throughout this class.
     */
    AppPreferences settings;

    String waypointName = "";
    /**
     * Replaced from the extras in onCreate; Bundle.getInt returns 0 when the key is absent, so 0
     * rather than -1 is what means there is no saved route to load.
     */
    int waypointId = -1;
    /**
     * When set, every onPause shows a toast and opens the main menu activity.
     */
    boolean imported = false;


    OsmMyLocationOverlay osmMyLocationOverlay;
    com.luck.GgridReference.MapOverlays.CompassLocationOverlay myLocationOverlay;
    LocationManager locationManager;

    /**
     * Kept parallel to points: index i in both lists is the same waypoint, so addWaypoint and
     * LoadWaypointsTask append to both together and applyEnteredCoordinates clears both together.
     */
    ArrayList<Location> locations = new ArrayList<Location>();
    ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
    /**
     * Handed to OsmMarkerOverlay when it is built in onCreate.
     */
    ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
    /**
     * 0 while the switcher shows its first child and 1 once onStart has switched to the second
     * child because the map mode setting is 1.
     */
    int mapModeIndex = 0;
    OsmView osmView;
    OsmMarkerOverlay osmMarkerOverlay;
    com.luck.GgridReference.MapOverlays.MarkerOverlay markerOverlay;
     
    /**
     * MapActivity requires this; false reports that the map shows no route directions.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this, this);
        ThemeHelper.applyThemeAfterLayout(this, this);
        setContentView(R.layout.add_waypoint_from_map);
        // The layout's bottom row serves com.LorbeNo's editor; this one offers those actions in its action bar.
        findViewById(R.id.llWaypointButtons).setVisibility(View.GONE);

        // Without extras only the toast is shown and the screen closes, as none of the views or
        // overlays below are set up.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            Toast.makeText(this, "Waypoint name missing", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            waypointName = bundle.getString("WaypointName");
            // getInt yields 0 when the key is missing, which skips the load at the end of
            // onCreate.
            waypointId = bundle.getInt("WaypointId");
            
            if (bundle.getBoolean("IsImport")) {
                imported = true;
            }

            // Kept as a field because the static helpers and LoadWaypointsTask reach the
            // activity's context through it.
            context = this;
            settings = new AppPreferences(this);
            mapView = (MapView)findViewById(R.id.mvWaypointsMap);
            mapView.setBuiltInZoomControls(true);
            mapController = mapView.getController();
            summaryLabel = (TextView)findViewById(R.id.tvLabel);
            addCoordButton = (ImageButton)findViewById(R.id.btnAddCoord);
            myLocationButton = (ImageButton)findViewById(R.id.btnAddCoordsMyLocation);
            mapModeButton =  (ImageButton)findViewById(R.id.btnAddCoordsMapMode);
            downloadMapsButton =  (ImageButton)findViewById(R.id.btnDownloadOfflineMaps);

            addCoordButton.setOnClickListener(addCoordClickListener);
            myLocationButton.setOnClickListener(myLocationClickListener);
            mapModeButton.setOnClickListener(mapModeClickListener);
            downloadMapsButton.setOnClickListener(downloadMapsClickListener);
            
            waypointNameEditText = (EditText)findViewById(R.id.etWaypointsName);   
            markerDrawable = this.getResources().getDrawable(R.drawable.blue_circle);
            // Both marker drawables are loaded from the same resource.
            secondMarkerDrawable = this.getResources().getDrawable(R.drawable.blue_circle);

            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            osmView = (OsmView)findViewById(R.id.OsmMapView);
            mapSwitcher = (ViewSwitcher)findViewById(R.id.vsMapSwitch);
            mapSwitchButton = (ImageButton)findViewById(R.id.btnMapSwitch);
            mapSwitchButton.setOnClickListener(mapSwitchClickListener);
   
            gpsOsmMapModeButton = (ImageButton)findViewById(R.id.btnGpsOsmMapMode);
            gpsOsmMapModeButton.setOnClickListener(new GpsOsmModeClickListener(this,osmView));
            
            markerOverlay = new com.luck.GgridReference.MapOverlays.MarkerOverlay(markerDrawable);
            // Tap events from the Google map's marker overlay reach the activity through this
            // handler; the same handler is given to the OSM marker overlay below through a static
            // setter called on the class rather than on an instance.
            markerOverlay.setHandler(uiHandler);
       
           
            routeOverlay= new com.luck.GgridReference.MapOverlays.RouteOverlay(context);
            mapView.getOverlays().add(markerOverlay);
            mapView.getOverlays().add(routeOverlay);

            myLocationOverlay = new com.luck.GgridReference.MapOverlays.CompassLocationOverlay(context,mapView);
            // Compass on but own tracking off: this overlay's position is pushed in by
            // startLocationUpdates through updateLocation, whereas the OSM overlay below tracks
            // location itself.
            myLocationOverlay.enableCompass();
            myLocationOverlay.disableMyLocation();

            osmMyLocationOverlay = new OsmMyLocationOverlay(context, osmView);
            // Enabled here and again in every onResume, and disabled in onPause, so its tracking
            // follows the activity's visible lifetime.
            osmMyLocationOverlay.enableMyLocation();
            osmMyLocationOverlay.enableCompass();

            mapView.getOverlays().add(myLocationOverlay);
            osmView.getOverlays().add(osmMyLocationOverlay);

        
            OsmResourceProvider provider = new OsmResourceProvider(context);
            osmMarkerOverlay = new OsmMarkerOverlay(context, overlayItems,
                    markerDrawable, null, provider);
            OsmMarkerOverlay.setUiHandler(uiHandler);
            osmPathOverlay = new OsmPathOverlay(provider);
            osmView.getOverlays().add(osmMarkerOverlay);
            osmView.getOverlays().add(osmPathOverlay);

            // A saved route is loaded only for a non-zero id; the task fills both lists first and
            // then the four overlays on the UI thread.
            if (waypointId != 0) {
                new LoadWaypointsTask().execute(waypointId);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All four actions are forced into the action bar, shown in the order they are added here.
        menu.add("Cancel").setOnMenuItemClickListener(cancelListener)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add("Clear all").setOnMenuItemClickListener(clearAllListener)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add("Clear last").setOnMenuItemClickListener(clearLastListener)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add("Done").setOnMenuItemClickListener(doneListener)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * These listener fields are initialised when the activity is constructed, before onCreate
     * runs, so they already exist when onCreate and onCreateOptionsMenu register them; each holds
     * a reference to this activity.
     */
    MenuItem.OnMenuItemClickListener clearAllListener = new ClearAllMenuListener(this);

    MenuItem.OnMenuItemClickListener cancelListener = new CancelMenuListener(this);

    MenuItem.OnMenuItemClickListener doneListener = new DoneMenuListener(this);

    MenuItem.OnMenuItemClickListener clearLastListener = new ClearLastMenuListener(this);

    View.OnClickListener addCoordClickListener = new AddCoordClickListener(this);

    View.OnClickListener inputDialogClickListener = new InputDialogClickListener(this);

    /**
     * Rewrites the coordinates box with one line per location in the chosen format. An empty list
     * returns before setText, so the box keeps whatever it held, and any exception becomes a toast
     * with the box unchanged.
     */
    final void updateCoordinatesText() {
        try {
            CoordinateFormat format = settings.getCoordinateSystem();
            String coordinatesText = "";

            if (format == CoordinateFormat.WGS84
                    ) {
                if (locations.size() == 0) {
                    return;
                }

                for (Location location : locations) {
                    // Plain decimal degrees, for example "51.5,-0.12", the same layout the WGS84
                    // branch of applyEnteredCoordinates splits on a comma.
                    coordinatesText += location.getLatitude() + "," + location.getLongitude() + "\n";
                }
            } else if (format == CoordinateFormat.MGRUTM
                    || format == CoordinateFormat.USNG_WGS84) {
                if (locations.size() == 0) {
                    return;
                }
                for (Location location : locations) {

                    coordinatesText+=new UtmFormatter().format(location.getLatitude(), location.getLongitude()) + "\n";
                }
            } else if (format == CoordinateFormat.MGRS_NAD27) {
                if (locations.size() == 0) {
                    return;
                }
                for (Location location : locations) {
                    coordinatesText+=MgrsNad27Converter.toMgrs(location.getLatitude(), location.getLongitude())+"\n";
                }
            } else if (format == CoordinateFormat.WGS84DMS) {
                if (locations.size() == 0) {
                    return;
                }

                for (Location location : locations) {
                    // Each axis becomes degrees, minutes and seconds separated by spaces, seconds
                    // with two decimals, and the two axes are joined by a comma, matching what the
                    // DMS branch of applyEnteredCoordinates splits apart.
                    DmsConverter converter =  new DmsConverter(location.getLatitude());
                    DecimalFormat df = new DecimalFormat("#0.00");
                    String latStr = converter.getDegrees() + " " + converter.getMinutes() + " " + df.format(converter.getSeconds());
                    converter = new DmsConverter(location.getLongitude());
                    df = new DecimalFormat("#0.00");
                    String lngStr = converter.getDegrees() + " " + converter.getMinutes() + " " + df.format(converter.getSeconds());
                    coordinatesText += latStr + "," + lngStr + "\n";
                }
            } else if (format == CoordinateFormat.UTM) {

                if (locations.size() == 0) {
                    return;
                }
                for (Location location : locations) {
                    UTM utm = UTM.latLongToUtm(LatLong.valueOf(location.getLatitude(),location.getLongitude(), NonSI.DEGREE_ANGLE), ReferenceEllipsoid.WGS84);
                    // The zone is padded to two digits with %02d, which parseUtmCoordinate relies
                    // on when reading the text back.
                    String utmStr = String.format("%02d%c %s %s", utm.longitudeZone(), utm.latitudeZone(), utm.eastingValue(SI.METER), utm.northingValue(SI.METER));
                    String[] utmParts = utmStr.split(" ");
                    // Splitting on spaces and truncating drops the fractional metres, e.g. "31U
                    // 448251.79 5411932.68" becomes "31U 448251 5411932".
                    coordinatesText+= utmParts[0] + " " +  Double.valueOf(utmParts[1]).intValue() + " " +  Double.valueOf(utmParts[2]).intValue()+"\n";
                }
            } else if (format == CoordinateFormat.GridReference) {
                if (locations.size() == 0) {
                    return;
                }
                // Read once per call and used for every line.
                int gridRefPlaces = settings.getGridPrecision();
                for (Location location : locations) {
                    // Input is given as longitude then latitude; the result's x is the easting and
                    // y the northing on the OSGB36 transverse Mercator grid.
                    ProjectedPoint point = ProjectionTransformer.transform(location.getLongitude(), location.getLatitude(),
                            "+proj=longlat +ellps=WGS84 +datum=WGS84 +no_defs",
                            "+proj=tmerc +lat_0=49 +lon_0=-2 +k=0.9996012717 +x_0=400000 +y_0=-100000 +ellps=airy +datum=OSGB36 +units=m +no_defs towgs84=446.448,-125.157,542.060,0.1502,0.2470,0.8421,-20.4894");
                    // The northing is raised by one metre before it is formatted.
                    point.y += 1.0;
                    coordinatesText+=GridReferenceConverter.toGridReference(point.x, point.y, gridRefPlaces)+"\n";
                }
            }
            coordinatesEditText.setText(coordinatesText);
        } catch (Exception e) {
            Toast.makeText(context, "Unexpected error\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when every line passes the check for its format; any exception, such as a line
     * without a comma in WGS84 or a line too short for MGRS, is caught and yields false. Only
     * MGRUTM, MGRS_NAD27 and WGS84 are checked here, so other formats pass and are tested only by
     * parsing in applyEnteredCoordinates.
     */
    static boolean validateCoordinates(String[]coordinates, CoordinateFormat format){
        try{
            for (String coord : coordinates) {
                coord = coord.trim();
                if(format==CoordinateFormat.MGRUTM){
                    // The parsed result is discarded; the call serves only to throw on a malformed
                    // line.
                    parseMgrsCoordinate(coord);
                }else if(format==CoordinateFormat.MGRS_NAD27){
                   if(!MgrsNad27Converter.isValidMgrs(coord)){
                       return false;
                   }
                }else if(format==CoordinateFormat.WGS84){
                    String lat = coord.split(",")[0];
                    String lng = coord.split(",")[1];        
                    // Latitude accepts up to two integer digits or exactly 90, so "51.5" and
                    // "90.00" match but "91" does not; longitude accepts up to 179 or exactly 180,
                    // so "-180" matches and "181" does not.
                    if (!(Pattern.matches("(-?[0-8]?[0-9](\\.\\d*)?)|-?90(\\.[0]*)?", lat)
                            && Pattern.matches("(-?(1[0-7][0-9]|[1-9]?[0-9])?(\\.\\d*)?)|-?180(\\.[0]*)?", lng))) {
                        return false;
                    }
                }
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Expects a fixed layout with no spaces: two-digit zone, one band letter, two 100 km square
     * letters, then the easting and northing digits. For example "33UXP0412" gives zone 33, band
     * U, square XP, easting "04" and northing "12".
     */
    public static MGRS parseMgrsCoordinate(String coordinate) {
        String digits = coordinate.substring(5);
        int digitCount = digits.length();
        int zoneNumber = Integer.valueOf(coordinate.substring(0,2)); 
        char latitudeBand = coordinate.substring(2,3).charAt(0);
        String square100k = coordinate.substring(3,5);
        String easting = digits.substring(0,digitCount/2);
        // The digits are split at half their count, so with an odd count the extra digit goes to
        // the northing.
        String northing = digits.substring(digitCount/2,digits.length());
        // Pad easting and northing to five digits
        switch(easting.length()){
        case 1 :
            easting = easting+"0000";
            northing = northing+"0000";
            break;
        case 2 :
                easting = easting+"000";
                northing = northing+"000";
                break;
        case 3 :
                easting = easting+"00";
                northing = northing+"00";
                break;
        case 4 :
                easting = easting+"0";
                northing = northing+"0";
                break;
         default:  
        }       
    
        // The result is built by the mil.nga MGRS library from the parsed parts.
        return MGRS.create(zoneNumber, latitudeBand,
                square100k.charAt(0), square100k.charAt(1), Long.valueOf(easting), Long.valueOf(northing));
    }

    View.OnClickListener myLocationClickListener = new MyLocationClickListener(this);

    View.OnClickListener mapModeClickListener = new MapModeClickListener(this);

    View.OnClickListener downloadMapsClickListener = new DownloadMapsClickListener(this);

    AdapterView.OnItemSelectedListener spinnerSelectListener = new SpinnerSelectListener(this);


    @Override
    public void onPause() {
        super.onPause();
        try {
            // Updates are stopped on every pause, and started again in onResume, so neither the
            // listener nor the OSM overlay keeps the location provider running in the background.
            // A failure here is only logged.
            locationManager.removeUpdates(gpsLocationListener);
            osmMyLocationOverlay.disableMyLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs on every pause while the flag is set, not only the first one.
        if (imported) {
            Toast.makeText(context, "Imported", Toast.LENGTH_LONG).show();
            Intent mainMenu = new Intent(context, MainMenuView.class);
            context.startActivity(mainMenu);
        }
    }
    /**
     * The count comes from points and the distance from locations, so the label is right only
     * while the two lists hold the same waypoints.
     */
    final void updateLabel(){
        if (points.size()>0){
            summaryLabel.setText(points.size() + " waypoint(s)"+" / "+formatTotalDistance());
        }
        else {
            summaryLabel.setText("Double tap on the map to add a waypoint");
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        updateLabel();
        if (waypointName != "") {
            waypointNameEditText.setText(waypointName);
        }
        // check settings to determine map mode to show
        if (settings.getMapMode() == 1) {
            mapSwitcher.setDisplayedChild(1);
            mapModeIndex = 1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause: the OSM overlay and the listener are turned back on each time the
        // screen returns.
        osmMyLocationOverlay.enableMyLocation();
        // Request location
        startLocationUpdates();
    }
    /**
     * Sums the straight-line distances between consecutive locations. The loop has no explicit end
     * check: on the last location get(i + 1) throws and the running sum is returned from the
     * catch. For A, B, C it adds A to B and B to C, then C throws; an empty or one-point list
     * gives 0.
     */
    private String formatTotalDistance(){
        Double distance = 0.0d;
        DecimalFormat df = new DecimalFormat("#0.00");
        int i = 0;
        for (Location loc : locations) {
            try {
                Location next = locations.get(i + 1);
                distance += loc.distanceTo(next);
                i++;
            } catch (Exception e) {
                return new DistanceFormatter(distance, context).format();
               
            }
        }
       return new DistanceFormatter(distance, context).format();
    }
    
    /**
     * The Google GeoPoint's microdegree integers go straight into the osmdroid int constructor,
     * which also takes microdegrees. The label is refreshed from points, so addWaypoint must
     * already have added this point for the count to include it.
     */
    private void addOverlayWaypoint(GeoPoint geoPoint) {
        org.osmdroid.util.GeoPoint oGeoPoint = new org.osmdroid.util.GeoPoint(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6());
        OverlayItem item = new OverlayItem("","",oGeoPoint);
        item.setMarker(this.markerDrawable);
        osmMarkerOverlay.addItem(item);
        osmPathOverlay.addPoint(oGeoPoint);
        updateLabel();
        osmView.postInvalidate();
    }
    
    /**
     * The Google map counterpart of addOverlayWaypoint, with the same need for addWaypoint to have
     * run first.
     */
    private void addMarkerPoint(GeoPoint geoPoint) {
        WaypointMarker marker = new WaypointMarker(geoPoint, "", "");
        marker.setMarker(this.markerDrawable);
        markerOverlay.addMarker(marker);
        routeOverlay.addPoint(geoPoint);
        updateLabel();
        mapView.postInvalidate();
    }

    /**
     * Overwrites the name and coordinates of the row whose ID is waypointId; the coordinates are
     * stored as the string form of getPoints() and the name is trimmed. The connection is closed
     * after the single statement.
     */
    static void updateWaypoint(AddWaypointsFromMap map) {
        WaypointData waypoint = new WaypointData();
        waypoint.id = map.waypointId;
        waypoint.setPoints(map.points);
        waypoint.name = map.waypointNameEditText.getText().toString().trim();
        SQLiteDatabase writableDatabase = new WaypointDatabase(map.context).helper.getWritableDatabase();
        writableDatabase.execSQL("UPDATE WAYPOINT_DATA SET COORDINATES = ?, NAME = ? WHERE ID = ?",
                new Object[]{waypoint.getPoints().toString(), waypoint.name, waypoint.id});
        writableDatabase.close();
    }

    static void showMarkerPoint(AddWaypointsFromMap map, GeoPoint geoPoint) {
        map.addMarkerPoint(geoPoint);
    }

    /**
     * Inserts a new row; no id is set on the WaypointData first.
     */
    static void saveNewWaypoint(AddWaypointsFromMap map) {
        WaypointData waypoint = new WaypointData();
        waypoint.name = map.waypointNameEditText.getText().toString().trim();
        waypoint.setPoints(map.points);
        new WaypointDatabase(map.context).insertWaypoint(waypoint);
    }

    static void showOverlayWaypoint(AddWaypointsFromMap map, GeoPoint geoPoint) {
        map.addOverlayWaypoint(geoPoint);
    }

    /**
     * Writes decimal latitude,longitude lines first and then lets updateCoordinatesText replace
     * them in the chosen format; if that call fails or the format matches none of its branches,
     * the decimal text stays in the box.
     */
    static void fillCoordinatesText(AddWaypointsFromMap map) {
        if (map.locations.size() != 0) {
            String coordinatesText = "";
            for (Location location : map.locations) {
                coordinatesText += location.getLatitude() + "," + location.getLongitude() + "\n";
            }
            map.coordinatesEditText.setText(coordinatesText);
            map.updateCoordinatesText();
        }
    }

    /**
     * Replaces the whole route with the lines typed into the input dialog. Copies of both lists
     * are taken first so that, if any line fails to parse, the catch block can put the previous
     * route back.
     */
    static void applyEnteredCoordinates(AddWaypointsFromMap map) {
        ArrayList<Location> locations = new ArrayList<Location>(map.locations);
        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>(map.points);
        try {
            CoordinateFormat format = map.settings.getCoordinateSystem();
            // One coordinate per line; String.split drops trailing empty strings, so a final
            // newline adds no empty line.
            String[] coordinates = map.coordinatesEditText.getText().toString().split("\n");
            if (!validateCoordinates(coordinates, format)) {
                Toast.makeText(map.context, "Incorrect coordinates format were entered.", Toast.LENGTH_LONG).show();
            } else {
                // The dialog is dismissed before parsing and shown again by the catch block with
                // the typed text still in it.
                map.inputDialog.dismiss();
                // Everything is cleared only after validation passes, so a rejected entry leaves
                // the current route untouched, and a line that fails to parse restores it below.
                // All six collections are cleared together so their indexes stay aligned.
                map.routeOverlay.getPoints().clear();
                map.markerOverlay.clearMarkers();
                map.osmMarkerOverlay.getItems().clear();
                map.osmPathOverlay.clearPoints();
                map.locations.clear();
                map.points.clear();
                if (format == CoordinateFormat.WGS84) {
                    for (String coord : coordinates) {
                        String[] latLng = coord.trim().split(",");
                        // Degrees are scaled to microdegrees and intValue truncates toward zero,
                        // e.g. 51.5 becomes 51500000.
                        Double lat = Double.valueOf(latLng[0]) * 1E6;
                        Double lng = Double.valueOf(latLng[1]) * 1E6;
                        GeoPoint geoPoint = new GeoPoint(lat.intValue(), lng.intValue());
                        // addWaypoint runs before the two display calls so that their label update
                        // counts the new point.
                        map.addWaypoint(geoPoint);
                        map.addMarkerPoint(geoPoint);
                        map.addOverlayWaypoint(geoPoint);
                    }
                } else if (format != CoordinateFormat.MGRUTM && format != CoordinateFormat.USNG_WGS84
                        && format != CoordinateFormat.MGRS_NAD27) {
                    if (format == CoordinateFormat.WGS84DMS) {
                        for (String coord : coordinates) {
                            String[] latLng = coord.trim().split(",");
                            // Degrees, minutes and seconds are separated by single spaces, the two
                            // axes by a comma.
                            String[] latParts = latLng[0].split(" ");
                            DmsConverter latitude = new DmsConverter(Double.parseDouble(latParts[0]),
                                    Double.parseDouble(latParts[1]), Double.parseDouble(latParts[2]));
                            String[] lngParts = latLng[1].split(" ");
                            DmsConverter longitude = new DmsConverter(Double.parseDouble(lngParts[0]),
                                    Double.parseDouble(lngParts[1]), Double.parseDouble(lngParts[2]));
                            Double lat = latitude.toDecimal() * 1E6;
                            Double lng = longitude.toDecimal() * 1E6;
                            GeoPoint geoPoint = new GeoPoint(lat.intValue(), lng.intValue());
                            map.addWaypoint(geoPoint);
                            map.addMarkerPoint(geoPoint);
                            map.addOverlayWaypoint(geoPoint);
                        }
                    } else if (format == CoordinateFormat.UTM) {
                        for (String coord : coordinates) {
                            // Uses the same space-separated layout that updateCoordinatesText
                            // writes; getCoordinates returns latitude first and longitude second.
                            LatLong latLong = UTM.utmToLatLong(parseUtmCoordinate(coord.trim()), ReferenceEllipsoid.WGS84);
                            Double lat = latLong.getCoordinates()[0] * 1E6;
                            Double lng = latLong.getCoordinates()[1] * 1E6;
                            GeoPoint geoPoint = new GeoPoint(lat.intValue(), lng.intValue());
                            map.addWaypoint(geoPoint);
                            map.addMarkerPoint(geoPoint);
                            map.addOverlayWaypoint(geoPoint);
                        }
                    } else if (format == CoordinateFormat.GridReference) {
                        for (String coord : coordinates) {
                            // Grid letters give the 100 km square; the letter I is not used
                            Double firstLetter = (double) (coord.toUpperCase().charAt(0) - "A".charAt(0));
                            Double secondLetter = (double) (coord.toUpperCase().charAt(1) - "A".charAt(0));
                            if (firstLetter > 7.0) {
                                firstLetter = firstLetter - 1.0;
                            }
                            if (secondLetter > 7.0) {
                                secondLetter = secondLetter - 1.0;
                            }
                            Double squareEast = (firstLetter - 2.0) % 5.0 * 5.0 + secondLetter % 5.0;
                            Double squareNorth = 19.0 - Math.floor(firstLetter / 5.0) * 5.0 - Math.floor(secondLetter / 5.0);
                            // Spaces are removed, so "TQ 30 80" and "TQ3080" both give the digits
                            // "3080".
                            String digits = coord.substring(2).replace(" ", "");
                            String eastingDigits = digits.substring(0, digits.length() / 2);
                            String northingDigits = digits.substring(digits.length() / 2);
                            // The square's index is prefixed to each half, so the example gives
                            // "530" and "180".
                            String eastingText = String.valueOf(squareEast.intValue()).concat(eastingDigits);
                            String northingText = String.valueOf(squareNorth.intValue()).concat(northingDigits);
                            Double easting = Double.valueOf(eastingText);
                            Double northing = Double.valueOf(northingText);
                            // Scale to metres depending on the number of digits
                            switch (digits.length()) {
                                case 0:
                                    easting = easting * 100000.0;
                                    northing = northing * 100000.0;
                                    break;
                                case 2:
                                    easting = easting * 10000.0;
                                    northing = northing * 10000.0;
                                    break;
                                case 4:
                                    easting = easting * 1000.0;
                                    northing = northing * 1000.0;
                                    break;
                                case 6:
                                    easting = easting * 100.0;
                                    northing = northing * 100.0;
                                    break;
                                case 8:
                                    easting = easting * 10.0;
                                    northing = northing * 10.0;
                                    break;
                                default:
                                    break;
                            }
                            Double[] eastingNorthing = {easting, northing};
                            // The inverse of the transform in updateCoordinatesText; the result's
                            // x is longitude and y latitude.
                            ProjectedPoint projected = ProjectionTransformer.transform(eastingNorthing[0], eastingNorthing[1],
                                    "+proj=tmerc +lat_0=49 +lon_0=-2 +k=0.9996012717 +x_0=400000 +y_0=-100000 +ellps=airy +datum=OSGB36 +units=m +no_defs towgs84=446.448,-125.157,542.060,0.1502,0.2470,0.8421,-20.4894",
                                    "+proj=longlat +ellps=WGS84 +datum=WGS84 +no_defs");
                            Double lat = projected.y * 1E6;
                            Double lng = projected.x * 1E6;
                            GeoPoint geoPoint = new GeoPoint(lat.intValue(), lng.intValue());
                            map.addWaypoint(geoPoint);
                            map.addMarkerPoint(geoPoint);
                            map.addOverlayWaypoint(geoPoint);
                        }
                    }
                } else {
                    for (String coord : coordinates) {
                        String trimmed = coord.trim();
                        GeoPoint geoPoint;
                        // MGRUTM and USNG_WGS84 go through parseMgrsCoordinate and the MGRS
                        // library's conversion; MGRS_NAD27 goes through MgrsNad27Converter.
                        if (format != CoordinateFormat.MGRS_NAD27) {
                            Point latLong = parseMgrsCoordinate(trimmed).toPoint();
                            Double lat = latLong.getLatitude() * 1E6;
                            Double lng = latLong.getLongitude() * 1E6;
                            geoPoint = new GeoPoint(lat.intValue(), lng.intValue());
                        } else {
                            Point latLong = MgrsNad27Converter.toLatLon(trimmed);
                            Double lat = latLong.getLatitude() * 1E6;
                            Double lng = latLong.getLongitude() * 1E6;
                            geoPoint = new GeoPoint(lat.intValue(), lng.intValue());
                        }
                        map.addWaypoint(geoPoint);
                        map.addMarkerPoint(geoPoint);
                        map.addOverlayWaypoint(geoPoint);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure in the branches above brings back the route and the dialog with
            // the typed lines, and shows this dialog rather than a toast.
            map.locations = locations;
            map.points = points;
            ClearLastMenuListener.redraw(map);
            map.inputDialog.show();
            AlertDialog.Builder dialog = new AlertDialog.Builder(map.context);
            dialog.setTitle("Incorrect Coordinate");
            dialog.setMessage("Incorrect coordinates were entered.\nPlease try again.");
            dialog.setCancelable(false);
            dialog.setPositiveButton("ok", null);
            dialog.show();
        }
    }

    /**
     * Offers two choices whose index, 0 for map view and 1 for aerial view, is passed to
     * MapModeSelectListener; Cancel just closes the dialog.
     */
    static void showMapModeDialog(AddWaypointsFromMap map) {
        String[] modes = {"Map view", "Aerial view"};
        AlertDialog.Builder dialog = new AlertDialog.Builder(map);
        dialog.setTitle("Map mode");
        dialog.setNegativeButton("Cancel", null);
        dialog.setItems(modes, new MapModeSelectListener(map));
        dialog.show();
    }

    /**
     * Reads "31U 448251 5411932" as zone 31, band U, easting 448251 and northing 5411932. The zone
     * must have two digits and the metres must be whole numbers, otherwise Integer.valueOf throws
     * and applyEnteredCoordinates falls into its catch block.
     */
    public static UTM parseUtmCoordinate(String coordinate) {
        String[] parts = coordinate.split(" ");
        int zoneNumber = Integer.valueOf(parts[0].substring(0,2)); 
        char latitudeBand = parts[0].substring(2).charAt(0); 
        int easting = Integer.valueOf(parts[1]);
        int northing = Integer.valueOf(parts[2]);
        return UTM.valueOf(zoneNumber,
                latitudeBand, easting, northing, SI.METER);
    }

    /**
     * Converts microdegrees back to degrees and appends to both lists at the same index; it
     * touches neither overlays nor the label, which callers update afterwards.
     */
    final void addWaypoint(GeoPoint geoPoint) {
        Location loc = new Location("");
        loc.setLatitude(geoPoint.getLatitudeE6() / 1000000.0d);
        loc.setLongitude(geoPoint.getLongitudeE6() / 1000000.0d);
        locations.add(loc);
        points.add(geoPoint);
    }
    
    /**
     * The same instance is registered in startLocationUpdates and removed in onPause, so a pause
     * removes exactly what the last resume registered.
     */
    LocationListener gpsLocationListener = new GpsLocationListener(this);

    /**
     * Requests updates from the first enabled provider, replaced by GPS whenever GPS is enabled.
     * An empty provider list makes get(0) throw, which leads to the dialog below.
     */
    final void startLocationUpdates() {
        try { 
            locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            String locationProvider = locationManager.getProviders(true).get(0);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationProvider = LocationManager.GPS_PROVIDER;
            }
            // The interval comes from the settings, and a minimum distance of 0 asks for updates
            // whether or not the device has moved.
            locationManager.requestLocationUpdates(locationProvider, settings.getUpdateInterval(), 0, gpsLocationListener);
            Location lastLocation = locationManager.getLastKnownLocation(locationProvider);         
            
            LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            
            // The displayed location comes from the first enabled provider with a cached fix, not
            // necessarily the one requested above. If none has a fix yet, location stays null and
            // nothing is shown until the first update arrives.
            for (String prov : lm.getProviders(true)) {
                if (lm.isProviderEnabled(prov)) {
                    location = lm.getLastKnownLocation(prov);
                    if (location != null)
                        break;
                }
            }
            if (location != null) {
                currentLocationPoint = new GeoPoint( (int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6) );
                myLocationOverlay.updateLocation(location);
            }
            return;
        } catch (Exception e) {
            // No location services
            e.printStackTrace();
            Log.d("grid", e.toString());
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Location provider");
            dialog.setMessage("No location provider detected.\nEnable GPS or Wireless network location service and try again.");
            dialog.setNegativeButton("OK", null);
            dialog.show();
        }
    }



    
    /**
     * Loads the saved route for the id given to execute, appends every point to both lists, and
     * returns the first point as the map centre, or null when there are none.
     */
    private final class LoadWaypointsTask extends AsyncTask {
        private ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            ArrayList<WaypointData> waypoints = new WaypointDatabase(context).getWaypoints((Integer)params[0],
                    WaypointDatabase.Mode.DEFAULT,false);
            GeoPoint center = null;
            Location loc;
            int i =0;
            for (WaypointData waypoint : waypoints) {
                for (GeoPoint geoPoint : waypoint.getPoints()) {
                    if (center == null) {
                        center = geoPoint;
                    }
                        loc = new Location("");
                        loc.setLatitude(geoPoint.getLatitudeE6() / 1000000.0d);
                        loc.setLongitude(geoPoint.getLongitudeE6() / 1000000.0d);
                        locations.add(loc);
                        points.add(geoPoint);
                        i++;
                        // The first number counts points across all waypoints returned and the
                        // second is the size of the current waypoint's list, so with a single
                        // waypoint the dialog reads "loading i of n".
                        publishProgress(new Integer[]{i, waypoint.getPoints().size()});
                }
            }
            return center;
        }

        @Override
        protected void onPostExecute(Object result) {
            GeoPoint point = (GeoPoint)result;
            // A null centre means no points were loaded, so only the progress dialog is closed.
            if (point == null) {
                progressDialog.dismiss();
                return;
            }
            mapController.setCenter(point);
            // The Google map is zoomed to 20 and the OSM map to 12 below, both centred on the
            // first point.
            mapController.setZoom(20);
            ArrayList<WaypointMarker> markers = new ArrayList<WaypointMarker>();
            ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
            Location location1=null;
            float dist;
            // With 500 or more points only markers at least 50 m apart are shown
            int i=0;
            for (GeoPoint geoPoint : points) {
                if ( location1 == null){
                    location1 = locations.get(i);
                }
                Location location2 = locations.get(i);
                dist = location1.distanceTo(location2);
                // The first point is compared with itself, giving 0, so it is always kept. With
                // 500 or more points, each later point is kept only when it lies at least 50 m
                // from the last kept one: points at 0, 30, 60 and 90 m along a line keep 0 and 60.
                if( dist >=50 || dist==0 ||points.size()<500 ) {
                    markers.add(new WaypointMarker(geoPoint,"",""));
                    items.add(new OverlayItem("","",new org.osmdroid.util.GeoPoint(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6())));
                    location1=location2;
                }
                i++;
            }
            markerOverlay.addMarkers(markers);
            // Only the markers are thinned; both path overlays receive every point.
            routeOverlay.addPoints(points);
            osmMarkerOverlay.addItems(items);
            osmPathOverlay.addPoints(points);
            org.osmdroid.util.GeoPoint oPoint = new org.osmdroid.util.GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
            osmView.getController().setZoom(12);
            osmView.getController().setCenter(oPoint);
            progressDialog.dismiss();
            // The toast appears only when the thinning above was in effect.
            if(points.size()>=500){   
                Toast.makeText(AddWaypointsFromMap.this, "Not all waypoint being displayed\n"
                        +"To improve performance only waypoint from every 50 meters being displayed." , Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AddWaypointsFromMap.this);
            progressDialog.setCancelable(false);
            // Placeholder text, replaced by the first onProgressUpdate.
            progressDialog.setMessage("-");
            progressDialog.setTitle("Please wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
        
        @Override
        protected void onProgressUpdate(Object[] progress) {
            // publishProgress was given an Integer[], which Java passes as the varargs array
            // itself, so the cast holds.
            Integer[] value=(Integer[]) progress;
            if(value[1]!=null && value[0] !=null )
            progressDialog.setMessage("loading " + value[0]+ " of "+ value[1]  );
        }
    }

    /**
     * Created with the activity, before onCreate hands it to both marker overlays.
     */
    Handler uiHandler = new UiHandler(this);

    // Map type switcher
    View.OnClickListener mapSwitchClickListener = new MapSwitchClickListener(this);
}
