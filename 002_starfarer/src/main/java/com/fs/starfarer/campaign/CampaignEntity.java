/*
 * Declares what a campaign map entity offers: location and velocity, faction, lighting, sensor
 * visibility and faders, indicators, orbit, facing and per-update advance. Through
 * LayeredRenderable, each entity is drawn per campaign engine layer against a combat viewport.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.ui.SelectionIndicator;
import com.fs.starfarer.campaign.util.EntityIndicator;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public interface CampaignEntity extends LayeredRenderable<CampaignEngineLayers, CombatViewport>, SectorEntityToken, DoNotObfuscate {

	
	void cleanup();
	void init();
	Vector2f getLocation();
	Vector2f getVelocity();
	
	Faction getFaction();

	
	boolean isExpired();

	/**
	 * CampaignAsteroid passes its star and white here, and its render reads the light colour back
	 * to tint and shadow its sprite.
	 */
	void setLightSource(SectorEntityToken lightSource, Color lightColor);
	void setLightSource(SectorEntityToken lightSource);
	void setLightColor(Color color);

	
	/**
	 * CampaignAsteroid returns its own radius, while CampaignOrbitalStation returns its selection
	 * size.
	 */
	float getRadius();

	SensorContactIndicatorManager getContactIndicator();
	
	boolean isVisibleToSensorsOf(SectorEntityToken other);
	boolean isVisibleToPlayerFleet();

	Fader getSensorContactFader();

	/**
	 * Should this entity be rendered as a circle indicator?
	 */
	boolean isRenderCircleIndicator();
	boolean isRenderCircleIndicatorSelectionFlash();

	boolean isTransponderOn();
	void setTransponderOn(boolean value);
	
	void advanceEvenIfPaused(float amount);
	
	void setOrbit(OrbitAPI orbit);
	void setContainingLocation(LocationAPI locAPI);
	float getFacing();
	void setFacing(float facing);
	OrbitAPI getOrbit();
	EntityIndicator getIndicator();
	SelectionIndicator getSelectionIndicator();
	/**
	 * Both shown implementations call the superclass advance first and only then apply their own
	 * changes.
	 */
	void advance(float amount);
	void addFloatingText(String text, Color color, float speed);

	boolean isVisibleToPlayerFleet(boolean checkTransponderStatus);
	Fader getSensorFader();
	boolean isHidden();
}
