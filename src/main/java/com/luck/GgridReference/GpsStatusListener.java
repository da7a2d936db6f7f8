package com.luck.GgridReference;

import android.app.Activity;
import android.content.Context;
import android.location.GnssStatus;

/**
 * Counts the satellites used in the fix and their mean signal to noise ratio (C/N0, dB-Hz), and
 * hands both to the callback. Register it with LocationManager.registerGnssStatusCallback.
 */
public class GpsStatusListener extends GnssStatus.Callback {

	/** Told of each satellite status; may be null. */
	public Callback callback;

	/** The screen that registers it; the satellite reports go to {@link #callback}. */
	public GpsStatusListener(Context context, Activity screen) {
	}

	@Override
	public void onSatelliteStatusChanged(GnssStatus status) {
		int used = 0;
		float snr = 0;
		for (int i = 0; i < status.getSatelliteCount(); i++) {
			if (status.usedInFix(i)) {
				used++;
				snr += status.getCn0DbHz(i);
			}
		}
		if (callback != null) {
			callback.onSatelliteStatus(used, used == 0 ? 0 : snr / used);
		}
	}

	/** What the screen does with a satellite status. */
	public interface Callback {
		void onSatelliteStatus(int satellites, float snr);
	}
}
