/*
 * Robolectric test that points ViewTileDownloader's map at a local tile server, centred on a
 * central London point at zoom 15, and presses download. It then checks three things: the server's
 * request count equals the screen's tile count, the loading dialog is closed, and notification 1
 * is gone while notification 2 reports success.
 */
package com.LorbeNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.gpsgridreference.OfflineMapTilePackager.LocalTileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TileDownloaderScreenTest {

	@Test
	public void downloadsTheAreaShownAndNotifiesTheResult() throws Exception {
		LocalTileServer server = new LocalTileServer();
		ViewTileDownloader screen = Robolectric.buildActivity(ViewTileDownloader.class).setup().get();
		// The tile source is swapped for the local server's before the download, so every tile
		// request can be counted there instead of going out to the network.
		screen.mapView.setTileSource(server.source());
		screen.mapView.getController().setZoom(15);
		screen.mapView.getController().setCenter(new GeoPoint(51.5007, -0.1246));

		screen.downloadButton.performClick();
		// The test waits until the download button is enabled again, which it treats as the end of
		// the download.
		LocalTileServer.idleUntil(() -> screen.downloadButton.isEnabled());
		// The server is stopped first so its request list cannot grow while it is compared.
		server.server.stop(0);
		assertEquals(screen.tileCount, server.requests.size());
		assertFalse(screen.loadingDialog.isShowing());
		NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 must have been removed by the end. Notification 2 carries the outcome and
		// its title.
		assertNull(shadowOf(notifications).getNotification(1));
		Notification result = shadowOf(notifications).getNotification(2);
		assertEquals("Download successful", shadowOf(result).getContentTitle().toString());
	}
}
