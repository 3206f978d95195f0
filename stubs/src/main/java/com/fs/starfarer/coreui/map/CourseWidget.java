/* Plain stand-in for the map's course widget, which keeps the course the player laid in. */
package com.fs.starfarer.coreui.map;

import com.fs.starfarer.api.campaign.SectorEntityToken;

public class CourseWidget {
	private SectorEntityToken target;

	public void layInCourseForNextStep(SectorEntityToken target) {
		this.target = target;
	}
}
