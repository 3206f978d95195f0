/* Stand-in for the maker's modding API: the campaign's drawing layers, drawn in this order. */
package com.fs.starfarer.api.campaign;

public enum CampaignEngineLayers {
	RINGS,
	PLANETS,
	ASTEROIDS,
	STATIONS,
	FLEETS,
	ABOVE,
}
