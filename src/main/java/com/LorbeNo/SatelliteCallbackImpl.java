package com.LorbeNo;

import com.luck.GgridReference.GpsStatusListener;

/** Shows the satellites used in the fix and their mean signal, and sends them to the LiveView. */
public class SatelliteCallbackImpl implements GpsStatusListener.Callback {
	private final ViewCoordinate activity;

	public SatelliteCallbackImpl(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onSatelliteStatus(int satellites, float snr) {
		activity.satelliteCount = satellites;
		String text = "SNR " + activity.wholeFormat.format(snr) + " dB-Hz";
		activity.snrView.setText(text);
		if (activity.settings.isSandboxEnabled() && activity.sandboxBound) {
			activity.sandboxPlugin.setSatelliteInfo(satellites + " satellites\n" + text);
		}
	}
}
