/*
 * Lets the user choose a map area and download offline tiles through TilePackager, with progress
 * shown in a notification whose id is 1. The activity serves as TilePackager's callback:
 * startDownloadNotification posts the ongoing notification and records in AppPreferences that a
 * download is running. onDownloadProgress updates that notification, while onDownloadSucceeded and
 * onDownloadFailed cancel it, clear the flag, and post a titled message and a status text through
 * the two handlers. Because the running flag is kept in preferences, onCreate disables the
 * download button while an earlier download is still marked as running.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gpsgridreference.OfflineMapTilePackager.TilePackager;
import com.luck.GgridReference.Osm.OsmView;
import com.luck.GgridReference.Listeners.GpsOsmModeClickListener;
import com.luck.GgridReference.Utils.ThemeHelper;

import org.osmdroid.util.BoundingBoxE6;

public class ViewTileDownloader extends Activity implements TilePackager.Callback {

	AppPreferences settings;
	NotificationManager notificationManager;
	Button downloadButton;
	Handler messageHandler = new MessageHandler(this);
	Handler statusHandler = new StatusHandler(this);
	OsmView mapView;
	TilePackager tilePackager;
	NotificationCompat.Builder notificationBuilder;

	ProgressDialog progressDialog;
	TextView countText;

	double north, south, east, west;
	int tileCount;

	private void postStatus(String status) {
		Bundle b = new Bundle();
		b.putString("message", status);
		// Every status post also asks for the download button to be enabled again; the only
		// callers here are the success and failure callbacks, after which a new download may
		// start.
		b.putBoolean("isEnableDownloadButton", true);
		Message m = new Message();
		m.setData(b);
		// dispatchMessage runs the handler at once on the calling thread instead of queueing the
		// message, so the handler code runs on whichever thread delivered the callback.
		statusHandler.dispatchMessage(m);
	}

	private void postTitledMessage(String title, String message) {
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("message", message);
		Message m = new Message();
		m.setData(b);
		messageHandler.dispatchMessage(m);
	}

	// Shows the ongoing download notification.
	static void startDownloadNotification(ViewTileDownloader downloader) {
		// onDownloadProgress reuses this builder, so startDownloadNotification must run before the
		// first progress callback; until then notificationBuilder is null.
		downloader.notificationBuilder = new NotificationCompat.Builder(downloader);
		downloader.notificationBuilder.setSmallIcon(R.drawable.icon);
		downloader.notificationBuilder.setContentTitle("Downloading");
		downloader.notificationBuilder.setOngoing(true);
		PendingIntent pendingIntent = PendingIntent.getActivity(downloader.getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		downloader.notificationBuilder.setContentIntent(pendingIntent);
		// Id 1 is also used by the progress update and by cancel, so all three act on this same
		// notification.
		downloader.notificationManager.notify(1, downloader.notificationBuilder.getNotification());
		// Passing false records that a download is now running; the preference is stored as "no
		// download in progress".
		downloader.settings.setNoDownloadInProgress(false);
	}

	@Override
	public final void onDownloadFailed() {
		notificationManager.cancel(1);
		settings.setNoDownloadInProgress(true);
		postTitledMessage("Download failed", "Failed to download maps, please try again.");
		postStatus("Pan and zoom map to download area");
	}

	@Override
	public final void onDownloadSucceeded(int tileCount) {
		notificationManager.cancel(1);
		settings.setNoDownloadInProgress(true);
		postTitledMessage("Download successful", tileCount + " tiles downloaded");
		postStatus("Pan and zoom map to download area");
	}

	@Override
	public final void onDownloadProgress(int tileTotal, int tileCount) {
		// Total comes first in the parameters but second in the text; for example, tileTotal 200
		// and tileCount 40 give "40 of 200 tiles downloaded".
		String progressText = tileCount + " of " + tileTotal + " tiles downloaded";
		notificationBuilder.setContentTitle("Download in progress");
		notificationBuilder.setContentText(progressText);
		notificationManager.notify(1, notificationBuilder.getNotification());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this, this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		setContentView(R.layout.view_tile_downloader);
		ThemeHelper.applyThemeAfterLayout(this, this);

		settings = new AppPreferences(this);
		mapView = (OsmView) findViewById(R.id.OsmMapView);
		downloadButton = (Button) findViewById(R.id.btnTileDownloader);
		
		Bundle intentExtras = getIntent().getExtras();
		
		if(intentExtras != null) {
			BoundingBoxE6 boundingBox = intentExtras.getParcelable("boundingBox");
			// The zoom is posted on the map view with a 500 ms delay and is skipped when the
			// intent has no extras.
			mapView.postDelayed(new ZoomToBoundsRunnable(this, boundingBox), 500L);
		}

		ImageButton gpsOsmMapModeButton = (ImageButton) findViewById(R.id.btnGpsOsmMapMode);
		gpsOsmMapModeButton.setOnClickListener(new GpsOsmModeClickListener(this, mapView));

		progressDialog = new ProgressDialog(this);
		// The dialog cannot be dismissed by the user and is set up for a 0 to 100 horizontal bar;
		// it is only configured here, not shown.
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("Loading");
		countText = (TextView) findViewById(R.id.tvTileDownloaderCount);

		// A false result means a download is marked as running, so the button stays disabled and
		// the count text asks the user to wait.
		if(!settings.isNoDownloadInProgress()) {				
			
			countText.setText("Please wait until previous download finish.");			
			downloadButton.setEnabled(false);
		}

		mapView.setMapListener(new DownloadAreaMapListener(this));
		downloadButton.setOnClickListener(new DownloadClickListener(this));
	}
}
