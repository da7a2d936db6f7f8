// Stand-in for the Sony LiveView plug-in SDK's AbstractPluginService (the SDK is not served).
package com.sonyericsson.extras.liveview.plugins;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of a LiveView plug-in service. The LiveView host drives the plug-in through the public
 * methods; the plug-in draws on {@link #d} through {@link j#a}.
 */
public abstract class AbstractPluginService extends Service {
	/** The LiveView the plug-in shows on; null until the host starts the plug-in. */
	protected LiveView d;
	/** The plug-in's id on the LiveView. */
	protected int c;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Host: the LiveView opens the plug-in under the given id. */
	public void startPlugin(LiveView liveView, int pluginId) {
		d = liveView;
		c = pluginId;
		f();
	}

	/** Host: the LiveView closes the plug-in. */
	public void stopPlugin() {
		g();
	}

	/** Host: the LiveView's screen went on or off. */
	public void setScreenOn(boolean on) {
		a(on ? 1 : 0);
	}

	/** Host: a LiveView button ("up", "down", "left", "right" or "select") was pressed. */
	public void pressButton(String type, boolean doublePress, boolean longPress) {
		a(type, doublePress, longPress);
	}

	/** Whether the plug-in draws the whole screen itself. */
	protected boolean a() {
		return false;
	}

	/** Screen mode: 0 off, 1 on. */
	protected abstract void a(int screenMode);

	/** The LiveView's display size. */
	protected abstract void a(int width, int height);

	/** The user asked to open the plug-in's action on the phone. */
	protected abstract void a(String action);

	/** A button press. */
	protected abstract void a(String type, boolean doublePress, boolean longPress);

	/** Start sending images. */
	protected abstract void b();

	/** Stop sending images. */
	protected abstract void c();

	/** The plug-in's settings changed. */
	protected abstract void d();

	protected void e() {
	}

	/** The plug-in was opened. */
	protected abstract void f();

	/** The plug-in was closed. */
	protected abstract void g();

	/** The plug-in was unregistered from the LiveView. */
	protected abstract void h();
}
