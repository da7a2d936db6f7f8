/*
 * Connects the coordinate screen to the SmartWatch extension service, storing the local binder's
 * service and setting the bound flag on connect.
 */
package com.LorbeNo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sonyericsson.extras.liveview.smartwatch.SmartWatchExtensionService;

/** Holds the bound SmartWatch service, to which the screen sends its values and map. */
public class SmartWatchConnection implements ServiceConnection {
	private final ViewCoordinate activity;

	public SmartWatchConnection(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.smartWatchService = ((SmartWatchExtensionService.LocalBinder) binder).getService();
		activity.smartWatchBound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared while smartWatchService keeps its last reference, so code
		// sending to the watch must check smartWatchBound first.
		activity.smartWatchBound = false;
	}
}
