/* Stand-in for the maker's modding API: the members and derived state of a fleet. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.List;

public interface FleetDataAPI {
	List<FleetMemberAPI> getMembersListCopy();

	void setFlagship(FleetMemberAPI flagship);

	void addFleetMember(FleetMemberAPI member);
	void removeFleetMember(FleetMemberAPI member);
	int getNumMembers();
	float getBurnLevel();
	void takeSnapshot();
	void setOnlySyncMemberLists(boolean onlySyncMemberLists);
}
