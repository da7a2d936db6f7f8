/*
 * Android calls onServiceConnected once a bind succeeds: the binder is cast to the connector's
 * LocalBinder, its service stored on the screen and wearBound set; a lost connection only clears
 * wearBound, leaving the old connector reference in place.
 */
package com.luck.GgridReference;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.luck.LorbeNo.Wearable.ViewCoordinateServiceConnector;

/** Gives the screen the Android Wear connector once bound. */
public class WearConnection implements ServiceConnection {
	private final ViewCoordinate activity;

	public WearConnection(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.wearConnector = ((ViewCoordinateServiceConnector.LocalBinder) binder).getService();
		activity.wearBound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.wearBound = false;
	}
}
