/* Stand-in for the maker's modding API implementation: the industries queued to be built on a market. */
package com.fs.starfarer.api.impl.campaign.econ.impl;

import java.util.ArrayList;
import java.util.List;

public class ConstructionQueue {

	public static class ConstructionQueueItem {
		public String id;

		public ConstructionQueueItem(String id) {
			this.id = id;
		}
	}

	private List<ConstructionQueueItem> items = new ArrayList<ConstructionQueueItem>();

	public List<ConstructionQueueItem> getItems() {
		return items;
	}
}
