/*
 * Tracks and draws how one campaign entity appears on the player's sensors. Each tick, advance
 * reads the entity's visibility level to the player fleet. From that level it drives the entity's
 * sensor and contact faders, the colours of its circle indicator, discovery, pings and a floating
 * lost-sight message. At bare sensor-contact level it grows a list of question-mark indicators
 * scattered over the entity; at composition levels they fade out and are dropped once faded.
 * render draws the remaining indicators around the entity, dimmed by the sensor fader.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.ColorUtil;
import com.fs.graphics.util.Fader;
import com.fs.profiler.Profiler;
import com.fs.starfarer.feedback.Notifications;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.SectorEntityToken.VisibilityLevel;
import com.fs.starfarer.api.campaign.listeners.DiscoverEntityPlugin;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.GameColors;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class SensorContactIndicatorManager implements DoNotObfuscate {

	private transient Sprite questionMark = null;
	/**
	 * Null whenever there are no indicators; isEmpty relies on advance setting it back to null
	 * when the last one is removed.
	 */
	private List<SensorContactIndicator> sensorInds = null;
	
	private BaseCampaignEntity entity;
	
	public SensorContactIndicatorManager(BaseCampaignEntity entity) {
		this.entity = entity;
	}
	
	/**
	 * Ping timers in the same units as the advance amount; 1000 is both the threshold and the
	 * value that lets the next ping fire at once.
	 */
	private float sinceLastNoticedPing = 0;
	private float sinceLastLostSightPing = 0;
	public void advance(float amount) {
		Profiler.begin("Sensor indicator stuff");
		
		sinceLastNoticedPing += amount;
		sinceLastLostSightPing += amount;
		
		if (sensorInds != null) {
			Iterator<SensorContactIndicator> iter = sensorInds.iterator();
			while (iter.hasNext()) {
				SensorContactIndicator ind = iter.next();
				ind.advance(amount);
				if (ind.isDone()) iter.remove();
			}
			if (sensorInds.isEmpty()) sensorInds = null;
		}
		
		// The player's own fleet is always fully shown.
		if (entity.isPlayerFleet()) {
			entity.getSensorFader().forceIn();
			entity.getSensorContactFader().forceIn();
		} else {
			if (entity.isVisibleToPlayerFleet() && !entity.isHidden()) {

				
				VisibilityLevel level = entity.getVisibilityLevelToPlayerFleet();
				// Discovery happens only at the most detailed level, through whichever plugin the
				// sector picks for this entity.
				if (entity.isDiscoverable() && level == VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS) {
					DiscoverEntityPlugin plugin = (DiscoverEntityPlugin) Global.getSector().getGenericPlugins().pickPlugin(DiscoverEntityPlugin.class, entity);
					if (plugin != null) plugin.discoverEntity(entity);
				}
				
				if (level == VisibilityLevel.COMPOSITION_DETAILS || level == VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS) {
					
					entity.getSensorContactFader().fadeIn();
					
					// Question marks are only faded here; the loop above removes them once their
					// fader is out.
					if (sensorInds != null) {
						for (SensorContactIndicator ind : sensorInds) {
							ind.fader.fadeOut();
						}
					}
					
					
					if (entity.getIndicator().getColor().getAlpha() > 0 && entity.isRenderCircleIndicator()) {
						if (level == VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS) {
							entity.getIndicator().setColors(entity.getFaction().getSpec().getColor(),
															entity.getFaction().getSpec().getSecondaryUIColor(),
															entity.getFaction().getSpec().getSecondarySegments());
						} else {
							Faction neut = CampaignEngine.getInstance().getFaction("neutral");
							Color color = neut.getSpec().getColor();
							// The composition-only indicator uses a fixed mid grey with 8
							// secondary segments.
							color = new Color(125, 125, 125, 255);
							Color secondaryColor = ColorUtil.blend(color, GameColors.SECONDARY_COLOR, 1f);
							entity.getIndicator().setColors(color, secondaryColor, 8);
						}
					}
					
					if (entity instanceof CampaignFleet) {
						if (CampaignEngine.getInstance().getPlayerFleet().getVisibilityLevelTo(entity) != SectorEntityToken.VisibilityLevel.NONE) {
							// While the player stays seen, notice pings repeat at most once per
							// 1000 of elapsed amount. After each one the lost-sight timer is
							// primed, so losing sight pings at once.
							if (sinceLastNoticedPing > 1000f) {
								Global.getSector().addPing(entity, "noticed_player", entity.getIndicator().getColor());
								sinceLastNoticedPing = 0f;
								sinceLastLostSightPing = 1000f;
							}
						} else {
							// While the player is unseen, the notice timer is held at 1000, so
							// seeing the player again pings immediately.
							sinceLastNoticedPing = 1000f;
							if (sinceLastLostSightPing > 1000f) {
								Global.getSector().addPing(entity, "lost_sight_of_player", entity.getIndicator().getColor());
								sinceLastLostSightPing = 0f;
							}
						}
					}
					
					
				} else {
					sinceLastNoticedPing = 1000f;
					entity.getSensorContactFader().fadeOut();
				}
				
				
				if (level == VisibilityLevel.SENSOR_CONTACT) {
					if (sensorInds == null) sensorInds = new LinkedList<SensorContactIndicator>();
					
					// Question-mark count: profile / 10 plus radius / 20, clamped to 2..10, then
					// plus $extraSensorIndicators and at least 1; profile 50 and radius 60 give 5
					// + 3 = 8. $sensorIndicatorsOverride replaces the result outright, bypassing
					// both clamps.
					int sensorContactCounter = (int) (entity.getSensorProfile() / 10f) + (int) (entity.getRadius() / 20f);
					if (sensorContactCounter < 2) sensorContactCounter = 2;
					if (sensorContactCounter > 10) sensorContactCounter = 10;
					sensorContactCounter += entity.getMemoryWithoutUpdate().getInt("$extraSensorIndicators");
					if (sensorContactCounter < 1) sensorContactCounter = 1;
					
					if (entity.getMemoryWithoutUpdate().contains("$sensorIndicatorsOverride")) {
						sensorContactCounter = entity.getMemoryWithoutUpdate().getInt("$sensorIndicatorsOverride");
					}
					
					// At most one indicator is added per tick, so they appear one after another.
					if (sensorInds.size() < sensorContactCounter) {
						sensorInds.add(new SensorContactIndicator());
					}
					
					
					Faction neut = CampaignEngine.getInstance().getFaction("neutral");
					Color color = neut.getSpec().getColor();
					entity.getIndicator().setColors(color, neut.getSecondaryUIColor(), neut.getSecondarySegments());		
				}
				
				// The new-contact ping fires only while the sensor fader is fully out, before the
				// fadeIn below starts raising it.
				if (entity.getSensorFader().isFadedOut() && entity.isInCurrentLocation() &&
						level == VisibilityLevel.SENSOR_CONTACT) {
					Color color = CampaignEngine.getInstance().getPlayerFaction().getBaseUIColor();
					color = ColorUtil.withAlpha(color, 70);
					Global.getSector().addPing(entity, "new_sensor_contact", color);
				}
				// A fleet that is despawning is not faded back in.
				if (!(entity instanceof CampaignFleet) || !((CampaignFleet) entity).isDespawning()) {
					entity.getSensorFader().fadeIn();
				}
			} else {
				sinceLastNoticedPing = 1000f;
				// The lost-sight message shows only if the entity had been fully shown and is in
				// the current location.
				if (entity.getSensorFader().isFadedIn() && entity.isInCurrentLocation()) {
					Notifications.showFloatingMessage("lost_sight_of_by_player", 1f, 1f, entity.getLocation(), entity.getVelocity());
				}
				entity.getSensorFader().fadeOut();
			}
		}
		
		Profiler.end();
		
	}
	
	public void render(float alphaMult) {
		if (entity.isPlayerFleet())  return;
		
		// The question-mark sprite is loaded on first use and shared by all indicators of this
		// manager, tinted with the player faction's colour.
		if (questionMark == null) {
			questionMark = StarfarerSettings.getSprite("misc", "question_mark");
			Color color = CampaignEngine.getInstance().getFaction("player").getColor();
			questionMark.setColor(color);
		}
		
		alphaMult *= entity.getSensorFader().getBrightness();
		
		GL11.glPushMatrix();
		Vector2f loc = entity.getLocation();
		// Indicator offsets are relative to the entity, so drawing happens in a frame moved to its
		// location.
		GL11.glTranslatef(loc.x, loc.y, 0);
		
		if (sensorInds != null) {
			for (SensorContactIndicator ind : sensorInds) {
				ind.render(alphaMult);
			}
		}
		GL11.glPopMatrix();
	}

	public boolean isEmpty() {
		if (sensorInds == null) return true;
		return false;
	}
	
	/**
	 * Uses the enclosing manager's entity, list and sprite, so it can only be created through a
	 * manager instance.
	 */
	public class SensorContactIndicator implements DoNotObfuscate {
		private Fader fader;
		private Vector2f offset = new Vector2f();
		
		public SensorContactIndicator() {
			float radius = entity.getRadius();
			offset = Misc.getUnitVectorAtDegreeAngle((float) Math.random() * 360f);
			// Picks a random spot within about 0.6 of the entity radius; taking the square root of
			// the random value spreads the points roughly evenly over the disc instead of bunching
			// them at the centre.
			offset.scale(radius * (float) Math.sqrt((float) Math.random() + 0.01f) * 0.6f);
			
			float fadeTime = (float) Math.random() * 1f + 0.5f;
			// Fade time is 0.5 to 1.5, halved for the first indicator of a fresh list.
			if (sensorInds != null && sensorInds.isEmpty()) fadeTime *= 0.5f;
			fader = new Fader(0, fadeTime, fadeTime, false, true);
			fader.fadeIn();
		}
		
		public void advance(float amount) {
			fader.advance(amount);
		}
		
		public void render(float alphaMult) {
			float radius = entity.getRadius() * 0.5f;
			float size = 35f;
			
			// Reaches full opacity once the fader brightness is 0.75.
			float mult = fader.getBrightness() / 0.75f;
			if (mult > 1f) mult = 1f;
			
			// The sprite is shared, so its size and alpha are set again before each draw.
			questionMark.setSize(size, size); 
			questionMark.setAlphaMult(alphaMult * mult);
			questionMark.renderAtCenter(offset.x, offset.y);
		}

		public boolean isDone() {
			return fader.isFadedOut();
		}
	}
}
