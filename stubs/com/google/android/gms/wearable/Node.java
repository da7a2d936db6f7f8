// Stand-in for Google Play services' wearable Node.
package com.google.android.gms.wearable;

/** A connected device. */
public final class Node {
	private final String id;

	Node(String id) {
		this.id = id;
	}

	/** The node's id. */
	public String a() {
		return id;
	}
}
