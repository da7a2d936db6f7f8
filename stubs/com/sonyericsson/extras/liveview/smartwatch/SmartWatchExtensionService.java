// Stand-in for the Sony SmartWatch extension SDK's service (the SDK is not served).
package com.sonyericsson.extras.liveview.smartwatch;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * The service the app binds to show values on the watch. Keeps the value last sent per action
 * ({@link a_2.a_3}), which is what the watch shows.
 */
public class SmartWatchExtensionService extends Service {
	private final Map<String, String> shown = new HashMap<String, String>();
	private final IBinder binder = new LocalBinder();

	/** Gives clients in the same process the service itself. */
	public final class LocalBinder extends Binder {
		public SmartWatchExtensionService getService() {
			return SmartWatchExtensionService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Shows the value for the action on the watch. */
	public void a(String action, String value) {
		shown.put(action, value);
	}

	/** What the watch shows for the action, or null. */
	public String getShown(String action) {
		return shown.get(action);
	}
}
