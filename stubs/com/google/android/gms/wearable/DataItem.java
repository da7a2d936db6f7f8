// Stand-in for Google Play services' wearable DataItem.
package com.google.android.gms.wearable;

/** A data item shared between the devices: a path and its values. */
public final class DataItem {
	private final String path;
	private final DataMap dataMap;

	DataItem(String path, DataMap dataMap) {
		this.path = path;
		this.dataMap = dataMap;
	}

	public String getPath() {
		return path;
	}

	public DataMap getDataMap() {
		return dataMap;
	}
}
