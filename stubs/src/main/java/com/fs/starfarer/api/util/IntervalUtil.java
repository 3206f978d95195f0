/* Stand-in for the maker's modding API: the random-interval timer; the engine's IntervalTracker does the work. */
package com.fs.starfarer.api.util;

import com.fs.starfarer.util.IntervalTracker;

public class IntervalUtil extends IntervalTracker {
	public IntervalUtil(float minInterval, float maxInterval) {
		super(minInterval, maxInterval);
	}
}
