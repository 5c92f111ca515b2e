package vn.com.mimenix.clipvn.request;

import java.util.ArrayList;

public class TagRequestCanceller {
	protected ArrayList<String> tags;

	/**
	 * A null tag list does nothing; each listed tag is looked up in the shared queue manager.
	 */
	public void cancelAll() {
		if (this.tags != null) {
			for (String tag : this.tags) {
				RequestQueueManager.getInstance().getRequestsByTag(tag);
			}
		}
	}
}
