/* Stand-in for the maker's modding API: an asteroid belt. Once its entity is in a location it
   puts its asteroids there, each on a circular orbit inside the band round the belt's focus. */
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.campaign.AsteroidAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;

public class AsteroidBeltTerrainPlugin extends BaseRingTerrain {

	public static class AsteroidBeltParams extends RingParams {
		public int numAsteroids;
		public float minOrbitDays;
		public float maxOrbitDays;
		public float minSize;
		public float maxSize;

		public AsteroidBeltParams(int numAsteroids, float orbitRadius, float width, float minOrbitDays,
								  float maxOrbitDays, float minSize, float maxSize, String name) {
			super(width, orbitRadius, null, name);
			this.numAsteroids = numAsteroids;
			this.minOrbitDays = minOrbitDays;
			this.maxOrbitDays = maxOrbitDays;
			this.minSize = minSize;
			this.maxSize = maxSize;
		}
	}

	private boolean asteroidsPlaced = false;

	@Override
	public void advance(float amount) {
		if (asteroidsPlaced) return;
		LocationAPI location = entity.getContainingLocation();
		SectorEntityToken focus = entity.getOrbitFocus();
		if (location == null || focus == null) return;

		AsteroidBeltParams belt = (AsteroidBeltParams) params;
		for (int i = 0; i < belt.numAsteroids; i++) {
			float size = belt.minSize + (float) Math.random() * (belt.maxSize - belt.minSize);
			AsteroidAPI asteroid = location.addAsteroid(size);
			float r = belt.middleRadius + ((float) Math.random() - 0.5f) * belt.bandWidthInEngine;
			float days = belt.minOrbitDays + (float) Math.random() * (belt.maxOrbitDays - belt.minOrbitDays);
			asteroid.setCircularOrbit(focus, (float) Math.random() * 360f, r, days);
		}
		asteroidsPlaced = true;
	}
}
