/*
 * Lazily creates one shared manager with double-checked locking and looks up queued requests by
 * tag. The lookup returns null when no queue is held or the tag is null or empty. Lookups lock the
 * same class object used during creation.
 */
package vn.com.mimenix.clipvn.request;

import android.text.TextUtils;

import java.util.Set;

import vn.com.mimenix.clipvn.voley.Request2;
import vn.com.mimenix.clipvn.voley.RequestQueue2;

public class RequestQueueManager {
	private static RequestQueueManager instance;
	private RequestQueue2 queue;

	private RequestQueueManager() {};

	public static RequestQueueManager getInstance() {
		if (instance == null) {
			synchronized (RequestQueueManager.class) {
				if (instance == null) {
					instance = new RequestQueueManager();
				}
			}
		}
		return instance;
	}

	public Set<Request2<?>> getRequestsByTag(String tag) {
		synchronized (RequestQueueManager.class) {
			if (queue != null && !TextUtils.isEmpty(tag)) {
				return queue.getRequests(tag);
			}
			return null;
		}
	}
}
