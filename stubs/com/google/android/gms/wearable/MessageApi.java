// Stand-in for Google Play services' wearable MessageApi: a message sent to the watch node reaches,
// on the main thread, the listeners that other clients in this process registered.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MessageApi {
	public interface MessageListener {
		void onMessageReceived(MessageEvent messageEvent);
	}

	public static final class SendMessageResult {
		private final boolean sent;

		SendMessageResult(boolean sent) {
			this.sent = sent;
		}

		/** Whether the node was reached. */
		public boolean isSuccess() {
			return sent;
		}
	}

	private final Map<MessageListener, GoogleApiClient> listeners = new LinkedHashMap<MessageListener, GoogleApiClient>();

	MessageApi() {
	}

	/** Adds a listener. */
	public synchronized void a(GoogleApiClient client, MessageListener listener) {
		listeners.put(listener, client);
	}

	/** Removes a listener. */
	public synchronized void b(GoogleApiClient client, MessageListener listener) {
		listeners.remove(listener);
	}

	public synchronized PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
			String path, byte[] data) {
		boolean known = NodeApi.WATCH.a().equals(nodeId);
		if (known) {
			final MessageEvent event = new MessageEvent(path, data);
			for (Map.Entry<MessageListener, GoogleApiClient> entry : listeners.entrySet()) {
				if (entry.getValue() != client) {
					final MessageListener listener = entry.getKey();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.onMessageReceived(event);
						}
					});
				}
			}
		}
		return new PendingResult<SendMessageResult>(new SendMessageResult(known));
	}
}
