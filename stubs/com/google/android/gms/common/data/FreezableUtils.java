// Stand-in for Google Play services' FreezableUtils.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
	private FreezableUtils() {
	}

	/** Copies the items into a list that stays valid after the source is released. */
	public static <T> ArrayList<T> freezeIterable(Iterable<T> items) {
		ArrayList<T> frozen = new ArrayList<T>();
		for (T item : items) {
			frozen.add(item);
		}
		return frozen;
	}
}
