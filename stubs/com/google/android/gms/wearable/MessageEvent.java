// Stand-in for Google Play services' wearable MessageEvent.
package com.google.android.gms.wearable;

/** A message received from another device. */
public final class MessageEvent {
	private final String path;
	private final byte[] data;

	MessageEvent(String path, byte[] data) {
		this.path = path;
		this.data = data;
	}

	/** The message's data. */
	public byte[] a() {
		return data;
	}

	/** The message's path. */
	public String b() {
		return path;
	}
}
