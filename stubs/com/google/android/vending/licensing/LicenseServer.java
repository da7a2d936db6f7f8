// Stand-in for the Google Play licence server, which cannot be had here. It always refuses: no
// copy of the app is licensed through it.
package com.google.android.vending.licensing;

public class LicenseServer {
	/** Asks whether this copy of the package may run. */
	public static boolean isLicensed(String packageName) {
		return false;
	}
}
