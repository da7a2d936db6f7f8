/*
 * Runs a tile download on ViewTileDownloader against a local tile server and checks the screen
 * while the download runs and after it ends. The in-progress state is kept in AppPreferences, so a
 * second screen opened during the download must refuse to start one.
 */
package com.luck.GgridReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;

import com.gpsgridreference.OfflineMapTilePackager.LocalTileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TileDownloaderScreenTest {

	@Test
	public void downloadsTheAreaShownAndReportsTheResult() throws Exception {
		LocalTileServer server = new LocalTileServer();
		ViewTileDownloader screen = Robolectric.buildActivity(ViewTileDownloader.class).setup().get();
		// The map uses the local server at zoom 15, so every tile the screen fetches shows up in
		// server.requests.
		screen.mapView.setTileSource(server.source());
		screen.mapView.getController().setZoom(15);
		screen.mapView.getController().setCenter(new GeoPoint(51.5007, -0.1246));

		screen.downloadButton.performClick();
		assertFalse(screen.downloadButton.isEnabled());
		ViewTileDownloader second = Robolectric.buildActivity(ViewTileDownloader.class).setup().get();
		assertFalse(second.downloadButton.isEnabled());
		assertEquals("Please wait until previous download finish.", second.countText.getText().toString());

		// Runs the main looper until the button is enabled again, which happens once the download
		// has finished; only then is the server stopped.
		LocalTileServer.idleUntil(() -> screen.downloadButton.isEnabled());
		server.server.stop(0);
		AlertDialog result = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(screen.tileCount + " tiles downloaded", shadowOf(result).getMessage().toString());
		// The count shown in the dialog must equal the requests served: one request per counted
		// tile.
		assertEquals(screen.tileCount, server.requests.size());
		assertEquals("Pan and zoom map to download area", screen.countText.getText().toString());
		assertTrue(new AppPreferences(screen).isNoDownloadInProgress());
		NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress notification with id 1 is gone once the download ends.
		assertNull(shadowOf(notifications).getNotification(1));
	}
}
