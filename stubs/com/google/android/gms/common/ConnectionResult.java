// Stand-in for Google Play services' ConnectionResult (Play services are not served).
package com.google.android.gms.common;

/** Why a connection failed. */
public class ConnectionResult {
	/** Whether the user can resolve the failure; the stand-in never fails in a resolvable way. */
	public boolean a() {
		return false;
	}
}
