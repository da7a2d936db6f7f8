/*
 * Checks TilePackager against a LocalTileServer on the loopback address. A download of a small box
 * at zooms 14 and 15 must report progress in order and leave one new zip in osmdroid's folder,
 * which osmdroid then reads back offline. A dead server must report failure and leave no zip, and
 * countTiles is checked on its own. Report turns each callback into text so the order of events
 * can be asserted.
 */
package com.gpsgridreference.OfflineMapTilePackager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TilePackagerTest {

	/** Records what the packager reports, in order. */
	static class Report implements TilePackager.Callback {
		final List<String> events = new ArrayList<String>();

		public void onDownloadFailed() {
			events.add("failed");
		}

		public void onDownloadSucceeded(int tileCount) {
			events.add("succeeded " + tileCount);
		}

		public void onDownloadProgress(int tileTotal, int tileCount) {
			events.add(tileCount + " of " + tileTotal);
		}

		/**
		 * True once the last event is not a progress line, that is after succeeded or failed;
		 * false while nothing has arrived.
		 */
		boolean ended() {
			return !events.isEmpty() && !events.get(events.size() - 1).contains(" of ");
		}
	}

	private static List<File> archives() {
		// listFiles gives null when the folder is absent, and that becomes an empty list. The
		// tests compare the lists from before and after a run to find a new zip.
		File[] files = OpenStreetMapTileProviderConstants.OSMDROID_PATH.listFiles((dir, name) -> name.endsWith(".zip"));
		return files == null ? new ArrayList<File>() : new ArrayList<File>(List.of(files));
	}

	@Test
	public void downloadsTheBoxIntoAnArchiveOsmdroidReadsOffline() throws Exception {
		LocalTileServer server = new LocalTileServer();
		XYTileSource source = server.source();
		List<File> before = archives();
		Report report = new Report();
		// Westminster: 1 tile at zoom 14, 2 x 2 at zoom 15.
		new TilePackager(source, 51.505, 51.499, -0.120, -0.130, 14, 15, report).start();
		// Waits at most about ten seconds; if the packager never ends, the assertions below fail
		// instead of the test hanging.
		LocalTileServer.idleUntil(report::ended);
		server.server.stop(0);

		// There are five tiles: one progress event comes before any tile, then one per tile up to
		// 5 of 5 at index 5, then the success at index 6.
		assertEquals("0 of 5", report.events.get(0));
		assertEquals("5 of 5", report.events.get(5));
		assertEquals("succeeded 5", report.events.get(6));
		assertEquals(5, server.requests.size());
		assertTrue(server.requests.contains("/15/16373/10897.png"));

		List<File> archives = archives();
		archives.removeAll(before);
		assertEquals(1, archives.size());
		IArchiveFile archive = ArchiveFileFactory.getArchiveFile(archives.get(0));
		// The server's body is the tile's own z/x/y text. Reading 15/16373/10897 out of the
		// archive therefore shows the tile was stored under the key it was fetched with.
		try (InputStream in = archive.getInputStream(source, new MapTile(15, 16373, 10897))) {
			assertArrayEquals("15/16373/10897".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
		}
		archive.close();
	}

	@Test
	public void reportsFailureAndKeepsNoArchiveWhenTheServerIsDown() throws Exception {
		LocalTileServer server = new LocalTileServer();
		XYTileSource source = server.source();
		// The server is stopped before the packager starts, so every request fails.
		server.server.stop(0);
		List<File> before = archives();
		Report report = new Report();
		new TilePackager(source, 51.505, 51.499, -0.120, -0.130, 14, 15, report).start();
		LocalTileServer.idleUntil(report::ended);

		assertEquals(List.of("0 of 5", "failed"), report.events);
		assertEquals(new HashSet<File>(before), new HashSet<File>(archives()));
	}

	@Test
	public void countsTheTilesOfABoxOverTheZoomRange() {
		// The equator and the prime meridian are tile edges from zoom 1 on.
		assertEquals(4 + 4, TilePackager.countTiles(10, -10, 10, -10, 1, 2));
		// The whole world: 1 + 4 + 16 tiles, edges of the map kept inside it.
		assertEquals(21, TilePackager.countTiles(89, -89, 180, -180, 0, 2));
		// A box inside one tile is one tile at each level.
		assertEquals(3, TilePackager.countTiles(51.5010, 51.5005, -0.1245, -0.1250, 10, 12));
	}
}
