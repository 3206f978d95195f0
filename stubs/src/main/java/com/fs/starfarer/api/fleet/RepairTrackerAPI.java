/* Stand-in for the maker's modding API: a fleet member's combat readiness and mothball state. */
package com.fs.starfarer.api.fleet;

import java.util.List;

public interface RepairTrackerAPI {
	boolean isMothballed();
	float getCR();
	void setCrashMothballed(boolean crashMothballed);
	List<?> getRecentEvents();
}
