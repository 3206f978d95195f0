/* Plain stand-in for the map's filter panel. */
package com.fs.starfarer.coreui.map;

public class MapFilter {

	/** The saved filter settings; true starts with every filter on. */
	public static class MapFilterData {
		private boolean allOn;

		public MapFilterData(boolean allOn) {
			this.allOn = allOn;
		}
	}
}
