/*
 * Lets the user pan and zoom an OSM map to choose an area and download its tiles through a
 * TilePackager, which reports back through the TilePackager.Callback methods. Download state lives
 * in three places. Notification 1 is the ongoing "Downloading" notice, notification 2 shows the
 * final result, and a flag in AppPreferences marks whether a download is running. While that flag
 * shows a download, a newly created screen disables its button. The callbacks do not touch views;
 * they pack values into a Bundle and send it to progressHandler or messageHandler.
 */
package com.LorbeNo;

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
import com.luck.GgridReference.AppPreferences;
import com.luck.GgridReference.Listeners.GpsOsmModeClickListener;
import com.luck.GgridReference.Osm.OsmView;
import com.luck.GgridReference.Utils.ThemeHelper;

import org.osmdroid.util.BoundingBoxE6;

public class ViewTileDownloader extends Activity implements
		TilePackager.Callback
{

	NotificationManager notificationManager;
	Button downloadButton;
	AppPreferences downloadState;
	TextView countText;
	ProgressDialog loadingDialog;
	OsmView mapView;
	TilePackager packager;
	int tileCount;
	double minLatitude, maxLatitude, minLongitude, maxLongitude;

	Handler progressHandler = new TileProgressHandler(this);
	Handler messageHandler = new TileMessageHandler(this);

	// Shows the ongoing download notification and marks a download as running
	static void showDownloadingNotification(final ViewTileDownloader downloader)
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(downloader);
		builder.setSmallIcon(R.drawable.icon);
		builder.setContentTitle("Downloading");
		builder.setOngoing(true);
		// FLAG_IMMUTABLE is needed for PendingIntents on Android 12 and later unless FLAG_MUTABLE
		// is given.
		builder.setContentIntent(PendingIntent.getActivity(
				downloader.getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		// Id 1 is reused, so a repeat call replaces the same notice, and both end-of-download
		// callbacks cancel it by that id.
		downloader.notificationManager.notify(1, builder.getNotification());
		// false means a download is now running; onDownloadFailed and onDownloadSucceeded set it
		// back to true.
		downloader.downloadState.setNoDownloadInProgress(false);
	}

	private void showNotification(final String text)
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.icon);
		builder.setContentTitle(text);
		builder.setContentIntent(PendingIntent.getActivity(
				getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		// Id 2 differs from the ongoing notice, so the result stays visible after id 1 is
		// cancelled, and a later result replaces it.
		notificationManager.notify(2, builder.getNotification());
	}

	private void postStatusMessage(final String text)
	{
		Bundle messageBundle = new Bundle();
		messageBundle.putString("message", text);
		// Always asks for the download button to be enabled again, since both callers run at the
		// end of a download.
		messageBundle.putBoolean("isEnableDownloadButton", true);
		Message message = new Message();
		message.setData(messageBundle);
		messageHandler.sendMessage(message);
	}

	@Override
	public final void onDownloadFailed()
	{
		// Downloading map tiles failed!
		this.notificationManager.cancel(1);
		this.showNotification("Download failed");
		// Clearing the flag here lets the next creation of this screen keep its button enabled.
		this.downloadState.setNoDownloadInProgress(true);
		this.postStatusMessage("Pan and zoom map to download area");
	}

	@Override
	public final void onDownloadSucceeded(int tileCount)
	{
		this.notificationManager.cancel(1);
		this.showNotification("Download successful");
		this.downloadState.setNoDownloadInProgress(true);
		this.postStatusMessage("Pan and zoom map to download area");
	}

	@Override
	public final void onDownloadProgress(int total, int progress)
	{
		// Example: with 30 of 120 tiles done, the message carries total 120 and progress 30.
		Bundle progressBundle = new Bundle();
		progressBundle.putInt("total", total);
		progressBundle.putInt("progress", progress);
		Message message = new Message();
		message.setData(progressBundle);
		progressHandler.sendMessage(message);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this, this);
		this.notificationManager = ((NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE));
		setContentView(R.layout.view_tile_downloader);
		ThemeHelper.applyThemeAfterLayout(this, this);

		this.downloadState = new AppPreferences(this);
		this.mapView = ((OsmView) findViewById(R.id.OsmMapView));
		this.downloadButton = ((Button) findViewById(R.id.btnTileDownloader));
		final Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			final BoundingBoxE6 boundingBox = extras
					.getParcelable("boundingBox");
			// The zoom to the passed bounding box is posted to run 500 ms later on the map view
			// rather than immediately.
			mapView.postDelayed(new TileBoundsZoomRunnable(this, boundingBox),
					500L);
		}

		final ImageButton gpsOsmMapModeButton = (ImageButton) findViewById(R.id.btnGpsOsmMapMode);
		gpsOsmMapModeButton.setOnClickListener(new GpsOsmModeClickListener(this, mapView));

		this.loadingDialog = new ProgressDialog(this);
		this.loadingDialog.setCancelable(false);
		this.loadingDialog.setMax(100);
		// A horizontal bar over the 0 to 100 range set above. Because it is not cancelable, it
		// stays up until code dismisses it.
		this.loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.loadingDialog.setTitle("Loading");
		this.countText = ((TextView) findViewById(R.id.tvTileDownloaderCount));
		// The flag is read back from AppPreferences, so a download started from an earlier
		// instance of this screen keeps the button disabled here.
		if (!downloadState.isNoDownloadInProgress())
		{
			countText.setText("Please wait until previous download finish.");
			this.downloadButton.setEnabled(false);
		}

		this.mapView.setMapListener(new TileDownloadMapListener(this));
		this.downloadButton.setOnClickListener(new TileDownloadClickListener(
				this));
	}
}
