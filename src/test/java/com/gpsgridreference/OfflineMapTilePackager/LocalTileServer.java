package com.gpsgridreference.OfflineMapTilePackager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** A tile server on 127.0.0.1 whose tile at /z/x/y.png holds the text "z/x/y". */
public class LocalTileServer {
	public final HttpServer server;
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public LocalTileServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			byte[] body = path.substring(1, path.length() - 4).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** An online tile source whose URL pattern points at this server. */
	public XYTileSource source() {
		return new XYTileSource("LocalTest", ResourceProxy.string.mapnik, 0, 18, 256, ".png",
				new String[] {"http://127.0.0.1:" + server.getAddress().getPort() + "/"});
	}

	/** Runs the UI thread's queue until the condition holds or ten seconds pass. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
