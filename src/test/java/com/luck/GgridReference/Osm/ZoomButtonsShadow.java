package com.luck.GgridReference.Osm;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Mends the test host, not the app: Robolectric's own shadow of ZoomButtonsController skips
 * building the zoom controls, so osmdroid's zoom calls fail inside them. On a device the real
 * controller works.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsShadow {

	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}

	@Implementation
	protected void setVisible(boolean visible) {
	}
}
