package com.luck.GgridReference;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.maps.MapActivity;
import com.google.android.vending.licensing.LicenseServer;

/**
 * Base of the map screens that check the licence. A copy the licence server refuses gets a
 * dialog whose only button closes the screen.
 */
public abstract class LicenseCheckActivity extends MapActivity {

	/** Asks the licence server; returns whether this copy is licensed. */
	public boolean checkLicense() {
		if (LicenseServer.isLicensed(getPackageName())) {
			return true;
		}
		new AlertDialog.Builder(this)
				.setTitle("Not licensed")
				.setMessage("This copy of the app is not licensed.")
				.setCancelable(false)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
		return false;
	}
}
