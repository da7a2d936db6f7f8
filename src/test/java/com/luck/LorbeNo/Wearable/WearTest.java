/*
 * Connects a WatchActivity and a ViewCoordinateServiceConnector inside one process and checks what
 * passes between them. A ViewCoordinateData sent from the phone side fills the watch's text views.
 * A finish notice closes the watch screen after the start request. Both sides are created fresh
 * before each test and destroyed after it.
 */
package com.luck.LorbeNo.Wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.luck.LorbeNo.Data.ViewCoordinateData;
import com.luck.LorbeNo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class WearTest {
    private ActivityController<WatchActivity> watch;
    private ServiceController<ViewCoordinateServiceConnector> phone;
    private ViewCoordinateServiceConnector connector;

    @Before
    public void connect() {
        watch = Robolectric.buildActivity(WatchActivity.class).setup();
        phone = Robolectric.buildService(ViewCoordinateServiceConnector.class).create();
        // The connector instance comes back through the service's LocalBinder, as a bound client
        // would get it.
        connector = ((ViewCoordinateServiceConnector.LocalBinder) phone.get().onBind(new Intent())).getService();
        // Idling delivers the connection callbacks that connecting posts to the main looper, so
        // both sides are connected before a test starts.
        idle();
    }

    @After
    public void disconnect() {
        // Destroying both ends after each test keeps one test's connection from carrying into the
        // next.
        phone.destroy();
        watch.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String watchText(int id) {
        return ((TextView) watch.get().findViewById(id)).getText().toString();
    }

    @Test
    public void aCoordinateSentByThePhoneReachesTheWatch() {
        ViewCoordinateData data = new ViewCoordinateData();
        data.setCoordinate("TQ 30047 80429");
        data.setCompass("NW");
        data.setMils("5600");
        data.setSnr(20);
        data.setLocationAccuracy(5);

        // SNR and accuracy are set but not checked; the watch is checked for the coordinate,
        // compass and mils.
        assertTrue(connector.isConnected());
        connector.sendCoordinate(data);
        idle();

        assertEquals("TQ 30047 80429", watchText(R.id.tvCoordinate));
        assertEquals("NW", watchText(R.id.tvCompass));
        assertEquals("5600", watchText(R.id.tvMils));
    }

    @Test
    public void finishClosesTheWatchScreenAfterTheStartRequest() {
        // Runs AsyncTask work inline, so the start request completes during the idle below.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        connector.startRpc();
        idle();
        // Starting the request alone leaves the watch screen open.
        assertFalse(watch.get().isFinishing());

        // The finish notice, once delivered, closes the watch screen.
        connector.notifyFinish();
        idle();
        assertTrue(watch.get().isFinishing());
    }
}
