/* Stand-in for the maker's modding API: a campaign location (a star system or hyperspace). */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.EveryFrameScript;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public interface LocationAPI {
	String getId();
	String getName();
	Vector2f getLocation();
	boolean isHyperspace();
	com.fs.starfarer.api.impl.campaign.procgen.Constellation getConstellation();
	void addEntity(SectorEntityToken entity);
	void removeEntity(SectorEntityToken entity);
	List<SectorEntityToken> getAllEntities();
	List<FleetStubAPI> getFleetStubs();
	List getEntities(Class type);
	AsteroidAPI addAsteroid(float radius);
	List<CampaignFleetAPI> getFleets();
	List<SectorEntityToken> getEntitiesWithTag(String tag);
	void addScript(EveryFrameScript script);
	SectorEntityToken addRadioChatter(SectorEntityToken orbitToken, float radius);
	void addOrbitalJunk(SectorEntityToken orbitToken, String tag, int count, float minOrbitDistance,
			float maxOrbitDistance, float normDist, float dev, float orbitDaysMin, float orbitDaysMax,
			float startAngle, float angleSlope);
	SectorEntityToken getEntityById(String id);
	List<CustomCampaignEntityAPI> getCustomEntitiesWithTag(String tag);
	List<PlanetAPI> getPlanets();
}
