/*
 * Exercises the settings screen through its preferences. Help entries open dialogs, others start
 * screens or market and chooser intents, and a reset clears the download-in-progress flag. The
 * background picker saves a picked image through ImageSaver and keeps it when a later pick is not
 * an image. Values set on the preference widgets read back through AppPreferences. The com.LorbeNo
 * copy of the screen is checked for the same rate link and background saving.
 */
package com.luck.GgridReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.luck.LorbeNo.Wearable.ViewSettingsAndroidWear;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SettingsNewTest {
    /**
     * JUnit builds a fresh instance for each test method, so each one gets its own screen.
     */
    private final ViewSettingsNew screen = Robolectric.buildActivity(ViewSettingsNew.class).setup().get();

    /**
     * Calls the click listener directly rather than the view; it must return true, meaning it
     * handled the click, and the key names the failing preference.
     */
    private static void click(PreferenceActivity screen, String key) {
        Preference preference = screen.findPreference(key);
        assertTrue(key, preference.getOnPreferenceClickListener().onPreferenceClick(preference));
    }

    private Intent clickAndGetStarted(String key) {
        click(screen, key);
        return shadowOf(screen).getNextStartedActivity();
    }

    private String clickAndGetDialogText(String key) {
        click(screen, key);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void helpPreferencesShowTheirHelp() {
        assertTrue(clickAndGetDialogText("GPXImport").contains(".gpx file"));
        assertTrue(clickAndGetDialogText("NeedMoreHelp").contains("Show on screen help"));
        assertTrue(clickAndGetDialogText("CustomMapsNaming").contains("<zoom>/<x>/<y>.png"));
    }

    @Test
    public void preferencesOpenTheirScreens() {
        assertEquals("com.luck.GgridReference.ViewTileDownloader",
                clickAndGetStarted("DownloadOfflineMaps").getComponent().getClassName());
        assertEquals(ViewSettingsAndroidWear.class.getName(),
                clickAndGetStarted("AndroidWearSettings").getComponent().getClassName());
        Intent rate = clickAndGetStarted("VoteAndRate");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The market link names the com.LorbeNo package, not this screen's package.
        assertEquals("market://details?id=com.LorbeNo", rate.getDataString());
        Intent report = clickAndGetStarted("ReportProblem");
        assertEquals(Intent.ACTION_CHOOSER, report.getAction());
        // The report is a chooser wrapping an ACTION_SEND intent, which is held under
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) report.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The Android Wear settings screen must also survive setup on its own.
        assertNotNull(Robolectric.buildActivity(ViewSettingsAndroidWear.class).setup().get());
    }

    @Test
    public void resetFailedOfflineMapAllowsANewDownload() {
        AppPreferences settings = new AppPreferences(screen);
        // Passing false marks a download as in progress, so the true read after the click proves
        // the reset cleared it.
        settings.setNoDownloadInProgress(false);
        click(screen, "ResetFailedOfflineMap");
        assertTrue(settings.isNoDownloadInProgress());
    }

    @Test
    public void thePickedBackgroundIsSavedAndKeptWhenTheNextPickIsNoImage() throws IOException {
        pickBackground(screen);
        // Robolectric decodes any bytes by default; turning that off makes the text file fail to
        // decode as an image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(screen.getCacheDir(), "notes.txt");
        FileOutputStream out = new FileOutputStream(text);
        out.write("not an image".getBytes());
        out.close();
        click(screen, "PickBackground");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(text)));
        // Still 4 wide: the PNG saved by pickBackground survives the failed pick.
        assertEquals(4, ImageSaver.load(screen).getWidth());
    }

    @Test
    public void comLorbeNoScreenUsesTheSameActionsAndSavesTheBackground() throws IOException {
        com.LorbeNo.ViewSettingsNew lorbeNoSettings = Robolectric.buildActivity(com.LorbeNo.ViewSettingsNew.class).setup().get();
        click(lorbeNoSettings, "VoteAndRate");
        assertEquals("market://details?id=com.LorbeNo", shadowOf(lorbeNoSettings).getNextStartedActivity().getDataString());
        pickBackground(lorbeNoSettings);
    }

    private static void pickBackground(Activity screen) throws IOException {
        click((PreferenceActivity) screen, "PickBackground");
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Nothing is saved before the pick, so the width read afterwards comes from this pick.
        assertNull(ImageSaver.load(screen));

        File picture = new File(screen.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A 4 by 3 PNG, so a width of 4 identifies this picture when it is loaded back.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertEquals(4, ImageSaver.load(screen).getWidth());
        assertEquals("Please restart the app.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSettingsWriteWhatTheAppReads() {
        ((CheckBoxPreference) screen.findPreference(AppPreferences.KEY_SANDBOX_ENABLED)).setChecked(true);
        ((CheckBoxPreference) screen.findPreference(AppPreferences.KEY_SMART_WATCH_ENABLED)).setChecked(true);
        ((CheckBoxPreference) screen.findPreference(AppPreferences.KEY_HELP_ENABLED)).setChecked(false);
        ((ListPreference) screen.findPreference(AppPreferences.KEY_REFRESH_RATE)).setValue("2000");

        // The widgets store their values in shared preferences, and a fresh AppPreferences reads
        // them back; the list's string "2000" comes out as the int 2000.
        AppPreferences settings = new AppPreferences(screen);
        assertTrue(settings.isSandboxEnabled());
        assertTrue(settings.isSmartWatchEnabled());
        assertFalse(settings.isHelpEnabled());
        assertEquals(2000, settings.getRefreshRate());
    }
}
