// Stand-in for Google Play services' wearable PutDataRequest.
package com.google.android.gms.wearable;

/** A data item to put. */
public final class PutDataRequest {
	final String path;
	final DataMap dataMap;

	PutDataRequest(String path, DataMap dataMap) {
		this.path = path;
		this.dataMap = dataMap;
	}

	/** The values to put. */
	public DataMap g() {
		return dataMap;
	}

	@Override
	public String toString() {
		return "PutDataRequest " + path;
	}
}
