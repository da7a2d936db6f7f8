// Stand-in for Google Play services' Wearable API entry point (Play services are not served).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
	public static final DataApi a = new DataApi();
	public static final MessageApi c = new MessageApi();
	public static final NodeApi d = new NodeApi();
	public static final Api l = new Api();

	private Wearable() {
	}
}
