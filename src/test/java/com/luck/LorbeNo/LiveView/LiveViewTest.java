/*
 * Exercises the LiveView plugin services through a LiveView object whose getText and getBitmap
 * report what the plugin sent. SandboxPluginService is bound the way the coordinate screen binds
 * it, fed values through setters and started with startPlugin. Each step is then driven by
 * advancing the main looper clock. Button presses switch screens, setScreenOn pauses and resumes
 * updates, and the update delay comes from the KEY_UPDATE_DELAY preference. The last test drives
 * the service in com.LorbeNo.LiveView with the same host.
 */
package com.luck.LorbeNo.LiveView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.luck.GgridReference.AppPreferences;
import com.sonyericsson.extras.liveview.plugins.LiveView;
import com.sonyericsson.extras.liveview.plugins.PluginPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * Each test gets a fresh LiveView, since JUnit builds a new instance for each test method.
     */
    private final LiveView liveView = new LiveView();

    /** The service as the coordinate screen gets it: bound, never started. */
    private static SandboxPluginService bound() {
        // Creates the service without starting it, then fetches the instance through its
        // LocalBinder, as a bound client does.
        SandboxPluginService service = Robolectric.buildService(SandboxPluginService.class).create().get();
        return ((SandboxPluginService.LocalBinder) service.onBind(new Intent())).getService();
    }

    private static void waitMillis(long millis) {
        // Advances the main looper clock and runs every task that falls due in that time,
        // including the plugin's delayed screen updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void buttonsSwitchTheScreenShowingTheValuesGiven() {
        SandboxPluginService service = bound();
        service.setLatitude("TQ 30047 80429");
        service.setAccuracy("5m");
        service.setWaypointBearing("51deg");
        service.setWaypointMils("907");
        service.setEta("14:05");
        service.setEtaMinutes("12");

        service.startPlugin(liveView, 7);
        waitMillis(6000);
        // Passing getText as the message shows the actual screen if this fails; the first screen
        // opens with the coordinate line.
        assertTrue(liveView.getText(), liveView.getText().startsWith("TQ 30047 80429\n"));
        // The bitmap sent to the device is 100 pixels wide.
        assertEquals(100, liveView.getBitmap().getWidth());

        service.pressButton("left", false, false);
        waitMillis(3000);
        // Left switches to the accuracy screen, which prints "Accy.:" and then the value set.
        assertEquals("\nAccy.:5m", liveView.getText());

        service.pressButton("down", false, false);
        waitMillis(3000);
        // Down moves to the waypoint and ETA screen, where the ETA minutes gain a "min." suffix.
        assertEquals("~ Waypoint ~\n51deg\n907\n~ ETA ~\n14:05\n12min.", liveView.getText());
    }

    @Test
    public void screenOffStopsUpdatesAndScreenOnResumesTheSameScreen() {
        SandboxPluginService service = bound();
        service.setAccuracy("5m");
        service.startPlugin(liveView, 7);
        waitMillis(6000);
        service.pressButton("left", false, false);
        waitMillis(3000);

        // With the screen off, the new accuracy set below must not be drawn, even after nine
        // seconds.
        service.setScreenOn(false);
        service.setAccuracy("8m");
        waitMillis(9000);
        assertEquals("\nAccy.:5m", liveView.getText());

        // Turning the screen on again resumes the accuracy screen, now with the newer value.
        service.setScreenOn(true);
        waitMillis(3000);
        assertEquals("\nAccy.:8m", liveView.getText());
    }

    @Test
    public void updatesComeAtTheDelaySetInThePluginSettings() {
        // Setting the value through the ListPreference on the real settings screen saves it to
        // shared preferences, where the service reads it.
        PluginPreferences settings = Robolectric.buildActivity(PluginPreferences.class).setup().get();
        ((ListPreference) settings.findPreference(AppPreferences.KEY_UPDATE_DELAY)).setValue("1000");

        SandboxPluginService service = bound();
        service.startPlugin(liveView, 7);
        // With a 1000 ms delay, nothing is drawn at 1999 ms and the first screen appears at
        // exactly 2000 ms.
        waitMillis(1999);
        assertNull(liveView.getText());
        waitMillis(1);
        assertTrue(liveView.getText().contains("Accy.:"));
    }

    @Test
    public void setADrivenByTheSameHostShowsItsScreens() {
        // Here the delay is written straight into the default shared preferences instead.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppPreferences.KEY_UPDATE_DELAY, "1000").commit();
        // This service is created directly rather than through a binder and is fed through its own
        // setters.
        com.LorbeNo.LiveView.SandboxPluginService service =
                Robolectric.buildService(com.LorbeNo.LiveView.SandboxPluginService.class).create().get();
        service.setCoordinates("TQ 30047 80429");
        service.setSunrise("08:01");

        service.startPlugin(liveView, 3);
        waitMillis(2000);
        // Its coordinate screen puts the coordinate on a line of its own.
        assertTrue(liveView.getText().contains("\nTQ 30047 80429\n"));

        // Up switches to the sunrise screen.
        service.pressButton("up", false, false);
        waitMillis(1000);
        assertTrue(liveView.getText().contains("~ Sunrise ~\n08:01\n"));
    }
}
