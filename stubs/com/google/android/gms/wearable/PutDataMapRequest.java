// Stand-in for Google Play services' wearable PutDataMapRequest.
package com.google.android.gms.wearable;

/** Builds a PutDataRequest from a path and a DataMap. */
public final class PutDataMapRequest {
	private final String path;
	private final DataMap dataMap = new DataMap();

	private PutDataMapRequest(String path) {
		this.path = path;
	}

	/** A request for the path. */
	public static PutDataMapRequest a(String path) {
		return new PutDataMapRequest(path);
	}

	/** The values to put. */
	public DataMap a() {
		return dataMap;
	}

	/** The path. */
	public String b() {
		return path;
	}

	/** The request to hand to DataApi.putDataItem. */
	public PutDataRequest c() {
		return new PutDataRequest(path, dataMap);
	}
}
