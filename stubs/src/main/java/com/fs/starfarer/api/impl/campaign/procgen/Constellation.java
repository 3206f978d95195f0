/* Stand-in for the maker's modding API: a group of nearby star systems of one type and age. */
package com.fs.starfarer.api.impl.campaign.procgen;

import com.fs.starfarer.api.campaign.StarSystemAPI;

import java.util.ArrayList;
import java.util.List;

public class Constellation {

	public static enum ConstellationType {
		NORMAL,
		NEBULA,
	}

	private ConstellationType type;
	private StarAge age;
	private List<StarSystemAPI> systems = new ArrayList<StarSystemAPI>();

	public Constellation(ConstellationType type, StarAge age) {
		this.type = type;
		this.age = age;
	}

	public ConstellationType getType() {
		return type;
	}

	public StarAge getAge() {
		return age;
	}

	public List<StarSystemAPI> getSystems() {
		return systems;
	}
}
