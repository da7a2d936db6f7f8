// Stand-in for the MyTracks app's track recording service (the host the recording button binds).
package com.google.android.apps.mytracks.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.apps.mytracks.a.a_2;

/** Keeps whether a track is being recorded and the ids of the tracks it started. */
public class TrackRecordingService extends Service {
	private long lastTrackId = 0;
	private long recordingTrackId = -1;

	private final IBinder binder = new a_2.a_3() {
		@Override
		public long a() {
			if (recordingTrackId == -1) {
				recordingTrackId = ++lastTrackId;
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
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
