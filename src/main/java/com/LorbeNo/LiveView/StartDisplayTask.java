package com.LorbeNo.LiveView;

/**
 * Shows the first screen once the plug-in has started: a select press with nothing showing opens
 * the coordinates screen.
 */
final class StartDisplayTask implements Runnable {
	private final SandboxPluginService service;

	StartDisplayTask(SandboxPluginService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.a("select", false, false);
	}
}
