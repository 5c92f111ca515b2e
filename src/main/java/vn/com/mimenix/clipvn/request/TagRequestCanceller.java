package vn.com.mimenix.clipvn.request;

import java.util.ArrayList;
import java.util.Set;

import vn.com.mimenix.clipvn.voley.Request2;

public class TagRequestCanceller {
	protected ArrayList<String> tags;

	/**
	 * A null tag list does nothing; each listed tag's requests in the shared queue manager are
	 * cancelled.
	 */
	public void cancelAll() {
		if (this.tags != null) {
			for (String tag : this.tags) {
				Set<Request2<?>> requests = RequestQueueManager.getInstance().getRequestsByTag(tag);
				if (requests != null) {
					for (Request2<?> request : requests) {
						request.cancel();
					}
				}
			}
		}
	}
}
