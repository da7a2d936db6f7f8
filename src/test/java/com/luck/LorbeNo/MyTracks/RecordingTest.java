/*
 * Checks the MyTracks recording buttons against a TrackRecordingService that Robolectric hands out
 * whenever the MyTracks component is bound. Before each test, that service's binder is registered
 * for the component and also kept as myTracks. The test can then ask the same service directly
 * whether it is recording and which track id it holds. Clicking a button toggles recording, its
 * animation and its binding. Stopping sends code 0 to the handler and offers the recorded tracks.
 * The last test checks that OsmTrackOverlay keeps only the track set most recently.
 */
package com.luck.LorbeNo.MyTracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import android.location.Location;

import com.google.android.apps.mytracks.a.a_2;
import com.google.android.apps.mytracks.content.Track;
import com.luck.GgridReference.Osm.OsmTrackOverlay;
import com.google.android.apps.mytracks.services.TrackRecordingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.osmdroid.DefaultResourceProxyImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * Collects the what codes of the messages sent to the handler, in order. The handler runs on
     * the main looper, so codes arrive only when idle is called.
     */
    private final List<Integer> messages = new ArrayList<Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };
    private Activity activity;
    private a_2 myTracks;

    /** MyTracks is installed: binding its recording service reaches the stand-in. */
    @Before
    public void installMyTracks() {
        // A plain set-up activity is the context the buttons are built in.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The package and class a bind intent must name to be routed to the service created below.
        Intent intent = new Intent().setComponent(new ComponentName("com.google.android.maps.mytracks",
                "com.google.android.apps.mytracks.services.TrackRecordingService"));
        TrackRecordingService service = Robolectric.setupService(TrackRecordingService.class);
        // Binding with that intent now connects to this service's binder instead of failing for
        // lack of the app.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
        // a_3.a queries the binder for its local interface, which is the binder itself, so
        // myTracks calls the same object the button binds to.
        myTracks = a_2.a_3.a(service.onBind(intent));
    }

    private static void idle() {
        // Runs pending main-looper work, such as the bind callback and handler messages, without
        // advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theButtonStartsAndStopsRecording() throws RemoteException {
        MyTracksRecordingButton button = new MyTracksRecordingButton(activity, Robolectric.buildAttributeSet().build());
        button.setHandler(handler);

        button.performClick();
        idle();
        // b() is true while the service holds a track id other than -1.
        assertTrue(myTracks.b());
        // The service's counter starts at 0 and is incremented before use, so the first track gets
        // id 1.
        assertEquals(1, button.trackId);
        assertTrue(((AnimationDrawable) button.getDrawable()).isRunning());
        assertEquals("Recording", ShadowToast.getTextOfLatestToast());

        button.performClick();
        idle();
        // The second click ended the recording, so the service's id is back to -1.
        assertFalse(myTracks.b());
        assertFalse(((AnimationDrawable) button.getDrawable()).isRunning());
        // Only stopping sent a code, 0; starting sent nothing to the handler.
        assertEquals("[0]", messages.toString());
        // The button is itself the ServiceConnection, and it is unbound once recording stops.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(button));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Show recorded tracks?", shadowOf(offer).getMessage().toString());
    }

    @Test
    public void recordingAgainBindsAgainAndStartsANewTrack() throws RemoteException {
        // No handler is set here, so starting and stopping run without one.
        MyTracksRecordingButton button = new MyTracksRecordingButton(activity, Robolectric.buildAttributeSet().build());
        button.performClick();
        idle();
        button.performClick();
        idle();

        // The third click binds again after the unbind and starts a second track. The service
        // gives it id 2, and c() reports it as the current track.
        button.performClick();
        idle();
        assertTrue(myTracks.b());
        assertEquals(2, button.trackId);
        assertEquals(2, myTracks.c());
    }

    @Test
    public void withoutATrackNothingIsOffered() {
        // Called with a fresh button that never recorded, so there is no track to offer.
        MyTracksRecordingButton.showRecordedTracksDialog(
                new MyTracksRecordingButton(activity, Robolectric.buildAttributeSet().build()));
        assertEquals("No recorded track", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAButtonStartsAndStopsRecording() throws RemoteException {
        // The button in com.LorbeNo.MyTracks takes its handler through setStatusHandler and is
        // checked for the same start, stop and offer.
        com.LorbeNo.MyTracks.MyTracksRecordingButton button =
                new com.LorbeNo.MyTracks.MyTracksRecordingButton(activity, Robolectric.buildAttributeSet().build());
        button.setStatusHandler(handler);

        button.performClick();
        idle();
        assertTrue(myTracks.b());

        button.performClick();
        idle();
        assertFalse(myTracks.b());
        assertEquals("[0]", messages.toString());
        assertEquals("Show recorded tracks?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theOsmOverlayDrawsTheLatestTrackOnly() {
        OsmTrackOverlay overlay = new OsmTrackOverlay(new DefaultResourceProxyImpl(activity));
        Track first = new Track();
        // Track.a appends a point, so the first track holds two.
        first.a(new Location("gps"));
        first.a(new Location("gps"));
        overlay.setTrack(first);
        Track second = new Track();
        second.a(new Location("gps"));
        // The second track replaces the first, so the count is the second track's alone: 1, not 3.
        overlay.setTrack(second);
        assertEquals(1, overlay.getNumberOfPoints());
    }
}
