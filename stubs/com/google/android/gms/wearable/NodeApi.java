// Stand-in for Google Play services' wearable NodeApi: one watch is connected.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

public final class NodeApi {
	static final Node WATCH = new Node("watch");

	NodeApi() {
	}

	public static final class GetConnectedNodesResult {
		private final List<Node> nodes;

		GetConnectedNodesResult(List<Node> nodes) {
			this.nodes = nodes;
		}

		/** The connected nodes. */
		public List<Node> b() {
			return nodes;
		}
	}

	/** Lists the connected nodes. */
	public PendingResult<GetConnectedNodesResult> a(GoogleApiClient client) {
		return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(Collections.singletonList(WATCH)));
	}
}
