/*
 * Connects to the LiveView plug-in service: on connect it stores the local service instance and
 * sets sandboxBound on the screen, and on disconnect it clears only the flag.
 */
package com.luck.GgridReference;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.luck.LorbeNo.LiveView.SandboxPluginService;

/** Gives the screen the LiveView plug-in once bound, so the values reach it. */
public class SandboxConnection implements ServiceConnection {
	private final ViewCoordinate activity;

	public SandboxConnection(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast throws ClassCastException if the binder is not a
		// SandboxPluginService.LocalBinder.
		activity.sandboxService = ((SandboxPluginService.LocalBinder) binder).getService();
		activity.sandboxBound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.sandboxBound = false;
	}
}
