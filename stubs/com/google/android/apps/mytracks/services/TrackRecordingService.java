// Stand-in for the MyTracks app's track recording service (the host the recording button binds).
package com.google.android.apps.mytracks.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.apps.mytracks.a.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps whether a track is being recorded and the ids of the tracks it started, and records the
 * GPS fixes of the track being recorded into POINTS (what MyTracks' content provider serves).
 */
public class TrackRecordingService extends Service {
	/** The points of the track being recorded, or of the last one. */
	public static final List<Location> POINTS = new ArrayList<Location>();

	private final LocationListener recorder = new LocationListener() {
		public void onLocationChanged(Location location) {
			POINTS.add(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};
	private long lastTrackId = 0;
	private long recordingTrackId = -1;

	private final IBinder binder = new a_2.a_3() {
		@Override
		public long a() {
			if (recordingTrackId == -1) {
				recordingTrackId = ++lastTrackId;
				POINTS.clear();
				locations().requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, recorder);
			}
			return recordingTrackId;
		}

		@Override
		public boolean b() {
			return recordingTrackId != -1;
		}

		@Override
		public long c() {
			return recordingTrackId;
		}

		@Override
		public void d() {
			recordingTrackId = -1;
			locations().removeUpdates(recorder);
		}
	};

	private LocationManager locations() {
		return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
