/* Stand-in for the maker's modding API: the crew and marines aboard a fleet member. */
package com.fs.starfarer.api.fleet;

public interface CrewCompositionAPI {
	float getCrew();

	float getMarines();

	void addCrew(float crew);
}
