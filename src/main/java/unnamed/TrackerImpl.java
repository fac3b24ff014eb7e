/*
 * Passes an AnalyticsTracker to TrackerBase and also keeps its own reference to it.
 */
package unnamed;

import android.content.Context;

public final class TrackerImpl extends TrackerBase {

	private AnalyticsTracker tracker = null;
	private Context context = null;

	private boolean active = false;

	protected TrackerImpl(AnalyticsTracker tracker) {
		super(tracker);
		this.tracker = tracker;
	}
}
