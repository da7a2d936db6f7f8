/*
 * Connects the coordinate screen to the LiveView plug-in service. On connect it takes the service
 * from the local binder and sets the bound flag; on disconnect only the flag is cleared, and
 * senders check sandboxBound before use.
 */
package com.LorbeNo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.LorbeNo.LiveView.SandboxPluginService;

/** Holds the bound LiveView plug-in, to which the screen sends its values. */
public class SandboxConnection implements ServiceConnection {
	private final ViewCoordinate activity;

	public SandboxConnection(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.sandboxPlugin = ((SandboxPluginService.LocalBinder) binder).getService();
		activity.sandboxBound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.sandboxBound = false;
	}
}
