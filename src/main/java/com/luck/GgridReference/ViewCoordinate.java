/*
 * Runs the main position screen: it shows the current position in a chosen coordinate system with
 * accuracy, altitude, speed and sun times, and tracks a target or a loaded waypoint set by
 * distance, bearing and arrival time on a Google map and an osmdroid map. Most update methods read
 * currentLocation or myLatitude/myLongitude and push their text to the Sandbox and SmartWatch
 * services when those are enabled and bound. The four target setters all end in addTarget, and
 * WaypointLoader replaces the waypoint lists in the background. waypointLocations, both marker
 * overlays and selectedWaypointIndex must stay index-aligned. onResume, onPause and the loader
 * start and stop the listeners through startSensors and stopSensors.
 */
package com.luck.GgridReference;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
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

import com.google.android.apps.mytracks.content.Track;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.LorbeNo.ViewCoordinateSavedState;
import com.luck.LorbeNo.Utils.CompassUtils;
import com.luck.LorbeNo.Compass.WaypointBearingView;
import com.luck.GgridReference.Converters.CoordinateConverter;
import com.luck.GgridReference.Converters.CoordinateFormatter;
import com.luck.GgridReference.Converters.DmsConverter;
import com.luck.GgridReference.Converters.MaidenheadLocator;
import com.luck.GgridReference.Converters.MgrsNad27Converter;
import com.luck.GgridReference.Converters.SwissGrid;
import com.luck.GgridReference.Converters.UtmFormatter;
import com.luck.LorbeNo.Data.ViewCoordinateData;
import com.luck.GgridReference.Help.HelpOverlay;
import com.luck.GgridReference.Listeners.GpsOsmModeClickListener;
import com.luck.LorbeNo.LiveView.SandboxPluginService;
import com.luck.GgridReference.MapOverlays.CompassLocationOverlay;
import com.luck.GgridReference.MapOverlays.MarkerOverlay;
import com.luck.GgridReference.MapOverlays.RouteOverlay;
import com.luck.GgridReference.MapOverlays.TrackOverlay;
import com.luck.LorbeNo.MyTracks.MyTracksRecordingButton;
import com.luck.GgridReference.Osm.OsmMarkerOverlay;
import com.luck.GgridReference.Osm.OsmMyLocationOverlay;
import com.luck.GgridReference.Osm.OsmPathOverlay;
import com.luck.GgridReference.Osm.OsmResourceProvider;
import com.luck.GgridReference.Osm.OsmTrackOverlay;
import com.luck.GgridReference.Osm.OsmView;
import com.luck.GgridReference.Overlay.WaypointMarker;
import com.luck.GgridReference.SpacialTools.LightControlButton;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luck.GgridReference.Utils.GeoUtils;
import com.luck.GgridReference.Utils.ThemeHelper;
import com.luck.GgridReference.ViewUtils.FlingAndScrollViewer;
import com.luck.LorbeNo.Wearable.ViewCoordinateServiceConnector;
import com.sonyericsson.extras.liveview.smartwatch.SmartWatchExtensionService;
import com.sonyericsson.extras.liveview.smartwatch.a_2.a_3;
import com.sonyericsson.extras.liveview.smartwatch.g;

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

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.overlay.OverlayItem;
import org.jscience.geography.coordinates.LatLong;
import org.jscience.geography.coordinates.UTM;
import org.jscience.geography.coordinates.crs.ReferenceEllipsoid;

public class ViewCoordinate extends LicenseCheckActivity implements MapListener {
    protected final long lastUpdateTime = 0;
    /**
     * Minimum time in milliseconds between location updates; startLocationUpdates replaces it with
     * the settings value before it is used.
     */
    private int minUpdateTime = 8000;
    protected final int codeOne = 1;
    protected final int codeTwo = 2;
    protected final int codeThree = 3;
    protected final int codeFour = 4;
    protected final int codeFive = 5;
    protected final int codeSix = 6;
    protected final int codeSeven = 7;
    /**
     * Up to two decimals, used for speeds: 11.1845 becomes "11.18" and 18.0 becomes "18".
     */
    final DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");
    /**
     * No decimals, used for bearings in degrees: 45.6 becomes "46".
     */
    final DecimalFormat wholeNumberFormat = new DecimalFormat("#");
    /**
     * Collects the shown coordinate and the sun times; sendDataToWear hands this object to the
     * wearable connector.
     */
    ViewCoordinateData data;
    ViewSwitcher mapSwitcher;
    ImageButton mapSwitchButton;
    ImageButton gpsOsmMapModeButton;
    ImageButton gpsOsmMapToggleButton;
    /**
     * Targets and waypoints as Locations. selectedWaypointIndex, marker taps and auto-advance all
     * index into this list, so it must line up with the marker overlays.
     */
    ArrayList<Location> waypointLocations;
    OsmMyLocationOverlay osmCompassOverlay;
    OsmTrackOverlay osmTrackOverlay;
    OsmMarkerOverlay osmWaypointOverlay;
    OsmPathOverlay osmTargetOverlay;
    OsmPathOverlay osmRouteOverlay;
    /**
     * Points of the route line on both maps, in microdegrees. After a waypoint load it holds every
     * point read, not the thinned set.
     */
    ArrayList<GeoPoint> waypointPoints;
    MarkerOverlay waypointMarkers;
    private RouteOverlay waypointOverlay;
    /**
     * Set once refreshOsmMap has queued the saved map positions, so the restore happens only once
     * per instance.
     */
    boolean initialized = false;
    boolean restoredTarget = false;
    /**
     * Satellite count shown next to the GPS accuracy in updateAccuracy.
     */
    int satelliteCount = 0;
    /**
     * State restored in onCreate; refreshOsmMap also reads it once to put both maps back where
     * they were.
     */
    ViewCoordinateSavedState savedState;
    CompassLocationOverlay compassOverlay;
    TextView coordinateText;
    TextView accuracyText;
    TextView compassDigitalText;
    TextView compassMilsText;
    TextView compassDigitalSmallText;
    TextView compassMilsSmallText;
    TextView altitudeText;
    TextView targetText;
    TextView targetDistanceText;
    TextView gpsSpeedText;
    TextView waypointBearingDigitalText;
    TextView waypointBearingMilsText;
    TextView etaMinutesText;
    TextView etaText;
    TextView sunriseText;
    TextView sunsetText;
    TextView snrText;
    /**
     * Set after the osmdroid map's first zoom to 13, so later refreshes keep the current zoom.
     */
    boolean zoomedInitially = false;
    boolean paused = false;
    int unusedCounter = 0;
    /**
     * 0 shows the Google map and 1 the osmdroid map. It also picks which map sendMapToSmartWatch
     * captures and which overlay drawRecordedTrack refreshes.
     */
    int mapMode = 0;
    UtmFormatter utmFormatter = new UtmFormatter();
    Context context;
    String gpsProvider = "";
    Boolean hasGpsFix = false;
    Boolean hasNetworkFix = false;
    /**
     * While true, updateLocation and refreshOsmMap recentre the maps on each fix.
     */
    Boolean followLocation = true;
    /**
     * Id of the stored waypoint set that was loaded, or -1 when none. It is saved across restarts
     * so the set can be reloaded.
     */
    int waypointId = -1;
    Intent wearIntent;
    AppPreferences settings;
    int lastWaypointIndex = -1;
    int lastSelectedIndex = -1;
    int pendingIndex = -1;
    Boolean targetFromWaypoint = false;
    /**
     * Names of the targets added by addTarget, in the order they were added.
     */
    ArrayList<String> targetNames = new ArrayList<String>();
    /**
     * Stays 0 until the first fix zooms the Google map to 17. After that, later fixes leave the
     * zoom alone.
     */
    int zoomLevel = 0;
    float largeAngle = (float) 55.0;
    float mediumAngle = 40;
    float smallAngle = 30;
    /**
     * Initial bearing to the target in degrees, as returned by Location.bearingTo (-180..180). The
     * target setters and updateTargetOverlay refresh it.
     */
    float bearingToTarget = (float) 90.0;
    GeomagneticField geomagneticField;
    float accuracy = 0;
    Location targetLocation;
    /**
     * Position that updateLocation last applied to the Google map. The target setters measure
     * distance from it, and updateCoordinate uses it for grid reference, tetrad, OSGB36 and UTM.
     */
    Double myLatitude;
    Double myLongitude;
    /**
     * Target position. These are boxed values, so they stay null until a target is set, and
     * unboxing them before then throws.
     */
    Double targetLatitude;
    Double targetLongitude;
    String sunsetTime;
    String sunriseTime;
    MapView mapView;
    MapController mapController;
    DisplayMetrics displayMetrics;
    CoordinateConverter coordinateConverter;
    /**
     * Number of digits passed to the grid converter; onCreate replaces it with the settings value.
     */
    int gridPrecision = 10;
    CompassUtils compass;
    OsmView osmMapView;
    WaypointBearingView waypointBearingView;
    ImageButton mapModeButton;
    ImageButton mapToggleButton;
    ImageButton mapCompassButton;
    MyTracksRecordingButton recordingButton;
    ImageButton locationLockButton;
    ImageButton waypointDialogButton;
    LocationManager locationManager;
    private com.google.android.apps.mytracks.content.a_2 trackProvider;
    TrackOverlay trackOverlay;
    Location currentLocation;
    Display display;
    FlingAndScrollViewer flingScrollViewer;
    GpsStatus gpsStatus;
    /**
     * Picks the branch that updateCoordinate runs; onCreate reads it from the settings.
     */
    CoordinateFormat coordinateSystem = CoordinateFormat.GridReference;
    GpsStatusListener gpsStatusListener;
    /**
     * Items of the Change datum dialog; CoordinateSystemListener handles the choice.
     */
    final String[] coordinateSystemNames = new String[]{"Grid reference", "Tetrad", "OSGB36", "WGS84", "MGRS", "USNG",
            "Maidenhead", "CH1903 (Swiss grid)", "DMS", "UTM"};
    LightControlButton lightControlButton;
    ProgressDialog loadingDialog;
    int refreshRate;
    private RouteOverlay targetRouteOverlay;
    private SensorManager sensorManager;
    private ProgressDialog forceLoadDialog;
    ViewCoordinateServiceConnector wearConnector;
    boolean wearBound;
    ProgressDialog wearDialog;
    Runnable connectRunnable;
    /**
     * Created together with the activity, so its posted runnables run on the thread that built it,
     * normally the main thread.
     */
    final Handler delayHandler = new Handler();
    /**
     * These drawables are static, so every instance shares them; each onCreate reloads them from
     * resources.
     */
    private static Drawable arrowMarker;
    private static Drawable blueCircleMarker;
    private static Drawable greenCircleMarker;
    /**
     * Index of the current target in waypointLocations, or -1 when none is selected.
     * updateWaypointBearing shows nothing while it is -1.
     */
    int selectedWaypointIndex = -1;
    float heading;
    float arrowBearing;
    /**
     * Set when the screen is opened to show a waypoint set. startSensors then shows the wait
     * dialog, and WaypointLoader clears the flag when it finishes.
     */
    boolean pendingWaypointLoad;
    boolean loadingWaypoints;
    GpsStatusListener.Callback gpsStatusCallback;
    LocationListener locationListener;
    private final SensorEventListener compassListener = new CompassSensorListener(this);
    Handler updateHandler = new UpdateHandler(this);
    Handler uiHandler = new UiHandler(this);
    View.OnClickListener mapModeClickListener = new MapModeClickListener(this);
    View.OnClickListener mapToggleClickListener = new MapToggleClickListener(this);
    View.OnClickListener mapSwitchClickListener = new MapSwitchClickListener(this);
    View.OnClickListener waypointDialogClickListener = new WaypointDialogClickListener(this);
    View.OnClickListener compassClickListener = new CompassClickListener(this);
    View.OnClickListener lockClickListener = new LockClickListener(this);
    Handler dialogHandler = new DialogHandler(this);
    int statusCounter;
    Handler recordingHandler;
    HelpOverlay helpOverlay;
    private ServiceConnection sandboxConnection;
    private ServiceConnection smartWatchConnection;
    ServiceConnection wearConnection;
    SandboxPluginService sandboxService;
    SmartWatchExtensionService smartWatchService;
    /**
     * Each of these is checked together with its setting before every push to that service, and
     * onDestroy unbinds only the connections marked bound.
     */
    boolean sandboxBound = false;
    boolean smartWatchBound = false;

    /**
     * Builds the handlers, listeners and service connections that need a reference to the
     * activity, so they exist before onCreate wires them to views and services.
     */
    public ViewCoordinate() {
        this.zoomedInitially = false;
        this.data = new ViewCoordinateData();
        this.waypointLocations = new ArrayList();
        this.waypointPoints = new ArrayList();
        this.recordingHandler = new RecordingHandler(this);
        this.sandboxConnection = new SandboxConnection(this);
        this.smartWatchConnection = new SmartWatchConnection(this);
        this.wearConnection = new WearConnection(this);
        this.statusCounter = 0;
        this.sandboxBound = false;
        this.smartWatchBound = false;
        this.wearBound = false;
        this.refreshRate = 1000;
        this.pendingWaypointLoad = false;
        this.loadingWaypoints = true;
        this.gpsStatusCallback = new GpsStatusCallbackImpl(this);
        this.locationListener = new LocationUpdateListener(this);
    }

    /**
     * Returns the initial great-circle bearing from the first location to the second, in degrees
     * clockwise from north. atan2 gives -180..180, so adding 360 and taking the remainder brings
     * it into 0..360. Example: from (0,0) to (0,1), y is sin 1° and x is 0, which gives 90; to
     * (0,-1) the raw result is -90, which becomes 270.
     */
    public static double bearingBetween(Location location1, Location location2) {
        double lat1 = Math.toRadians(location1.getLatitude());
        double lon1 = Math.toRadians(location1.getLongitude());
        double lat2 = Math.toRadians(location2.getLatitude());
        double lon2 = Math.toRadians(location2.getLongitude());
        double lonDelta = lon2 - lon1;
        double y = Math.sin(lonDelta) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lonDelta);
        double bearing = Math.atan2(y, x);
        return (Math.toDegrees(bearing) + 360) % 360;
    }

    /**
     * index must be a valid position in waypointLocations, and currentLocation must already be set,
     * because the distance is taken from it without a null check.
     */
    private void selectWaypoint(int index) {
        // Makes the waypoint at index the target and redraws the line and markers through
        // updateTargetOverlay. The formatted position written afterwards replaces the "Selected
        // from waypoint" label that updateTargetOverlay sets.
        targetFromWaypoint = true;
        selectedWaypointIndex = index;
        targetLocation = waypointLocations.get(index);
        Location location = waypointLocations.get(index);
        setTargetLocation(location.getLatitude(), location.getLongitude());
        updateTargetOverlay();
        targetText.setText(CoordinateFormatter.format(context, location));
        String formattedDistance = new DistanceFormatter(currentLocation.distanceTo(targetLocation), context).format();
        targetDistanceText.setText(formattedDistance);
    }

    /**
     * Copies the current fix into myLatitude and myLongitude and onto the Google map, then redraws
     * the target line. If there is no fix, the first block throws and only a toast appears;
     * latitude then stays 0.0, and the next check treats that as no position.
     */
    final void updateLocation(Boolean updateMap, Boolean buildPoint) {
        Double latitude = 0.0;
        Double longitude = 0.0;
        try {
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
            Log.d("grid", latitude + "/" + longitude);
            if (buildPoint) {
                new GeoPoint(latitude.intValue(), longitude.intValue());
            }
        } catch (NullPointerException e) {
            Toast.makeText(context, "Refreshing location information", Toast.LENGTH_LONG).show();
        }
        // A latitude of exactly 0.0 counts as no fix, so the map is left alone; updateMap false
        // skips this step as well.
        if (latitude.doubleValue() != 0.0 && updateMap) {
            myLatitude = latitude;
            myLongitude = longitude;
            GeoPoint point = new GeoPoint((int) (currentLocation.getLatitude() * 1E6),
                    (int) (currentLocation.getLongitude() * 1E6));
            // The marker overlay goes onto the Google map only while that map has no overlays at
            // all.
            if (mapView.getOverlays().size() == 0) {
                mapView.getOverlays().add(waypointMarkers);
            }
            // On the first fix only, the map zooms to 17 and zoomLevel records it, so later fixes
            // leave the zoom unchanged.
            if (zoomLevel == 0) {
                mapController.setZoom(17);
                zoomLevel = 17;
            }
            if (followLocation) {
                mapController.setCenter(point);
            }
        }
        // The target line is redrawn unless the target text contains "not set". A failure while
        // redrawing is only logged.
        if (!targetText.getText().toString().contains("not set")) {
            try {
                updateTargetOverlay();
            } catch (Exception e) {
                Log.d("grid", "326: " + e.getMessage());
            }
        }
    }

    /**
     * The speed arrives in metres per second and is converted to the chosen distance unit: 5 m/s
     * shows as "18 km/h", "11.18 mi/h" or "5 m/s". Any other unit leaves the text empty.
     */
    final void updateSpeed(Float speed) {
        try {
            String text = "";
            if (settings.getDistanceUnit().equals(DistanceUnit.km)) {
                text = twoDecimalFormat.format(speed.floatValue() * 3.6) + " km/h";
            } else if (settings.getDistanceUnit().equals(DistanceUnit.mi)) {
                text = twoDecimalFormat.format(speed.floatValue() * 2.2369) + " mi/h";
            } else if (settings.getDistanceUnit().equals(DistanceUnit.m)) {
                text = twoDecimalFormat.format(speed) + " m/s";
            }
            gpsSpeedText.setText(text);
            // Each service gets the same text only when it is enabled in the settings and its
            // connection is bound.
            if (settings.isSandboxEnabled() && sandboxBound) {
                sandboxService.setSpeed(text);
            }
            if (settings.isSmartWatchEnabled() && smartWatchBound) {
                smartWatchService.a(a_3.ACTION_SET_SPEED, text);
            }
        } catch (Exception e) {
            Log.d("grid", "543: " + e.toString());
        }
    }

    /**
     * Reads an MGRS reference written without spaces: a two-digit zone, one band letter, two
     * square letters, then digits split in half into easting and northing. The result becomes a
     * new waypoint through addTarget, with distance shown from myLatitude/myLongitude. A bad
     * string or a missing stored position ends in the catch and the "Incorrect target" toast.
     */
    final void setTargetFromMgrs(String mgrs) {
        try {
            String digits = mgrs.substring(5);
            int length = digits.length();
            int zone = Integer.valueOf(mgrs.substring(0, 2));
            char latitudeBand = mgrs.substring(2, 3).charAt(0);
            String square = mgrs.substring(3, 5);
            // The split is at length / 2, so with an odd digit count the northing gets the extra
            // digit.
            Integer easting = Integer.valueOf(digits.substring(0, length / 2));
            Integer northing = Integer.valueOf(digits.substring(length / 2));
            // scale easting and northing to metres by the number of digits given
            switch (length / 2) {
                // Example: "30UWE1234" gives the digits "1234", so easting is 12 and northing is
                // 34, which become 12000 and 34000 metres. Five digits each (1 m) fall through to
                // default unchanged.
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
                default:
                    break;
            }
            // The mgrs library builds the reference from its parts and returns its latitude and
            // longitude.
            Point latLong = MGRS.create(zone, latitudeBand, square.charAt(0), square.charAt(1),
                    easting.longValue(), northing.longValue()
                    ).toPoint();
            Location target = new Location(LocationManager.GPS_PROVIDER);
            target.setLatitude(latLong.getLatitude());
            target.setLongitude(latLong.getLongitude());
            targetLatitude = latLong.getLatitude();
            targetLongitude = latLong.getLongitude();
            // Distance and bearing are measured from myLatitude/myLongitude, the position last put
            // on the map, not from currentLocation.
            Location current = new Location(LocationManager.GPS_PROVIDER);
            current.setLatitude(myLatitude);
            current.setLongitude(myLongitude);
            float distance = current.distanceTo(target);
            bearingToTarget = current.bearingTo(target);
            Log.d("grid", String.valueOf(distance));
            targetText.setText(mgrs);
            DistanceFormatter formatter = new DistanceFormatter(distance, context);
            targetDistanceText.setText("" + formatter.format());
            targetFromWaypoint = false;
            // addTarget appends the target as a new waypoint, selects it and redraws the line;
            // updateWaypointArrow then refreshes the arrow view.
            addTarget(mgrs, targetLatitude.doubleValue(), targetLongitude.doubleValue());
            updateWaypointArrow();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Incorrect target has been set", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Appends one target to every waypoint structure at once: the name list, the path points, the
     * Google markers and route, the osmdroid markers and route, and waypointLocations. It then
     * selects the target. Coordinates become microdegrees by truncation: 51.5012345 gives
     * 51501234.
     */
    final void addTarget(String name, double latitude, double longitude) {
        targetNames.add(name);
        waypointPoints.add(new GeoPoint((int) (latitude * 1E6), (int) (1E6 * longitude)));
        waypointMarkers.addMarker(
                new WaypointMarker(new GeoPoint((int) (latitude * 1E6), (int) (1E6 * longitude)), name, ""));

        waypointOverlay.setPoints(waypointPoints);
        osmWaypointOverlay.addItem(new OverlayItem(name, "", new org.osmdroid.util.GeoPoint((int) (latitude * 1E6),
                (int) (1E6 * longitude))));
        osmRouteOverlay.setPoints(waypointPoints);
        targetFromWaypoint = true;
        // The new marker is the last one, so its index is size minus one. That matches its
        // position in waypointLocations only while both lists have the same length.
        selectedWaypointIndex = waypointMarkers.size() - 1;
        Location targetLocation = new Location("");
        targetLocation.setLatitude(latitude);
        targetLocation.setLongitude(longitude);
        waypointLocations.add(targetLocation);
        setTargetLocation(latitude, longitude);
        // Adding the first target also attaches the overlays to both maps and shows the waypoint
        // list button.
        if (waypointMarkers.size() == 1) {
            addTargetOverlays();
            waypointDialogButton.setVisibility(View.VISIBLE);

        }
        updateTargetOverlay();
    }

    /**
     * Replaces targetLocation with a new Location and stores the boxed copies that
     * updateTargetOverlay and updateEta read.
     */
    final void setTargetLocation(double latitude, double longitude) {
        targetLocation = new Location("Target");
        targetLocation.setLatitude(latitude);
        targetLocation.setLongitude(longitude);
        targetLatitude = latitude;
        targetLongitude = longitude;
    }

    /**
     * Captures whichever map is on screen (osmdroid when mapMode is 1, Google otherwise) by
     * rebuilding its drawing cache and copying it into a new bitmap. The bitmap goes to g.a, and
     * the string it returns is sent to the SmartWatch service. Nothing happens unless that
     * connection is bound.
     */
    final void sendMapToSmartWatch() {
        if (smartWatchBound) {
            if (mapMode == 1) {
                // Caching is switched on and the old cache dropped before rebuilding, so the copy
                // shows the map as it is now.
                osmMapView.setWillNotCacheDrawing(false);
                osmMapView.destroyDrawingCache();
                osmMapView.buildDrawingCache();
                Bitmap bitmap = Bitmap.createBitmap(osmMapView.getDrawingCache(false));
                if (bitmap != null) {
                    String fileName = g.a(context, bitmap);
                    smartWatchService.a(a_3.ACTION_SET_MAP_FILE_NAME, fileName);
                }
            } else {
                mapView.setWillNotCacheDrawing(false);
                mapView.destroyDrawingCache();
                mapView.buildDrawingCache();
                Bitmap bitmap = Bitmap.createBitmap(mapView.getDrawingCache(false));
                if (bitmap != null) {
                    String fileName = g.a(context, bitmap);
                    smartWatchService.a(a_3.ACTION_SET_MAP_FILE_NAME, fileName);
                }
            }
        }
    }

    /**
     * Formats a bearing as whole degrees plus the compass heading text from CompassUtils, and as
     * mils, for the screen and the services.
     */
    final void updateWaypointBearing(float bearing) {
        // Nothing is shown until a waypoint is selected; -1 means none. The bearing is the
        // target's true bearing, 0..360.
        if (selectedWaypointIndex != -1) {
            // Minus signs are removed from both texts, so -30 would show as "30°".
            String degrees = wholeNumberFormat.format(bearing).replace("-", "") + "\u00b0 "
                    + compass.getHeading(bearing);
            String mils = compass.getMils(bearing).replace("-", "");
            waypointBearingDigitalText.setText(degrees);
            waypointBearingMilsText.setText(mils);
            if (settings.isSandboxEnabled() && sandboxBound) {
                sandboxService.setWaypointBearing(degrees);
                sandboxService.setWaypointMils(mils);
            }
            if (settings.isSmartWatchEnabled() && smartWatchBound) {
                smartWatchService.a(a_3.ACTION_SET_WAYPOINT_BEARING, degrees);
                smartWatchService.a(a_3.ACTION_SET_WAYPOINT_MILS, mils);
            }
        }
    }

    /**
     * Follows the same steps as setTargetFromMgrs, except that MgrsNad27Converter parses the whole
     * string. Any failure, including no stored position, shows the same toast.
     */
    final void setTargetFromMgrsNad27(String mgrs) {
        try {
            // The NAD27 reference is read back as a WGS84 latitude and longitude.
            Point latLong = MgrsNad27Converter.toLatLon(mgrs);
            Location target = new Location(LocationManager.GPS_PROVIDER);
            target.setLatitude(latLong.getLatitude());
            target.setLongitude(latLong.getLongitude());
            targetLatitude = latLong.getLatitude();
            targetLongitude = latLong.getLongitude();
            Location current = new Location(LocationManager.GPS_PROVIDER);
            current.setLatitude(myLatitude);
            current.setLongitude(myLongitude);
            float distance = current.distanceTo(target);
            bearingToTarget = current.bearingTo(target);
            Log.d("grid", String.valueOf(distance));
            targetText.setText(mgrs);
            DistanceFormatter formatter = new DistanceFormatter(distance, context);
            targetDistanceText.setText("" + formatter.format());
            targetFromWaypoint = false;
            addTarget(mgrs, targetLatitude.doubleValue(), targetLongitude.doubleValue());
            updateWaypointArrow();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Incorrect target has been set", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing until there is a fix. Centring is posted to the map's message queue when
     * following is on, and the zoom of 13 is applied on the first call only.
     */
    final void refreshOsmMap() {
        if (currentLocation != null) {
            if (followLocation) {
                osmMapView.post(new CenterMapRunnable(this));
            }
            osmMapView.postInvalidate();
            if (!zoomedInitially) {
                osmMapView.getController().setZoom(13);
                zoomedInitially = true;
            }
            // restore the map positions once after a saved state
            if (savedState != null && !initialized) {
                // initialized is set before posting, so a later call cannot queue the restore a
                // second time.
                initialized = true;
                mapView.post(new RestoreMapRunnable(this));
                osmMapView.post(new RestoreOsmMapRunnable(this));
            }
        }
    }

    /**
     * Chooses a provider and requests updates every minUpdateTime ms. GPS is used whenever it is
     * enabled. Otherwise the last enabled provider with coarse accuracy is used, or the first
     * enabled one if none is coarse. With no enabled provider, get(0) throws and a dialog asks the
     * user to turn location on.
     */
    final void startLocationUpdates() {
        try {
            locationManager = (LocationManager) ViewCoordinate.this.getSystemService(LOCATION_SERVICE);
            List<String> list = locationManager.getProviders(true);
            String bestProvider = list.get(0);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                bestProvider = LocationManager.GPS_PROVIDER;
                gpsProvider = LocationManager.GPS_PROVIDER;
            } else {
                Iterator<String> iterator = list.iterator();
                while (iterator.hasNext()) {
                    String provider = iterator.next();
                    if (locationManager.getProvider(provider).getAccuracy() == Criteria.ACCURACY_COARSE) {
                        gpsProvider = provider;
                        bestProvider = provider;
                    }
                }
            }
            Log.d("grid", bestProvider);
            // The interval is read from the settings on each start, so a changed value takes
            // effect the next time updates begin.
            minUpdateTime = (int) settings.getUpdateInterval();
            Log.d("grid", "MINIMUM_TIME_BETWEEN_UPDATE:" + minUpdateTime);
            // A minimum distance of 0 means updates are limited by time only.
            locationManager.requestLocationUpdates(bestProvider, minUpdateTime, (float) 0, locationListener);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("grid", "487: " + ex.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Location provider");
            builder.setMessage(
                    "No location provider detected.\nEnable GPS or Wireless network location service and try again.");
            builder.setNegativeButton("OK", null);
            builder.show();
        }
    }

    /**
     * GPS fixes show accuracy with the satellite count, plus altitude when the fix has one. Fixes
     * from other providers show accuracy with the locality found by reverse geocoding, and
     * altitude reads "not available".
     */
    final void updateAccuracy() {
        if (currentLocation == null) {
            Log.d("mLocation", "NULL");
        } else if (currentLocation.getProvider().contentEquals("gps")) {
            DistanceFormatter formatter = new DistanceFormatter(accuracy, context);
            String text = formatter.format() + " from " + satelliteCount + " satellites";
            accuracyText.setText(text);
            if (settings.isSandboxEnabled() && sandboxBound) {
                sandboxService.setAccuracy(formatter.format());
            }
            if (settings.isSmartWatchEnabled() && smartWatchBound) {
                smartWatchService.a(a_3.ACTION_SET_ACCURACY, formatter.format());
            }
            if (currentLocation.hasAltitude()) {
                String altitude = new DistanceFormatter(currentLocation.getAltitude(), context).format();
                altitudeText.setText(altitude);
                if (settings.isSandboxEnabled() && sandboxBound) {
                    sandboxService.setAltitude(altitude);
                }
                if (settings.isSmartWatchEnabled() && smartWatchBound) {
                    smartWatchService.a(a_3.ACTION_SET_ALTITUDE, altitude);
                }
            }
        } else {
            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = null;
            try {
                // The geocoder runs synchronously on the calling thread. An IOException leaves
                // addresses null, and the plain text is shown.
                addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            DistanceFormatter formatter = new DistanceFormatter(accuracy, context);
            String text = formatter.format() + " from network.";
            if (settings.isSandboxEnabled() && sandboxBound) {
                sandboxService.setAccuracy(formatter.format());
            }
            if (settings.isSmartWatchEnabled() && smartWatchBound) {
                smartWatchService.a(a_3.ACTION_SET_ACCURACY, formatter.format());
            }
            String textWithLocality;
            try {
                // An empty address list makes get(0) throw, and the catch also falls back to the
                // plain text.
                textWithLocality = addresses != null ? text + " (" + addresses.get(0).getLocality() + ")" : text;
            } catch (Exception e) {
                textWithLocality = text;
            }
            accuracyText.setText(textWithLocality);
            altitudeText.setText("not available");
        }
    }

    /**
     * Shows the UTM string on two lines by splitting off its last ten characters as two
     * five-character groups: a string ending "1234567890" ends with a new line and "12345 67890".
     * A string shorter than ten characters makes substring throw, which is only logged.
     */
    final void updateCoordinateDisplay() {
        try {
            String utmString = new UtmFormatter().format(currentLocation.getLatitude(), currentLocation.getLongitude());
            String formattedUtm = utmString.substring(0, utmString.length() - 10) + "\n"
                    + utmString.substring(utmString.length() - 10, utmString.length() - 5) + " "
                    + utmString.substring(utmString.length() - 5);

            coordinateText.setText(formattedUtm);
            data.setCoordinate(formattedUtm);
            if (settings.isSandboxEnabled() && sandboxBound) {
                sandboxService.setLatitude(formattedUtm);
            }
            if (settings.isSmartWatchEnabled() && smartWatchBound) {
                smartWatchService.a(a_3.ACTION_SET_GRID, formattedUtm);
            }
        } catch (Exception e) {
            Log.d("grid", e.toString());
        }
    }

    /**
     * Formats the position in the system held in coordinateSystem, shows it, stores it in data and
     * pushes it to the services. The checks are separate ifs, but only the branch equal to the
     * current value runs. Grid reference, tetrad, OSGB36 and UTM read myLatitude/myLongitude,
     * which updateLocation sets only when it moves the map. The other systems read
     * currentLocation.
     */
    final void updateCoordinate() {
        if (coordinateSystem == CoordinateFormat.GridReference) {
            try {
                // A latitude of exactly 0.0 counts as no position and leaves the text as it was. A
                // null value makes the unboxing throw, which is logged.
                if (myLatitude.doubleValue() != 0.0) {
                    // The converter returns its results in fields, so convert must run before
                    // gridReference or the OSGB36 fields are read.
                    coordinateConverter.convert(myLatitude.doubleValue(), myLongitude.doubleValue(), gridPrecision);
                    String gridReference = coordinateConverter.gridReference;
                    coordinateText.setText(gridReference);
                    data.setCoordinate(gridReference);
                    if (settings.isSandboxEnabled() && sandboxBound) {
                        sandboxService.setLatitude(gridReference);
                    }
                    if (settings.isSmartWatchEnabled() && smartWatchBound) {
                        smartWatchService.a(a_3.ACTION_SET_GRID, gridReference);
                    }
                }
            } catch (Exception e) {
                Log.d("grid", "556: " + e.toString());
            }
        }
        if (coordinateSystem == CoordinateFormat.Tetrad) {
            try {
                coordinateConverter.convert(myLatitude.doubleValue(), myLongitude.doubleValue(), gridPrecision);
                // The tetrad is derived from the grid reference that was just computed.
                Tetrad tetrad = new Tetrad(coordinateConverter.gridReference);
                coordinateText.setText(tetrad.reference);
                data.setCoordinate(tetrad.reference);
                if (settings.isSandboxEnabled() && sandboxBound) {
                    sandboxService.setLatitude(tetrad.reference);
                }
                if (settings.isSmartWatchEnabled() && smartWatchBound) {
                    smartWatchService.a(a_3.ACTION_SET_GRID, tetrad.reference);
                }
            } catch (Exception e) {
                Log.d("grid", e.toString());
            }
        }
        if (coordinateSystem == CoordinateFormat.OSGB36) {
            try {
                coordinateConverter.convert(myLatitude.doubleValue(), myLongitude.doubleValue(), gridPrecision);
                String text = coordinateConverter.osgbLatitude + "\n" + coordinateConverter.osgbLongitude;
                coordinateText.setText(text);
                data.setCoordinate(text);
                if (settings.isSandboxEnabled() && sandboxBound) {
                    sandboxService.setLatitude(text);
                }
                if (settings.isSmartWatchEnabled() && smartWatchBound) {
                    smartWatchService.a(a_3.ACTION_SET_GRID, text);
                }
            } catch (Exception e) {
                Log.d("grid", e.toString());
            }
        }
        if (coordinateSystem == CoordinateFormat.WGS84) {
            try {
                Double latitude = currentLocation.getLatitude();
                Double longitude = currentLocation.getLongitude();
                // Shown as floats, which keep about seven significant digits.
                String text = latitude.floatValue() + "\n" + longitude.floatValue();
                coordinateText.setText(text);
                data.setCoordinate(text);
                if (settings.isSandboxEnabled() && sandboxBound) {
                    sandboxService.setLatitude(text);
                }
                if (settings.isSmartWatchEnabled() && smartWatchBound) {
                    smartWatchService.a(a_3.ACTION_SET_GRID, text);
                }
            } catch (Exception e) {
                Log.d("grid", e.toString());
            }
        }
        // MGRUTM and USNG_WGS84 both use the same display from updateCoordinateDisplay.
        if (coordinateSystem == CoordinateFormat.MGRUTM) {
            updateCoordinateDisplay();
        }
        if (coordinateSystem == CoordinateFormat.MGRS_NAD27) {
            try {
                String text = MgrsNad27Converter.toMgrs(currentLocation.getLatitude(), currentLocation.getLongitude());
                coordinateText.setText(text);
                data.setCoordinate(text);
                if (settings.isSandboxEnabled() && sandboxBound) {
                    sandboxService.setLatitude(text);
                }
                if (settings.isSmartWatchEnabled() && smartWatchBound) {
                    smartWatchService.a(a_3.ACTION_SET_GRID, text);
                }
            } catch (Exception e) {
            }
        }
        if (coordinateSystem == CoordinateFormat.USNG_WGS84) {
            updateCoordinateDisplay();
        }
        if (coordinateSystem == CoordinateFormat.Maidenhead) {
            try {
                String text = MaidenheadLocator.toLocator(new MaidenheadLocator.Position(
                        Double.valueOf(currentLocation.getLatitude()), Double.valueOf(currentLocation.getLongitude())));
                coordinateText.setText(text);
                data.setCoordinate(text);
                if (settings.isSandboxEnabled() && sandboxBound) {
                    sandboxService.setLatitude(text);
                }
                if (settings.isSmartWatchEnabled() && smartWatchBound) {
                    smartWatchService.a(a_3.ACTION_SET_GRID, text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (coordinateSystem == CoordinateFormat.CH1903) {
            try {
                String text = SwissGrid.format(currentLocation.getLatitude(), currentLocation.getLongitude(), "\n");
                coordinateText.setText(text);
                data.setCoordinate(text);
                if (settings.isSandboxEnabled() && sandboxBound) {
                    sandboxService.setLatitude(text);
                }
                if (settings.isSmartWatchEnabled() && smartWatchBound) {
                    smartWatchService.a(a_3.ACTION_SET_GRID, text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (coordinateSystem == CoordinateFormat.WGS84DMS) {
            try {
                String[] dms = DmsConverter.toDms(currentLocation.getLatitude(), currentLocation.getLongitude());
                String text = dms[0] + "\n" + dms[1];
                coordinateText.setText(text);
                data.setCoordinate(text);
                if (settings.isSandboxEnabled() && sandboxBound) {
                    sandboxService.setLatitude(text);
                }
                if (settings.isSmartWatchEnabled() && smartWatchBound) {
                    smartWatchService.a(a_3.ACTION_SET_GRID, text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (coordinateSystem == CoordinateFormat.UTM) {
            try {
                UTM utm = UTM.latLongToUtm(LatLong.valueOf(myLatitude.doubleValue(), myLongitude.doubleValue(),
                        NonSI.DEGREE_ANGLE), ReferenceEllipsoid.WGS84);
                DecimalFormat format = new DecimalFormat("#0");
                // The zone is shown as two digits plus the band letter, so zone 30 band U gives
                // "30U". Easting and northing are rounded to whole metres by "#0".
                String[] parts = {String.format("%02d%c", utm.longitudeZone(), utm.latitudeZone())};
                Double easting = utm.eastingValue(SI.METER);
                Double northing = utm.northingValue(SI.METER);
                String text = parts[0] + "\n" + format.format(easting) + " " + format.format(northing);
                coordinateText.setText(text);
                data.setCoordinate(text);
                if (settings.isSandboxEnabled() && sandboxBound) {
                    sandboxService.setLatitude(text);
                }
                if (settings.isSmartWatchEnabled() && smartWatchBound) {
                    smartWatchService.a(a_3.ACTION_SET_GRID, text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers four input formats; TargetTypeListener handles the chosen item.
     */
    private void showTargetInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] itemList = {"MGRS", "MGRS NAD27", "WGS84", "UK Grid reference"};
        builder.setTitle("Select target input type");

        builder.setNegativeButton("Cancel", null);
        builder.setItems(itemList, new TargetTypeListener(this));
        builder.show();
    }

    /**
     * Attaches the waypoint markers and route overlays to both maps once there is at least one
     * marker, then redraws both maps.
     */
    private void addTargetOverlays() {
        if (waypointOverlay != null) {
            mapView.getOverlays().add(waypointOverlay);
        }
        if (waypointMarkers.size() > 0) {
            mapView.getOverlays().add(waypointMarkers);
            mapView.getOverlays().add(waypointOverlay);
            osmMapView.getOverlays().add(osmWaypointOverlay);
            osmMapView.getOverlays().add(osmRouteOverlay);
            osmMapView.invalidate();
            mapView.invalidate();
        }
    }

    /**
     * Does nothing while the viewer shows screen 0. The remaining time is distance divided by
     * speed in whole seconds: 1500 m at 2.5 m/s gives 600 s, shown as "10:0". The arrival time is
     * now plus that, as local hh:mm:ss.
     */
    final void updateEta() {
        int defaultSeconds = 0;
        if (flingScrollViewer.getCurrentScreen() != 0) {
            try {
                Location target = new Location(LocationManager.GPS_PROVIDER);
                // With no target, unboxing the null coordinates throws, and the error is only
                // logged.
                target.setLatitude(targetLatitude);
                target.setLongitude(targetLongitude);
                // Standing still there is no time of arrival to show.
                if (currentLocation.getSpeed() == 0) {
                    return;
                }
                // The cast comes before the multiplication by 1000, so fractions of a second are
                // dropped.
                long remainingMillis = (long) (currentLocation.distanceTo(target) / currentLocation.getSpeed()) * 1000L;
                int seconds = (int) (remainingMillis / 1000L % 60L);
                int minutes = (int) (remainingMillis / 1000L / 60L);
                Time time = new Time();
                time.set(remainingMillis + System.currentTimeMillis());
                String arrival = String.format("%02d", Integer.valueOf(time.hour)) + ":"
                        + String.format("%02d", Integer.valueOf(time.minute)) + ":"
                        + String.format("%02d", Integer.valueOf(time.second));
                String remaining = minutes + ":" + (seconds != -1 ? seconds : defaultSeconds);
                etaMinutesText.setText(remaining);
                etaText.setText(arrival);
                if (settings.isSandboxEnabled() && sandboxBound) {
                    sandboxService.setEta(arrival);
                    sandboxService.setEtaMinutes(remaining);
                }
                if (settings.isSmartWatchEnabled() && smartWatchBound) {
                    smartWatchService.a(a_3.ACTION_SET_ETA_TIME, arrival);
                    smartWatchService.a(a_3.ACTION_SET_ETA_MINUTE, remaining);
                }
            } catch (Exception e) {
                Log.d("grid", e.toString());
            }
        }
    }

    /**
     * Sunrise and sunset are worked out for today at the current fix in the device time zone, only
     * while the sunrise text still reads "00:00:00". After that the stored strings are reused and
     * only pushed to the services again.
     */
    final void updateSunTimes() {
        if (currentLocation != null) {
            if (sunriseText.getText().equals("00:00:00")) {
                Calendar calendar = Calendar.getInstance();
                TimeZone timezone = calendar.getTimeZone();
                com.luckycatlabs.sunrisesunset.dto.Location geoLocation = new com.luckycatlabs.sunrisesunset.dto.Location(String.valueOf(currentLocation.getLatitude()),
                        String.valueOf(currentLocation.getLongitude()));
                SunriseSunsetCalculator sunTimesCalculator = new SunriseSunsetCalculator(geoLocation, timezone.getID());
                Calendar sunriseCalendar = sunTimesCalculator.getOfficialSunriseCalendarForDate(calendar);
                Calendar sunsetCalendar = sunTimesCalculator.getOfficialSunsetCalendarForDate(calendar);
                Time time = new Time();
                time.set(sunriseCalendar.getTimeInMillis());
                long millis = time.toMillis(false);
                Date sunriseDate = new Date(millis);

                time = new Time();
                time.set(sunsetCalendar.getTimeInMillis());
                millis = time.toMillis(false);
                Date sunsetDate = new Date(millis);
                // The pattern "k:m" gives the hour as 1–24 and the minute without padding, so 7:05
                // shows as "7:5".
                SimpleDateFormat formatter = new SimpleDateFormat("k:m");

                sunriseTime = formatter.format(sunriseDate);
                sunsetTime = formatter.format(sunsetDate);
                sunriseText.setText(sunriseTime);
                sunsetText.setText(sunsetTime);
                data.setSunrise(sunriseTime);
                data.setSunset(sunsetTime);
            }
            if (settings.isSandboxEnabled() && sandboxBound) {
                sandboxService.setSunrise(sunriseTime);
                sandboxService.setSunset(sunsetTime);
            }
            if (settings.isSmartWatchEnabled() && smartWatchBound) {
                smartWatchService.a(a_3.ACTION_SET_SUNRISE, sunriseTime);
                smartWatchService.a(a_3.ACTION_SET_SUNSET, sunsetTime);
            }

        }
    }

    /**
     * With auto-advance on and a later waypoint still ahead, this selects the next waypoint once
     * the fix is within the set distance of it. Example: with a distance of 20 m and index 2 of 5
     * selected, being 18 m from waypoint 3 selects 3. With no selection (-1) it measures to
     * waypoint 0. currentLocation must already be set.
     */
    final void advanceToNextWaypoint() {
        if (settings.isAutoAdvanceEnabled() && selectedWaypointIndex < waypointLocations.size() - 1
                && waypointLocations.size() > 1) {
            int switchDistance = settings.getAutoAdvanceDistance();
            if (currentLocation.distanceTo(waypointLocations.get(selectedWaypointIndex + 1)) <= switchDistance) {
                selectWaypoint(selectedWaypointIndex + 1);
            }
        }
    }

    /**
     * Starts location updates, the orientation sensor, the GNSS status callback, the delayed
     * StartupTask and the map compasses, then works out sun times if a fix exists.
     * startLocationUpdates has to run first because it assigns locationManager, which the GNSS
     * registration uses.
     */
    private void startSensors() {
        // When the screen was opened for a waypoint set, a dialog that cannot be cancelled asks
        // the user to wait for a fix. Its only button, Force load, is handled by
        // ForceLoadClickListener.
        if (pendingWaypointLoad) {
            forceLoadDialog = new ProgressDialog(this);
            forceLoadDialog.setMessage(
                    "Waypoint will be loaded after accurate GPS fix acquired.\nPlease wait for GPS fix\nTap on a waypoint to set as target or use waypoints button");
            forceLoadDialog.setCancelable(false);
            forceLoadDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Force load", new ForceLoadClickListener(this));
            forceLoadDialog.show();
        }
        startLocationUpdates();
        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // The first orientation sensor is used. If there is none, get(0) throws and a toast
            // reports that the compass failed.
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(compassListener, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            Log.d("Grid", e.toString());
            Toast.makeText(context, "Failed to setup compass", Toast.LENGTH_SHORT).show();
        }
        locationManager.registerGnssStatusCallback(gpsStatusListener);
        // StartupTask runs once, 500 ms later, on the UI thread.
        delayHandler.postDelayed(new StartupTask(this), 500);
        if (compassOverlay != null) {
            compassOverlay.enableCompass();
            osmCompassOverlay.enableCompass();
        }
        if (currentLocation != null) {
            updateSunTimes();
        }
    }

    /**
     * Removes the location, orientation and GNSS listeners only when neither the Sandbox nor the
     * SmartWatch is enabled; otherwise they stay registered until onDestroy removes them. The map
     * compasses are disabled when the Google overlay exists.
     */
    private void stopSensors() {
        try {
            if (!settings.isSandboxEnabled() && !settings.isSmartWatchEnabled()) {
                sensorManager.unregisterListener(compassListener);
                locationManager.removeUpdates(locationListener);
                locationManager.unregisterGnssStatusCallback(gpsStatusListener);
            }
            if (compassOverlay != null) {
                compassOverlay.disableCompass();
                osmCompassOverlay.disableCompass();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("grid", "onPause: " + e.toString());
        }
    }

    /**
     * Shows a spinner that WearCancelListener can cancel, binds the wearable connector service,
     * and runs ConnectRunnable on delayHandler 500 ms later. The result of the bind is only
     * logged.
     */
    private void connectWearable() {
        wearDialog = new ProgressDialog(this);
        wearDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        wearDialog.setTitle("Android Wear");
        wearDialog.setMessage("Establishing connecting, please wait");
        wearDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new WearCancelListener(this));
        wearDialog.show();
        wearIntent = new Intent(context, com.luck.LorbeNo.Wearable.ViewCoordinateServiceConnector.class);

        boolean connected = bindService(wearIntent, wearConnection, BIND_AUTO_CREATE);
        Log.d("grid", "Bind to ViewCoordinateServiceConnector: " + connected);
        connectRunnable = new ConnectRunnable(this);
        delayHandler.postDelayed(connectRunnable, 500);
    }

    /**
     * Lists the two Google map types; MapTypeListener handles the choice.
     */
    final void showMapModeDialog() {
        String[] items = {"Map view", "Aerial view"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Map mode");
        builder.setItems(items, new MapTypeListener(this));
        builder.show();
    }

    /**
     * Sends the data object only while the connector is bound and reports a connection.
     */
    final void sendDataToWear() {
        if (wearBound && wearConnector.isConnected()) {
            wearConnector.sendCoordinate(data);
        }
    }

    /**
     * DelayedUpdateRunnable runs once, one second later, on delayHandler.
     */
    final void scheduleWearUpdate() {
        delayHandler.postDelayed(new DelayedUpdateRunnable(this), 1000L);
    }

    /**
     * Sets a target from decimal degrees, names it "lat,lon" (51.5 and -0.12 give "51.5,-0.12")
     * and adds it as a waypoint. Distance is shown from myLatitude/myLongitude; if no position is
     * stored, unboxing throws and the toast appears.
     */
    public final void setTarget(double latitude, double longitude) {
        try {
            Location target = new Location(LocationManager.GPS_PROVIDER);
            target.setLatitude(latitude);
            target.setLongitude(longitude);
            // This local variable hides the field of the same name; the field is not changed here.
            Location currentLocation = new Location(LocationManager.GPS_PROVIDER);
            currentLocation.setLatitude(myLatitude);
            currentLocation.setLongitude(myLongitude);
            targetLatitude = latitude;
            targetLongitude = longitude;
            float distance = currentLocation.distanceTo(target);
            bearingToTarget = currentLocation.bearingTo(target);
            Log.d("grid", String.valueOf(distance));
            String targetName = latitude + (",") + longitude;
            targetText.setText(targetName);
            DistanceFormatter formatter = new DistanceFormatter(distance, context);
            targetDistanceText.setText("" + formatter.format());
            targetFromWaypoint = false;
            addTarget(targetName, targetLatitude, targetLongitude);
            updateWaypointArrow();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Incorrect target has been set", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Converts a grid reference with CoordinateConverter.toLatLon, then follows the same steps as
     * setTarget, using the reference text as the target's name.
     */
    public final void setTargetFromText(String gridReference) {
        try {
            CoordinateConverter.LatLon result = coordinateConverter.toLatLon(gridReference);
            Log.d("grid", result.latitude + "," + result.longitude);
            Location target = new Location(LocationManager.GPS_PROVIDER);
            target.setLatitude(result.latitude);
            target.setLongitude(result.longitude);
            targetLatitude = result.latitude;
            targetLongitude = result.longitude;
            Location currentLocation = new Location(LocationManager.GPS_PROVIDER);
            currentLocation.setLatitude(myLatitude);
            currentLocation.setLongitude(myLongitude);


            float distance = currentLocation.distanceTo(target);
            bearingToTarget = currentLocation.bearingTo(target);
            Log.d("grid", String.valueOf(distance));
            targetText.setText(gridReference);
            DistanceFormatter formatter = new DistanceFormatter(distance, context);
            targetDistanceText.setText("" + formatter.format());
            targetFromWaypoint = false;
            addTarget(gridReference, result.latitude, result.longitude);
            updateWaypointArrow();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Incorrect target has been set", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both osmdroid map events are ignored and reported as not handled.
     */
    @Override
    public final boolean onScroll(ScrollEvent event) {
        return false;
    }

    @Override
    public final boolean onZoom(ZoomEvent event) {
        return false;
    }

    /**
     * Draws the track being recorded. The first time, it creates a track overlay for each map and
     * gives both the track. Later calls update only the overlay of the map selected by mapMode, so
     * the other overlay keeps the track it had.
     */
    public final void drawRecordedTrack() {
        if (trackProvider != null) {
            if (recordingButton.getTrackService() != null) {
                if (trackProvider != null) {
                    long recordingTrackId;
                    try {
                        recordingTrackId = recordingButton.getTrackService().c();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        recordingTrackId = -1;
                    }
                    // An id of -1, which is also what a RemoteException yields, skips drawing.
                    if (recordingTrackId != -1) {
                        com.google.android.apps.mytracks.content.a_2.b_2 trackProviderLocationIterator = trackProvider.b();
                        Track recordingTrack = trackProvider.a();
                        while (trackProviderLocationIterator.hasNext()) {
                            recordingTrack.a(trackProviderLocationIterator.next());
                        }
                        if (trackOverlay == null) {
                            trackOverlay = new TrackOverlay();
                            mapView.getOverlays().add(trackOverlay);
                            osmTrackOverlay = new OsmTrackOverlay(new DefaultResourceProxyImpl(context));
                            osmMapView.getOverlays().add(osmTrackOverlay);
                            trackOverlay.setTrack(recordingTrack);
                            osmTrackOverlay.setTrack(recordingTrack);
                            mapView.postInvalidate();
                        } else {
                            switch (mapMode) {
                                case 0:
                                    trackOverlay.setTrack(recordingTrack);
                                    mapView.postInvalidate();
                                    break;

                                case 1:
                                    osmTrackOverlay.setTrack(recordingTrack);
                                    osmMapView.postInvalidate();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes distance and bearing from currentLocation to the target and redraws the straight
     * line from here to the target on both maps, marking the selected waypoint green. Without a
     * fix it only shows a toast. Any error inside, such as a null target, ends in the catch and
     * the "Incorrect target" toast.
     */
    public final void updateTargetOverlay() {
        if (currentLocation == null) {
            Toast.makeText(context, "Please wait for GPS location.", Toast.LENGTH_LONG).show();
        } else {
            try {
                Location theGoal = new Location(LocationManager.GPS_PROVIDER);
                theGoal.setLatitude(targetLatitude);
                theGoal.setLongitude(targetLongitude);
                Location here = currentLocation;
                double distance = here.distanceTo(theGoal);
                bearingToTarget = here.bearingTo(theGoal);
                DistanceFormatter formatter = new DistanceFormatter(distance, context);
                targetDistanceText.setText("" + formatter.format());
                int decimalPlaces = 0;
                CoordinateConverter.LatLon target = new CoordinateConverter.LatLon(targetLatitude, targetLongitude,
                        decimalPlaces);
                CoordinateConverter.LatLon current = new CoordinateConverter.LatLon(currentLocation.getLatitude(),
                        currentLocation.getLongitude(), decimalPlaces);

                // Both map libraries take integer microdegrees, so 51.5 becomes 51500000.
                GeoPoint currentPoint = new com.google.android.maps.GeoPoint(
                        (new Double(current.latitude * 1E6)).intValue(),
                        (new Double(current.longitude * 1E6)).intValue());
                com.google.android.maps.OverlayItem currentItem = new com.google.android.maps.OverlayItem(currentPoint,
                        "You", "Your location");
                currentItem.setMarker(arrowMarker);
                GeoPoint targetPoint = new com.google.android.maps.GeoPoint(
                        (new Double(target.latitude * 1E6)).intValue(),
                        (new Double(target.longitude * 1E6)).intValue());
                com.google.android.maps.OverlayItem targetItem = new com.google.android.maps.OverlayItem(targetPoint,
                        "Target", "Target");
                targetItem.setMarker(blueCircleMarker);
                waypointMarkers.clear();
                waypointMarkers.setMarkerIcon(selectedWaypointIndex, greenCircleMarker);
                targetRouteOverlay.getPoints().clear();
                targetRouteOverlay.addPoint(currentPoint);
                targetRouteOverlay.addPoint(targetPoint);

                org.osmdroid.util.GeoPoint currentOsmPoint = new org.osmdroid.util.GeoPoint(currentPoint.getLatitudeE6(),
                        currentPoint.getLongitudeE6());
                org.osmdroid.util.GeoPoint targetOsmPoint = new org.osmdroid.util.GeoPoint(targetPoint.getLatitudeE6(),
                        targetPoint.getLongitudeE6());
                osmWaypointOverlay.clearItems();

                OverlayItem waypoint = osmWaypointOverlay.getItems().get(selectedWaypointIndex);
                waypoint.setMarker(greenCircleMarker);
                osmTargetOverlay.clearPoints();
                osmTargetOverlay.addPoint(currentOsmPoint);
                osmTargetOverlay.addPoint(targetOsmPoint);

                osmMapView.postInvalidate();
                mapView.postInvalidate();
                if (waypointMarkers.size() != 0) {

                    // With a waypoint target the label becomes "Selected from waypoint". Callers
                    // such as selectWaypoint write their own text afterwards.
                    if (targetFromWaypoint) {
                        targetText.setText("Selected from waypoint");

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Incorrect target has been set", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Passes arrowBearing to the arrow view.
     */
    public final void updateWaypointArrow() {
        waypointBearingView.setBearing(arrowBearing);
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Request 1 returns an "Index" extra, which is selected as the target. Request 0 comes from
     * Load waypoint and returns the id of a stored set, which WaypointLoader loads in the
     * background. A missing id extra gives -1, and nothing is loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                int position = data.getIntExtra("Index", -1);
                selectWaypoint(position);
            }
        } else if (requestCode == 0) {
            if (resultCode == RESULT_OK) {

                waypointId = data.getIntExtra("ResultWaypointId", -1);
                if (waypointId != -1) {
                    waypointDialogButton.setVisibility(View.VISIBLE);
                    WaypointLoader loader = new WaypointLoader();
                    loader.execute(waypointId);
                }
            }
        }
    }

    /**
     * Finds the views and wires their listeners, creates both maps and their overlays, and reads
     * the settings. It then restores a saved state or acts on the launch extras, and finally binds
     * the Sandbox and SmartWatch services if they are enabled. Listeners are started later, in
     * onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this, this);

        setContentView(R.layout.view_coordinate);
        ThemeHelper.applyThemeAfterLayout(this, this);
        // From here on, threads without their own handler send uncaught exceptions to
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, ViewCoordinate.this.getApplicationContext()));
        checkLicense();
        // context is the application context. Dialogs are built with this instead, because they
        // need the activity's window.
        context = this.getApplicationContext();
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        flingScrollViewer = (FlingAndScrollViewer) findViewById(R.id.flingScrollViewer);
        flingScrollViewer.initialize();
        coordinateText = (TextView) findViewById(R.id.tvCoordinate);
        accuracyText = (TextView) findViewById(R.id.tvAccuracy);
        altitudeText = (TextView) findViewById(R.id.tvAltitude);
        targetText = (TextView) findViewById(R.id.tvTarget);
        targetDistanceText = (TextView) findViewById(R.id.tvTargetDistance);
        gpsSpeedText = (TextView) findViewById(R.id.tvGPSSpeed);
        snrText = (TextView) findViewById(R.id.tvViewCoordinateSnr);
        compassDigitalText = (TextView) findViewById(R.id.tvCompassDigital);
        compassMilsText = (TextView) findViewById(R.id.tvCompassMils);
        compassDigitalSmallText = (TextView) findViewById(R.id.tvCompassDigitalSmall);
        compassMilsSmallText = (TextView) findViewById(R.id.tvCompassMilsSmall);
        waypointBearingDigitalText = (TextView) findViewById(R.id.tvWaypointBearingDigital);
        waypointBearingMilsText = (TextView) findViewById(R.id.tvWaypointBearingMils);
        etaMinutesText = (TextView) findViewById(R.id.tvEtaMinutes);
        etaText = (TextView) findViewById(R.id.tvEta);
        sunriseText = (TextView) findViewById(R.id.tvSunrise);
        sunsetText = (TextView) findViewById(R.id.tvSunset);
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
        waypointDialogButton.setVisibility(View.GONE);

        recordingButton.setHandler(recordingHandler);
        recordingButton.setVisibility(View.VISIBLE);
        trackProvider = new com.google.android.apps.mytracks.content.a_2(context);
        waypointBearingView = (WaypointBearingView) findViewById(R.id.ivArrow);
        lightControlButton = (LightControlButton) findViewById(R.id.btnLightControl);
        lightControlButton.attachWindow(getWindow());
        mapView = (MapView) (Object) findViewById(R.id.GPSmapview);
        mapController = mapView.getController();
        mapView.setBuiltInZoomControls(true);
        mapView.setDrawingCacheEnabled(true);

        Resources resources = context.getResources();

        arrowMarker = resources.getDrawable(R.drawable.arrow_icon);

        blueCircleMarker = resources.getDrawable(R.drawable.blue_circle);
        greenCircleMarker = resources.getDrawable(R.drawable.green_circle);

        targetRouteOverlay = new RouteOverlay(context);
        waypointOverlay = new RouteOverlay(context);

        waypointMarkers = new MarkerOverlay(blueCircleMarker, uiHandler);
        mapView.getOverlays().add(targetRouteOverlay);
        compassOverlay = new CompassLocationOverlay(context, mapView);
        mapView.getOverlays().add(compassOverlay);
        // The GNSS callback object must exist before onResume calls startSensors, which registers
        // it.
        gpsStatusListener = new GpsStatusListener(context, this);
        gpsStatusListener.callback = gpsStatusCallback;
        // settings is created only here, so none of the lines above it may read preferences.
        settings = new AppPreferences(context);
        compass = new CompassUtils(context);
        refreshRate = settings.getRefreshRate();
        coordinateSystem = settings.getCoordinateSystem();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("loading...");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        osmMapView = (OsmView) findViewById(R.id.OsmMapView);
        osmMapView.setMapListener(this);
        osmMapView.setDrawingCacheEnabled(true);
        ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
        OsmResourceProvider resourceProvider = new OsmResourceProvider(this);
        osmTargetOverlay = new OsmPathOverlay(context);
        osmMapView.getOverlays().add(osmTargetOverlay);
        osmWaypointOverlay = new OsmMarkerOverlay(context, overlayItems, blueCircleMarker,
                new OsmMarkerOverlay.TapListener(), resourceProvider);
        OsmMarkerOverlay.setUiHandler(uiHandler);
        // osmRouteOverlay is null on a new instance, so this block runs in every onCreate and
        // builds the route and location overlays.
        if (osmRouteOverlay == null) {
            osmRouteOverlay = new OsmPathOverlay(new DefaultResourceProxyImpl(context));
            osmCompassOverlay = new OsmMyLocationOverlay(context, osmMapView);
            osmMapView.getOverlays().add(osmCompassOverlay);
        }
        mapSwitcher = (ViewSwitcher) findViewById(R.id.vsMapSwitch);
        mapSwitchButton = (ImageButton) findViewById(R.id.btnMapSwitch);
        mapSwitchButton.setOnClickListener(mapSwitchClickListener);

        gpsOsmMapModeButton = (ImageButton) findViewById(R.id.btnGpsOsmMapMode);
        gpsOsmMapToggleButton = (ImageButton) findViewById(R.id.btnGpsOsmMapToggle);

        gpsOsmMapModeButton.setOnClickListener(new GpsOsmModeClickListener(this, osmMapView));
        gpsOsmMapToggleButton.setOnClickListener(mapToggleClickListener);

        gridPrecision = settings.getGridPrecision();
        coordinateConverter = new CoordinateConverter();
        coordinateText.setText("locating...");
        helpOverlay = new HelpOverlay(this, getWindow().getDecorView(), settings.isHelpEnabled());
        Bundle bundle = getIntent().getExtras();
        // A recreated activity restores the selected index, last fix and target, reloads its
        // waypoint set and redraws the target line. The waypoint button is shown in both cases.
        if (savedInstanceState != null) {
            savedState = (ViewCoordinateSavedState) savedInstanceState.getParcelable("SavedState");
            if (savedState != null) {
                waypointId = savedState.getWaypointId();
                selectedWaypointIndex = savedState.getWaypointIndex();
                currentLocation = savedState.getCurrentLocation();
                targetLocation = savedState.getTargetLocation();
                if (waypointId != -1) {
                    WaypointLoader loader = new WaypointLoader();
                    loader.execute(waypointId);
                }
                if (selectedWaypointIndex != -1) {
                    restoredTarget = true;
                    // targetLocation must not be null when a selected index was saved, because it
                    // is read here without a check.
                    targetLatitude = targetLocation.getLatitude();
                    targetLongitude = targetLocation.getLongitude();
                    targetFromWaypoint = true;
                    updateTargetOverlay();
                }
                waypointDialogButton.setVisibility(View.VISIBLE);
            }
        } else if (bundle != null) {
            String value = bundle.getString("get");
            if (value.contains("ShowWaypoints")) {
                waypointId = bundle.getInt("WaypointId");
                waypointDialogButton.setVisibility(View.VISIBLE);
                pendingWaypointLoad = true;
            } else if (value.contains("AndroidWear")) {
                Log.d("grid", "Connecting to android wear");
                connectWearable();
            }
        }
        // Each service is bound only if it is enabled in the settings; onDestroy unbinds the ones
        // marked bound.
        if (settings.isSandboxEnabled()) {
            bindService(new Intent(this, SandboxPluginService.class), sandboxConnection, Context.BIND_AUTO_CREATE);
        }
        if (settings.isSmartWatchEnabled()) {
            bindService(new Intent(this, SmartWatchExtensionService.class), smartWatchConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Items are added by title only, and onMenuItemSelected dispatches on these exact strings, so
     * a title change must be made in both places.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add("Set target");
        menu.add("Change datum");
        menu.add("Copy");
        menu.add("Settings");
        menu.add("Load waypoint");
        menu.add("Download offline maps");
        menu.add("Connect to Android Wear Watch");
        menu.add("Show on screen help");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unbinds the services and, when either was bound, deletes the SmartWatch cache folder on
     * external storage. It then ends the wearable session and removes every listener, including
     * those stopSensors left running.
     */
    @Override
    protected void onDestroy() {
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

                File liveViewCacheFolder = new File(Environment.getExternalStorageDirectory()
                        + "/GPS Grid Reference/SmartWatch/Cache");
                if (liveViewCacheFolder.exists()) {
                    try {
                        org.apache.commons.io.FileUtils.deleteDirectory(liveViewCacheFolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (wearBound) {
            try {
                // The connector is told to finish before its service is unbound.
                wearConnector.notifyFinish();
                unbindService(wearConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopSensors();
        // The listeners stopSensors keeps for the Sandbox or SmartWatch go with the screen.
        try {
            sensorManager.unregisterListener(compassListener);
            locationManager.removeUpdates(locationListener);
            locationManager.unregisterGnssStatusCallback(gpsStatusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // If the help overlay is showing, Back only hides it. Otherwise every listener is removed,
        // and while a recording is running the user is asked whether to stop it. With no
        // recording, the default handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (helpOverlay.getState().isShowing()) {
                helpOverlay.hide();
                return true;
            } else {
                try {
                    sensorManager.unregisterListener(compassListener);
                    locationManager.removeUpdates(locationListener);
                    locationManager.unregisterGnssStatusCallback(gpsStatusListener);
                    if (recordingButton.getTrackService() != null) {
                        if (recordingButton.getTrackService().b()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Recording");
                            builder.setMessage("Stop recording?");
                            builder.setPositiveButton("Yes", new RecordingYesListener(this));
                            builder.setNegativeButton("No", new RecordingNoListener(this));
                            builder.show();
                            // While recording, Back is consumed and the activity stays open until
                            // the stop-recording question is answered.
                            return true;
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Compares the item title with the strings added in onCreateOptionsMenu. Copy puts the shown
     * coordinate on the clipboard; Load waypoint starts ManageWaypointsMain with request code 0,
     * which onActivityResult answers; Download offline maps passes the osmdroid map's current
     * bounding box.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        if (item.getTitle() == "Set target") {
            showTargetInputDialog();
        } else if (item.getTitle() == "Change datum") {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_menu_compass);
            builder.setTitle("Choose coordination system");
            builder.setItems(coordinateSystemNames, new CoordinateSystemListener(this));
            builder.show();
        } else if (item.getTitle() == "Copy") {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(coordinateText.getText().toString());
            Toast.makeText(context, "Copied", Toast.LENGTH_LONG).show();
        } else if (item.getTitle() == "OS Grid Figure") {
            final String[] figures = {"2", "4", "6", "8", "10"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("OS Grid Figure");
            builder.setItems(figures, new OsFigureListener(this));
            builder.show();
        } else if (item.getTitle() == "Settings") {
            Intent intent = new Intent();
            // The settings screen is started by a class name built from the package of R.
            intent.setClassName(this, R.class.getPackage().getName() + ".ViewSettingsNew");
            startActivity(intent);
        } else if (item.getTitle() == "Load waypoint") {
            Intent intent = new Intent(context, ManageWaypointsMain.class);
            intent.putExtra("RequestWaypointId", 0);
            startActivityForResult(intent, 0);
        } else if (item.getTitle() == "Connect to Android Wear Watch") {
            connectWearable();
        } else if (item.getTitle() == "Download offline maps") {
            Bundle bundle = new Bundle();
            bundle.putParcelable("boundingBox", osmMapView.getBoundingBox());
            Intent intent = new Intent(context, ViewTileDownloader.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        } else if (item.getTitle() == "Show on screen help") {
            helpOverlay.show();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * With a connected wearable the listeners stay on and a notification with id 0 leads back to
     * this screen. Otherwise the listeners stop only if the screen is on, so when the screen is
     * already off at the pause they keep running.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("grid", "onPause");
        if (wearConnector != null) {
            if (wearConnector.isConnected()) {
                // The pending intent reopens this activity; FLAG_UPDATE_CURRENT updates any
                // existing pending intent of the same kind.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        new Intent(context, ViewCoordinate.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Notification.Builder builder = new Notification.Builder(context);
                builder.setContentTitle("GPS Grid Reference");
                builder.setContentText("Running in background. Select to view.");
                builder.setContentIntent(pendingIntent);
                builder.setSmallIcon(R.drawable.icon);
                NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Notification channels exist only from API level 26 (O), so older releases build
                // the notification without one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    nManager.createNotificationChannel(new NotificationChannel("grid", "GPS Grid Reference", NotificationManager.IMPORTANCE_LOW));
                    builder.setChannelId("grid");
                }

                // Id 0 is the notification that onResume cancels.
                nManager.notify(0, builder.getNotification());
            } else {
                PowerManager m_pm = (PowerManager) this.getSystemService(POWER_SERVICE);
                boolean isScreenOn = m_pm.isScreenOn();
                if (isScreenOn == true) {
                    stopSensors();
                }
            }
        } else {
            PowerManager m_pm = (PowerManager) this.getSystemService(POWER_SERVICE);
            boolean isScreenOn = m_pm.isScreenOn();
            if (isScreenOn == true) {
                stopSensors();
            }
        }
    }

    /**
     * With a connected wearable, this only clears notification 0 and does not call startSensors,
     * matching onPause, which left the listeners running in that case. Otherwise startSensors
     * restarts everything.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("grid", "onResume");
        if (wearConnector != null) {
            if (wearConnector.isConnected()) {
                Log.d("grid", "Android Wear connected, clear notification and not resuming system");
                NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nManager.cancel(0);
            } else {
                startSensors();
            }
        } else {
            startSensors();
        }

    }

    /**
     * Saves the selected index, stored set id, last fix, target and both zoom levels under
     * "SavedState", the key onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        ViewCoordinateSavedState outstate = new ViewCoordinateSavedState();
        outstate.setWaypointIndex(selectedWaypointIndex);
        outstate.setWaypointId(waypointId);
        outstate.setCurrentLocation(currentLocation);
        outstate.setTargetLocation(targetLocation);
        outstate.setMapZoom(mapView.getZoomLevel());
        outstate.setOsmZoom(osmMapView.getZoomLevel());
        savedInstanceState.putParcelable("SavedState", outstate);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The search key opens the target input dialog.
     */
    @Override
    public boolean onSearchRequested() {
        super.onSearchRequested();
        showTargetInputDialog();
        return false;
    }

    /**
     * Applies the stored map choice. Mode 1 shows the osmdroid map and moves the compass to it;
     * any other mode enables the Google compass and disables the osmdroid one.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("grid", "onStart");
        if (settings.getMapMode() == 1) {
            mapSwitcher.setDisplayedChild(1);
            mapMode = 1;
            compassOverlay.disableCompass();
            osmCompassOverlay.enableCompass();
        } else {
            compassOverlay.enableCompass();
            osmCompassOverlay.disableCompass();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * locations and the markers are parallel: index i in one is the same waypoint as index i in
     * the other. points holds every point of the set, for the path.
     */
    private final class WaypointLoadResult {
        /**
         * Box around every point read, taken before thinning, so zooming to it covers the whole
         * route.
         */
        public BoundingBoxE6 bounds;
        /**
         * Replaced after thinning by the kept locations only.
         */
        public ArrayList<Location> locations = new ArrayList<Location>();
        /**
         * Every point read, in order. It is never thinned and becomes the route line.
         */
        public ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
        /**
         * Thinned markers for the Google map, parallel to locations.
         */
        public ArrayList<WaypointMarker> overlays = new ArrayList<WaypointMarker>();
        /**
         * Thinned markers for the osmdroid map, parallel to locations.
         */
        public ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();

    }

    /**
     * Loads a stored waypoint set off the main thread. onPreExecute stops the listeners and shows
     * a progress dialog that cannot be cancelled; doInBackground reads and thins the points;
     * onPostExecute puts them on both maps and restarts the listeners.
     */
    final class WaypointLoader extends AsyncTask<Integer, Integer, WaypointLoadResult> {

        @Override
        protected final WaypointLoadResult doInBackground(Integer... id) {
            return loadWaypoints(id);
        }

        /**
         * Reads every point of every target in the set, in order. It then thins the markers and
         * locations while keeping every point for the route line.
         */
        private WaypointLoadResult loadWaypoints(Integer... id) {

            WaypointLoadResult result = new WaypointLoadResult();
            WaypointDatabase database = new WaypointDatabase(context);
            List<WaypointData> targets = database.getWaypoints(id[0].intValue(), WaypointDatabase.Mode.DEFAULT, false);

            for (WaypointData target : targets) {
                for (GeoPoint point : target.getPoints()) {
                    Location location = new Location("");
                    // Converts microdegrees back to degrees, so 51500000 gives 51.5.
                    location.setLatitude(point.getLatitudeE6() / 1E6);
                    location.setLongitude(point.getLongitudeE6() / 1E6);
                    result.locations.add(location);
                    result.points.add(point);
                    // The progress values are the running total of points read and the size of the
                    // current target's point list.
                    publishProgress(result.points.size(), target.getPoints().size());

                    try {
                        // Pauses 50 ms per point, so a set of 200 points takes at least 10
                        // seconds.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            ArrayList<WaypointMarker> overlays = new ArrayList<WaypointMarker>();
            ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
            ArrayList<Location> locations = new ArrayList<Location>();

            // thin out long routes to points at least 50 metres apart
            Location previousLocation = null;
            int position = 0;
            for (GeoPoint point : result.points) {
                // The first point is compared with itself at distance 0, so it is always kept.
                if (previousLocation == null) {
                    previousLocation = result.locations.get(position);
                }
                Location location = result.locations.get(position);
                float difference = previousLocation.distanceTo(location);
                // A point is kept when it is at least 50 m from the last kept point, when it is
                // exactly on it (0 m), or whenever the whole set has fewer than 100 points.
                // Example: with 300 points 12 m apart in a line, about every fifth is kept, since
                // 5 × 12 = 60 is at least 50 but 4 × 12 = 48 is not.
                if (difference >= 50 || difference == 0 || result.points.size() < 100) {
                    WaypointMarker marker = new WaypointMarker(point, "", "");
                    overlays.add(marker);
                    overlayItems.add(new OverlayItem("", "",
                            new org.osmdroid.util.GeoPoint(point.getLatitudeE6(), point.getLongitudeE6())));
                    locations.add(location);
                    // Distances are measured from the last kept point, not from the previous point
                    // read.
                    previousLocation = location;
                }
                position++;
            }
            result.overlays = overlays;
            result.overlayItems = overlayItems;
            result.locations = locations;
            result.bounds = GeoUtils.boundingBox(result.points);

            return result;
        }

        @Override
        protected final void onPostExecute(WaypointLoadResult result) {
            try
            {
                // The waypoint lists are replaced by the loaded ones, not appended to, and markers
                // and locations stay parallel as they were built.
                waypointPoints=result.points;
                waypointLocations=result.locations;
                waypointMarkers.setMarkers(result.overlays);
                waypointOverlay.setPoints(result.points);
                osmWaypointOverlay.setItems(result.overlayItems);
                osmRouteOverlay.setPoints(result.points);
                // The notice appears for sets of more than 100 points.
                if (waypointPoints.size() > 100) {
                    Toast.makeText(ViewCoordinate.this,
                            "Not all waypoint being displayed\nTo improve performance only waypoint from every 50 meters are being displayed.",
                            Toast.LENGTH_LONG).show();
                }

                // The Google map takes the span in microdegrees, while osmdroid takes the box
                // itself.
                mapController.zoomToSpan(result.bounds.getLatitudeSpanE6(), result.bounds.getLongitudeSpanE6());
                osmMapView.getController().zoomToSpan(result.bounds);
                addTargetOverlays();
            }catch(Exception ex)
            {
                // Failures are reported through CrashHandler and a toast; the steps after the
                // catch still run.
                CrashHandler.report(ViewCoordinate.this,ViewCoordinate.this.context,ex);
                Toast.makeText(ViewCoordinate.this,"Load waypoint failed, please report the error via settings.",Toast.LENGTH_LONG).show();
            }
            // Runs whether or not the load worked, so the dialog closes and the listeners stopped
            // in onPreExecute start again.
            pendingWaypointLoad = false;
            loadingDialog.dismiss();

            startSensors();
        }

        @Override
        protected final void onPreExecute() {
            // A Force load dialog still open is closed before the progress dialog appears.
            if (forceLoadDialog != null) {
                forceLoadDialog.dismiss();
            }
            if (mapMode == 0) {
                mapSwitcher.setDisplayedChild(1);
            }
            loadingWaypoints = true;
            loadingDialog = new ProgressDialog(ViewCoordinate.this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage("...");
            loadingDialog.setTitle("Loading waypoints");
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.show();
            // Listeners are stopped for the duration of the load, and onPostExecute restarts them.
            stopSensors();
        }

        @Override
        protected final void onProgressUpdate(Integer... progress) {
            if (progress[1] != null && progress[0] != null) {
                // For example, this shows "loading 7 of 20".
                loadingDialog.setMessage("loading " + progress[0] + " of " + progress[1]);
            }
        }
    }

    /** Once there is a fix, a tap on a waypoint marker of either map makes it the target. */
    static final class UiHandler extends Handler {
        private final ViewCoordinate activity;

        UiHandler(ViewCoordinate activity) {
            // Bound to the main looper, so taps are handled on the UI thread whichever thread
            // sends them.
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message message) {
            // arg1 is used directly as an index into waypointLocations. Taps before the first fix
            // are ignored, because selectWaypoint measures distance from currentLocation.
            if (message.what == MarkerOverlay.TAP && activity.currentLocation != null) {
                activity.selectWaypoint(message.arg1);
            }
        }
    }

    /** Offers the Google map as a map or as aerial photos. */
    static final class MapModeClickListener implements View.OnClickListener {
        private final ViewCoordinate activity;

        MapModeClickListener(ViewCoordinate activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Opens the map type choice; the activity's MapTypeListener applies it.
            activity.showMapModeDialog();
        }
    }

    /** Shows the other map (0 Google, 1 OSM), keeps it for the next start and moves the compass to it. */
    static final class MapSwitchClickListener implements View.OnClickListener {
        private final ViewCoordinate activity;

        MapSwitchClickListener(ViewCoordinate activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // 1 becomes 0, and any other value becomes 1.
            activity.mapMode = activity.mapMode == 1 ? 0 : 1;
            activity.mapSwitcher.setDisplayedChild(activity.mapMode);
            activity.settings.setMapMode(activity.mapMode);
            if (activity.mapMode == 1) {
                activity.compassOverlay.disableCompass();
                activity.osmCompassOverlay.enableCompass();
            } else {
                activity.compassOverlay.enableCompass();
                activity.osmCompassOverlay.disableCompass();
            }
        }
    }
}
