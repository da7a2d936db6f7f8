// Stand-in for Google Play services' wearable DataMap.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public final class DataMap {
	private final Map<String, String> values = new HashMap<String, String>();

	/** Puts a text value. */
	public void a(String key, String value) {
		values.put(key, value);
	}

	public String getString(String key) {
		return values.get(key);
	}
}
