// Stand-in for Google Play services' wearable DataEventBuffer: the data items that changed.
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public final class DataEventBuffer implements Iterable<DataItem> {
	private final List<DataItem> items;

	DataEventBuffer(List<DataItem> items) {
		this.items = items;
	}

	@Override
	public Iterator<DataItem> iterator() {
		return items.iterator();
	}
}
