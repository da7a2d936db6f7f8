/*
 * Drives GpxFileImportBroadcastReceiver end to end. The test writes a GPX file to the cache
 * directory, opens it with an ACTION_VIEW intent, and checks the points counted, the set stored in
 * WaypointDatabase, and the intent that opens AddWaypointsFromMap. The editor is then started from
 * that same intent, and the test checks its map overlays, its name field, the toast on pause and
 * the return to MainMenuView. A second test feeds a malformed file, whose error goes to a toast
 * and to CrashHandler, and an empty file, which stores nothing. AsyncTasks run inline, so each
 * import completes before the main looper is idled.
 */
package com.luck.LorbeNo.GPX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.luck.GgridReference.AddWaypointsFromMap;
import com.luck.GgridReference.CrashHandler;
import com.luck.GgridReference.MainMenuView;
import com.luck.GgridReference.MapOverlays.MarkerOverlay;
import com.luck.GgridReference.MapOverlays.RouteOverlay;
import com.luck.GgridReference.WaypointData;
import com.luck.GgridReference.WaypointDatabase;
import com.luck.LorbeNo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GpxImportTest {
    /** A way point, a route point and two track points, in that order. */
    public static final String WALK = "<?xml version=\"1.0\"?>\n"
            + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
            + " <wpt lat=\"51.5007\" lon=\"-0.1246\"><name>Big Ben</name></wpt>\n"
            + " <rte><name>Mall</name><rtept lat=\"51.5014\" lon=\"-0.1419\"/></rte>\n"
            + " <trk><trkseg><trkpt lat=\"51.5081\" lon=\"-0.0759\"><ele>12.5</ele></trkpt>\n"
            + "  <trkpt lat=\"51.5055\" lon=\"-0.0754\"/></trkseg></trk>\n"
            + "</gpx>\n";

    /**
     * These are the expected points in WALK's document order, as GeoPoints in microdegrees. Each
     * degree value is multiplied by 1E6 and cast to int, which truncates toward zero, so 51.5007
     * becomes about 51500700. The stored points must be converted the same way to compare equal.
     */
    public static final ArrayList<GeoPoint> WALK_POINTS = new ArrayList<GeoPoint>(Arrays.asList(
            new GeoPoint((int) (51.5007 * 1E6), (int) (-0.1246 * 1E6)), new GeoPoint((int) (51.5014 * 1E6), (int) (-0.1419 * 1E6)),
            new GeoPoint((int) (51.5081 * 1E6), (int) (-0.0759 * 1E6)), new GeoPoint((int) (51.5055 * 1E6), (int) (-0.0754 * 1E6))));

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        // Makes AsyncTask background work run at once on the calling thread, so an import begun
        // during activity setup has finished before the test asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Writes the text to a file of this name in the app cache directory, overwriting any earlier
     * file with that name.
     */
    public static File file(String name, String text) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    public static <T extends Activity> T importFile(Class<T> importer, File file) {
        // Opens the file as a VIEW intent carrying its URI and runs the activity through create,
        // start and resume. It then idles the main looper so that posted work, including AsyncTask
        // results, is delivered.
        T activity = Robolectric.buildActivity(importer, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aGpxFileBecomesAStoredSetThatTheEditorOpensAndLeavesForTheMenu() throws IOException {
        GpxFileImportBroadcastReceiver importer = importFile(GpxFileImportBroadcastReceiver.class, file("walk.gpx", WALK));
        // One wpt, one rtept and two trkpt elements each count as a point, giving 4.
        assertEquals("4 points", ((TextView) importer.findViewById(R.id.tvImportingCount)).getText().toString());
        assertTrue(importer.isFinishing());
        // Reading back through a new WaypointDatabase on the same context shows the set was
        // written to the database, not only held in the activity.
        ArrayList<WaypointData> stored = new WaypointDatabase(context).getWaypoints(0, WaypointDatabase.Mode.DEFAULT, false);
        assertEquals(1, stored.size());
        // The stored set takes the file's name.
        assertEquals("walk.gpx", stored.get(0).name);
        // Points keep document order: the way point, then the route point, then the track points.
        assertEquals(WALK_POINTS, stored.get(0).getPoints());

        // The importer moves on to the editor, and the extras pass the stored set's id and name
        // and mark it as an import.
        Intent edit = shadowOf(importer).getNextStartedActivity();
        assertEquals(AddWaypointsFromMap.class.getName(), edit.getComponent().getClassName());
        assertEquals(stored.get(0).id, edit.getIntExtra("WaypointId", 0));
        assertEquals("walk.gpx", edit.getStringExtra("WaypointName"));
        assertTrue(edit.getBooleanExtra("IsImport", false));

        // The editor is built from the exact intent the importer sent, so it loads the set by the
        // id passed.
        ActivityController<AddWaypointsFromMap> editor = Robolectric.buildActivity(AddWaypointsFromMap.class, edit).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MapView mapView = (MapView) editor.get().findViewById(R.id.mvWaypointsMap);
        // Overlay 1 is the route through every point in order, and overlay 0 holds one marker for
        // each of the 4 points.
        assertEquals(WALK_POINTS, ((RouteOverlay) mapView.getOverlays().get(1)).getPoints());
        assertEquals(4, ((MarkerOverlay) mapView.getOverlays().get(0)).size());
        assertEquals("walk.gpx", ((TextView) editor.get().findViewById(R.id.etWaypointsName)).getText().toString());
        // Pausing an editor opened for an import shows "Imported" and starts the main menu.
        editor.pause();
        assertEquals("Imported", ShadowToast.getTextOfLatestToast());
        assertEquals(MainMenuView.class.getName(), shadowOf(editor.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFileThatGivesNoPointsShowsItsErrorAndStoresNothing() throws IOException {
        // This XML breaks off inside an attribute, so parsing fails partway through.
        GpxFileImportBroadcastReceiver broken = importFile(GpxFileImportBroadcastReceiver.class, file("broken.gpx", "<gpx><wpt lat="));
        assertTrue(ShadowToast.showedToast("Error reading file"));
        // CrashHandler keeps a report of the parse failure, and the report names the importer
        // class.
        assertNotNull(CrashHandler.getLastReport(context));
        assertTrue(CrashHandler.getLastReport(context).contains(GpxFileImportBroadcastReceiver.class.getName()));
        assertTrue(broken.isFinishing());

        // Clears the recorded toasts so the next assertion sees only the second import's message.
        ShadowToast.reset();
        // This GPX file is well formed but holds only metadata, so it parses and yields zero
        // points.
        GpxFileImportBroadcastReceiver empty = importFile(GpxFileImportBroadcastReceiver.class,
                file("empty.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\"><metadata/></gpx>"));
        assertEquals("No points imported", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
        // Neither the broken file nor the empty one left a set in the database.
        assertEquals(0, new WaypointDatabase(context).getWaypoints(0, WaypointDatabase.Mode.DEFAULT, false).size());
    }
}
