// Stand-in for Google Play services' wearable DataApi: a data item put by one client reaches, on
// the main thread, the listeners that other clients in this process registered.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DataApi {
	public interface DataListener {
		void onDataChanged(DataEventBuffer dataEvents);
	}

	public static final class DataItemResult {
		private final DataItem item;

		DataItemResult(DataItem item) {
			this.item = item;
		}

		/** The item that was put. */
		public DataItem getDataItem() {
			return item;
		}
	}

	private final Map<DataListener, GoogleApiClient> listeners = new LinkedHashMap<DataListener, GoogleApiClient>();

	DataApi() {
	}

	/** Adds a listener. */
	public synchronized void a(GoogleApiClient client, DataListener listener) {
		listeners.put(listener, client);
	}

	/** Removes a listener. */
	public synchronized void b(GoogleApiClient client, DataListener listener) {
		listeners.remove(listener);
	}

	public synchronized PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
		final DataItem item = new DataItem(request.path, request.dataMap);
		for (Map.Entry<DataListener, GoogleApiClient> entry : listeners.entrySet()) {
			if (entry.getValue() != client) {
				final DataListener listener = entry.getKey();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onDataChanged(new DataEventBuffer(Collections.singletonList(item)));
					}
				});
			}
		}
		return new PendingResult<DataItemResult>(new DataItemResult(item));
	}
}
