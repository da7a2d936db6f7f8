/*
 * Activity that imports the file at the path in its launch intent's data. onCreate shows the
 * import layout and starts ParseFileTask. In the background the task parses the file, turns each
 * point into a GeoPoint, stores them as one waypoint named after the file and reads a waypoint
 * back as selectedWaypoint. onPostExecute then either signals errorHandler or opens
 * AddWaypointsFromMap for that waypoint and finishes.
 */
package com.luck.LorbeNo.GPX;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.luck.GgridReference.AddWaypointsFromMap;
import com.luck.GgridReference.CrashHandler;
import com.luck.LorbeNo.R;
import com.luck.GgridReference.WaypointData;
import com.luck.GgridReference.WaypointDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class GpxFileImportBroadcastReceiver extends Activity {
	GpxParser gpxParser;
	TextView countView;
	Context activity;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
	 */
	WaypointData selectedWaypoint;
	
	Handler messageHandler = new MessageHandler(this);
	Handler errorHandler = new ErrorHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpx_import);
		activity = this;	
		countView = (TextView)findViewById(R.id.tvImportingCount);
		// The launching intent must carry a data Uri; its path is taken as the file to read.
		String fileName = getIntent().getData().getPath();
		gpxParser = new GpxParser();
		gpxParser.setListener(new GpxParseListener(this));
		new ParseFileTask().execute(fileName);
	}
	
	private final class ParseFileTask extends AsyncTask<String, Integer, GpxPoint[]> {
		@Override
		protected final GpxPoint[] doInBackground(String... params) {
			
			File file = new File(params[0]);
			GpxPoint[] points = null;
			
			try {
				
				// On IOException points stays null, so the task reaches the error path. Other
				// exceptions are not caught here.
				points = gpxParser.parse(file);
				
			} catch (IOException e) {
							
				e.printStackTrace();
				CrashHandler.report(GpxFileImportBroadcastReceiver.this, getApplicationContext(), e);
				// Toasts need the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Error reading file", Toast.LENGTH_LONG).show();
					}
				});
				
			}
			
			if(points != null) {
			
				ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
				
				for(GpxPoint point : points) {
					
					// Degrees become integer microdegrees, e.g. 51.5 gives 51500000. The cast
					// truncates toward zero.
					geoPoints.add(new GeoPoint((int)(point.latitude * 1E6), (int)(point.longitude * 1E6)));
				}
				
				// Returning null for a file with no points sends it down the same error path as a
				// read failure.
				if(!geoPoints.isEmpty() && points.length > 0) {
					
					WaypointData waypoint = new WaypointData();					
					waypoint.name = file.getName();
					waypoint.setPoints(geoPoints);
					WaypointDatabase database = new WaypointDatabase(getApplicationContext());
					database.insertWaypoint(waypoint);
					// The id to open is not taken from the insert call. It is read back as the
					// first entry of this list.
					ArrayList<WaypointData> inserted = database.getWaypoints(0, WaypointDatabase.Mode.DEFAULT, false);
					selectedWaypoint = inserted.get(0);
				} else {
					
					return null;
				}
			}
					
			return points;			
		}

		@Override
		protected final void onPostExecute(GpxPoint[] points) {

			// Null means either the file could not be read or it held no points.
			if (points == null) {
				
				errorHandler.sendEmptyMessage(0);
				
			} else {
								
				Intent intent = new Intent(GpxFileImportBroadcastReceiver.this, AddWaypointsFromMap.class);
				intent.putExtra("WaypointId", selectedWaypoint.id);
				intent.putExtra("WaypointName", selectedWaypoint.name);
				intent.putExtra("IsImport", true);
				
				// Starts AddWaypointsFromMap in a new task, and finish() takes this import screen
				// off the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				startActivity(intent);
				finish();
			}			
		}
	}
}
