package com.luck.GgridReference;

/** Shows the satellites in the fix and their signal, and hands them to the watches. */
public class GpsStatusCallbackImpl implements GpsStatusListener.Callback {
	private final ViewCoordinate activity;

	public GpsStatusCallbackImpl(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onSatelliteStatus(int satellites, float snr) {
		activity.satelliteCount = satellites;
		activity.snrText.setText("SNR " + activity.wholeNumberFormat.format(snr) + " dB-Hz");
		activity.data.setSnr(snr);
		activity.data.setTotalSatellite(satellites);
		if (activity.settings.isSandboxEnabled() && activity.sandboxBound) {
			activity.sandboxService.setSatelliteHeader(satellites + " satellites");
		}
	}
}
