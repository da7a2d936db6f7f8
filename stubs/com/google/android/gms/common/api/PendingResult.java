// Stand-in for Google Play services' PendingResult. The in-process stand-ins finish every call
// at once, so the result is already there.
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/** Waits for the result. */
	public R a() {
		return result;
	}

	/** Hands the result to the callback. */
	public void a(ResultCallback<R> callback) {
		callback.onResult(result);
	}
}
