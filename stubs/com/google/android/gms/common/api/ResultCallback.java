// Stand-in for Google Play services' ResultCallback.
package com.google.android.gms.common.api;

/** Hears the result of a call. */
public interface ResultCallback<R> {
	void onResult(R result);
}
