/*
 * create builds a fresh engine holding one star system with planets, a ring band, an asteroid
 * belt, a station, a relay and jump points. It adds a hegemony market on the inner planet, the
 * player fleet and three AI fleets with queued assignments. advanceAndRender then advances that
 * engine each frame and draws the backdrop in pixels, then the world around the player's fleet.
 * create must run first: advanceAndRender casts the engine's listener back to the CampaignState
 * create set, and it reads the player fleet that create placed.
 */
package com.fs.starfarer;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.CoreDiscoverEntityPlugin;
import com.fs.starfarer.campaign.BaseCampaignEntity;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.GenericPluginManager;
import com.fs.starfarer.campaign.GraphicsDiagnostics;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.util.advance.AdvanceContext;

/**
 * The campaign the game window opens on: a new sector with one star system built through the
 * engine's own calls, the player's fleet, AI fleets on their assignments and a market; advanced
 * and drawn each frame, the view on the player's fleet.
 */
public class CampaignStart {

	/** World units shown per screen pixel. */
	public static final float ZOOM = 3f;

	public static CampaignEngine create() {
		// Reset comes first so that getInstance hands out a new engine rather than one left from
		// an earlier campaign.
		CampaignEngine.resetInstance();
		CampaignEngine engine = CampaignEngine.getInstance();
		CampaignState state = new CampaignState();
		// One CampaignState serves as both listener and UI; advanceAndRender relies on the
		// listener being this object when it casts.
		engine.setListener(state);
		engine.setCampaignUI(state);
		GraphicsDiagnostics.printDiagnostics(state, false);
		((GenericPluginManager) engine.getGenericPlugins()).addPlugin(new CoreDiscoverEntityPlugin());
		// Sets the relation between the patrol's and the raiders' factions to -1.
		engine.getFactionManager().getRelation("hegemony", "pirates").setValue(-1f);

		StarSystem system = (StarSystem) engine.createStarSystem("Corvus");
		PlanetAPI star = system.initStar("corvus", "star_yellow", 500, 300);
		PlanetAPI asharu = system.addPlanet("asharu", star, "Asharu", "terran", 30, 150, 2000, 100);
		system.addPlanet("barad", star, "Barad", "gas_giant", 200, 300, 4500, 250);
		system.addRingBand(star, "planets", "rings_dust0", 256, 1, Color.white, 256, 3000, 80);
		system.addAsteroidBelt(star, 50, 2500, 300, 100, 150);
		SectorEntityToken station = system.addOrbitalStation("asharu_station", asharu, 0, 300, 10, "Asharu Station", "hegemony");
		SectorEntityToken relay = system.addCustomEntity("corvus_relay", null, "comm_relay", "neutral");
		// Arguments follow setCircularOrbit's order: angle 90, radius 1200, a 50-day period.
		relay.setCircularOrbit(star, 90, 1200, 50);
		JumpPointAPI jumpPoint = Global.getFactory().createJumpPoint("corvus_jp", "Inner Jump Point");
		jumpPoint.setCircularOrbit(star, 300, 3500, 150);
		// The factory makes the jump point outside the system, so it has to be added to the system
		// by hand.
		system.addEntity(jumpPoint);
		system.autogenerateHyperspaceJumpPoints(true, true);
		engine.setCurrentLocation(system);

		Market market = (Market) engine.createMarket("asharu_market", asharu.getName(), 3);
		market.setFactionId("hegemony");
		market.setPrimaryEntity(asharu);
		market.addCondition("ore_moderate");
		market.addIndustry("population");
		market.addIndustry("mining");
		market.addSubmarket("open_market");
		((BaseCampaignEntity) asharu).setMarket(market);
		engine.getEconomy().addMarket(market, true);
		PersonAPI admin = engine.createPerson();
		market.setAdmin(admin);
		// The same person is both the market's admin and an entry in its comm directory.
		market.getCommDirectory().addPerson(admin);

		// false marks the player fleet as not AI-driven, unlike the three fleets below, which pass
		// true.
		CampaignFleet player = fleet(engine, "player", "Player Fleet", false, "wolf_Strike", "condor_Support");
		// Added after fleet() counted crew, so this wing gets no share: the crew stays at 60 for
		// the two ships.
		player.getFleetData().addFleetMember(engine.createFleetMember(FleetMemberType.FIGHTER_WING, "talon_wing"));
		player.getCargo().addSupplies(100);
		player.getCargo().addFuel(50);
		engine.setPlayerFleet(player);
		// on the trader's way to the station, so that the two fleets' sensors pick each other up
		system.spawnFleet(star, 900, 1100, player);

		CampaignFleet patrol = fleet(engine, "hegemony", "Patrol", true, "wolf_Strike", "wolf_Strike", "condor_Support");
		system.spawnFleet(station, 0, 0, patrol);
		patrol.getAI().addAssignment(FleetAssignment.PATROL_SYSTEM, star, 100, null);
		CampaignFleet raiders = fleet(engine, "pirates", "Raiders", true, "wolf_Strike");
		system.spawnFleet(star, -2500, 0, raiders);
		// Assignments are given in order: the raiders head to the relay, then to the system's
		// hyperspace anchor to despawn.
		raiders.getAI().addAssignment(FleetAssignment.GO_TO_LOCATION, relay, 100, null);
		raiders.getAI().addAssignment(FleetAssignment.GO_TO_LOCATION_AND_DESPAWN, system.getHyperspaceAnchor(), 100, null);
		CampaignFleet trader = fleet(engine, "independent", "Trader", true, "condor_Support");
		system.spawnFleet(relay, 0, 0, trader);
		// The trader spawns at the relay, goes to the station, then orbits it.
		trader.getAI().addAssignment(FleetAssignment.GO_TO_LOCATION, station, 100, null);
		trader.getAI().addAssignment(FleetAssignment.ORBIT_PASSIVE, station, 100, null);

		engine.setInNewGameAdvance(false);
		return engine;
	}

	/** A fleet with one ship of each variant, crewed and flagged. */
	private static CampaignFleet fleet(CampaignEngine engine, String faction, String name, boolean ai, String... variants) {
		CampaignFleet fleet = (CampaignFleet) engine.createEmptyFleet(faction, name, ai);
		for (String variant : variants) {
			fleet.getFleetData().addFleetMember(engine.createFleetMember(FleetMemberType.SHIP, variant));
		}
		// 30 crew per variant: three variants give 90.
		fleet.getCargo().addCrew(30 * variants.length);
		// Runs after the members are added, so there is a ship to make flagship.
		fleet.getFleetData().ensureHasFlagship();
		return fleet;
	}

	/** Advances the campaign by amount and draws it into a window of width by height pixels. */
	public static void advanceAndRender(CampaignEngine engine, float amount, int width, int height) {
		engine.advance(amount, new AdvanceContext());
		((CampaignState) engine.getListener()).advance(amount);

		GL11.glViewport(0, 0, width, height);
		// The first projection is in window pixels, so the backdrop and starfield are drawn in
		// screen coordinates.
		ortho(0, 0, width, height);
		engine.updateStarfield(width, height, ZOOM, amount);
		engine.renderBG(1f, ZOOM);
		engine.renderStarfield(1f, ZOOM);

		Vector2f center = engine.getPlayerFleet().getLocation();
		// With ZOOM 3, a 1024 by 768 window shows a 3072 by 2304 world rectangle; subtracting half
		// of each side from the fleet's position centres the view on it.
		float w = width * ZOOM;
		float h = height * ZOOM;
		// The engine's viewport and the projection get the same rectangle, so the world the engine
		// works with matches what is drawn.
		engine.setViewport(center.x - w / 2, center.y - h / 2, w, h);
		ortho(center.x - w / 2, center.y - h / 2, w, h);
		engine.render();
	}

	/** A projection of the world rectangle onto the window; planets are spheres, so z reaches far. */
	private static void ortho(float x, float y, float w, float h) {
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(x, x + w, y, y + h, -100000, 100000);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
	}
}
