/* Stand-in for the maker's modding API: an entity that sits in a campaign location. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import org.lwjgl.util.vector.Vector2f;

public interface SectorEntityToken {

	public static enum VisibilityLevel {
		NONE,
		SENSOR_CONTACT,
		COMPOSITION_DETAILS,
		COMPOSITION_AND_FACTION_DETAILS,
	}

	Vector2f getLocation();
	String getId();
	String getName();
	float getRadius();
	FactionAPI getFaction();
	LocationAPI getContainingLocation();
	void setContainingLocation(LocationAPI loc);
	OrbitAPI getOrbit();
	void setOrbit(OrbitAPI orbit);
	SectorEntityToken getOrbitFocus();
	void setCircularOrbit(SectorEntityToken focus, float angle, float radius, float duration);
	boolean hasTag(String tag);
	void addTag(String tag);
	MemoryAPI getMemoryWithoutUpdate();
	boolean isInCurrentLocation();
	boolean isStar();
	VisibilityLevel getVisibilityLevelTo(SectorEntityToken other);
	CargoAPI getCargo();
	boolean isInHyperspace();
	boolean isSystemCenter();
	boolean isPlayerFleet();
	boolean isTransponderOn();
	Vector2f getVelocity();
	MarketAPI getMarket();
	void setMarket(MarketAPI market);
	boolean hasSensorProfile();
	void setDiscoverable(Boolean discoverable);
	Boolean getAlwaysUseSensorFaderBrightness();
	void setFacing(float facing);
	Vector2f getLocationInHyperspace();
	VisibilityLevel getVisibilityLevelToPlayerFleet();
}
