/*
 * An activity that imports a GPX file from the URI it was opened with. A background task parses
 * the file and converts its points to micro-degree GeoPoints. It stores them as one waypoint
 * record named after the file, then reads back the first waypoint from the database. On success it
 * opens AddWaypointsFromMap with that waypoint's id and name and finishes. A null result sends an
 * empty message to errorHandler instead.
 */
package com.LorbeNo.GPX;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.LorbeNo.AddWaypointsFromMap;
import com.luck.GgridReference.CrashHandler;
import com.LorbeNo.R;
import com.luck.GgridReference.WaypointDatabase;
import com.luck.GgridReference.WaypointData;
import com.google.android.maps.GeoPoint;
import com.luck.LorbeNo.GPX.ErrorHandler;
import com.luck.LorbeNo.GPX.GpxParseListener;
import com.luck.LorbeNo.GPX.GpxParser;
import com.luck.LorbeNo.GPX.GpxPoint;
import com.luck.LorbeNo.GPX.MessageHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class GpxFileImportBroadcastReceiver extends Activity {
	
	Context context;
	/**
	 * Written on the background thread in importFile and read in onPostExecute, which AsyncTask
	 * runs on the UI thread after doInBackground.
	 */
	WaypointData waypoint;
	
	TextView importCountView;
	
	GpxParser parser;
	
    public Handler progressHandler = new MessageHandler(this);
    Handler errorHandler = new ErrorHandler(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.gpx_import);
        
        this.context = this;
        
        importCountView = (TextView)findViewById(R.id.tvImportingCount);
        
        // Only the path part of the launching URI is used, as a file on local storage.
        String path = getIntent().getData().getPath();
        
		this.parser = new GpxParser();
		this.parser.setListener(new GpxParseListener(this));
		
		new ImportTask().execute(new String[]{path});
    }
    
    private final class ImportTask extends AsyncTask {
    	@Override protected final Object doInBackground(Object[] params) {
			return importFile((String[])params);
		}
    	
    	@Override protected final void onPostExecute(Object result) { 
    		// A parse IOException also arrives here as null, so the user sees the toast and the
    		// error message.
    		if ((GpxPoint[])result == null)
        		errorHandler.sendEmptyMessage(0);
    		else {
    			Intent intent = new Intent(GpxFileImportBroadcastReceiver.this, AddWaypointsFromMap.class);
    			intent.putExtra("WaypointId", waypoint.id);
    			intent.putExtra("WaypointName", waypoint.name);
    			intent.putExtra("IsImport", true);
    			// FLAG_ACTIVITY_NEW_TASK is set before the launch, and this activity finishes
    			// straight after.
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(intent);
    				
    			finish();
    		}
    	}
    	
    	private GpxPoint[] importFile(String... paths) {
    		GpxPoint[] loadedPoints = null;    		
    		File file = new File(paths[0]);
			
			try {
				loadedPoints = parser.parse(file);
			} catch (IOException e) {
				e.printStackTrace();
				CrashHandler.report(GpxFileImportBroadcastReceiver.this, getApplicationContext(), e);
				// Toasts need a looper, so show this one on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Error reading file", Toast.LENGTH_LONG).show();
					}
				});
				// loadedPoints is still null here, since parse threw before the assignment.
				return loadedPoints;
			}
			
			if (loadedPoints != null) {
				ArrayList<GeoPoint> geoPointList = new ArrayList<GeoPoint>();
				
				for (GpxPoint point : loadedPoints) { 
					// Degrees are scaled by a million and truncated toward zero, so 51.5 becomes
					// 51500000.
					geoPointList.add(new GeoPoint((int)(point.latitude.doubleValue() * 1e6), (int)(point.longitude.doubleValue() * 1e6)));
				}
				
				// A file with no points returns null and takes the error path without touching the
				// database.
				if (geoPointList.isEmpty() || loadedPoints.length == 0) {
					return null;
				}
				
				WaypointData record = new WaypointData();
				
				record.name = file.getName();
				record.setPoints(geoPointList);
				
				WaypointDatabase waypointDatabase = new WaypointDatabase(getApplicationContext());  
				
				waypointDatabase.insertWaypoint(record);
				
				@SuppressWarnings("unchecked")
				ArrayList<WaypointData> waypointList = waypointDatabase.getWaypoints(0, WaypointDatabase.Mode.DEFAULT, false);
				// The first entry of this query is taken as the record just inserted, and its id
				// and name are passed to the next screen.
				waypoint = waypointList.get(0);
			}
			
			return loadedPoints;
    	}
    }

}
