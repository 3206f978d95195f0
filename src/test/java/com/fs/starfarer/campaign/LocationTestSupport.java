package com.fs.starfarer.campaign;

import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.util.advance.AdvanceContext;

import java.awt.Color;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;

/**
 * A fresh campaign with the data loaded, a system with fleets of wolves stepped in it, a 200x200
 * GL window showing a square of the world, and the brightness of a colour read back.
 */
public class LocationTestSupport {

	public static final int SIZE = 200;

	public static CampaignEngine newCampaign() throws Exception {
		ResourceLoaderState.loadAll();
		// The data is loaded first. Reset drops any engine a previous test left, so getInstance
		// builds a fresh one.
		CampaignEngine.resetInstance();
		return CampaignEngine.getInstance();
	}

	public static void advanceDays(CampaignEngine engine, float days) {
		// 60 frames a game day: 0.1 days is 6 frames. Anything under 1/120 of a day rounds to no
		// frames.
		for (int i = 0; i < Math.round(days * 60); i++) {
			engine.advance(CampaignClock.SECONDS_PER_GAME_DAY / 60f, new AdvanceContext());
		}
	}

	/**
	 * Makes the current location a system whose star is far off at 0, -20000, gives the player a
	 * one-ship fleet farther off still, and sets hegemony and pirates hostile.
	 */
	public static StarSystem farFromThePlayer(CampaignEngine engine) {
		StarSystem system = (StarSystem) engine.createStarSystem("Test");
		system.initStar("star", "star_yellow", 300f, 600f);
		// The star is moved after initStar, so it sits 20000 below the origin.
		system.getStar().getLocation().set(0, -20000);
		engine.setCurrentLocation(system);
		// The player is farther off than the star, out of range of whatever a test puts near the
		// origin.
		engine.setPlayerFleet(wolves(system, "player", 1, -50000, -50000));
		engine.getFactionManager().getRelation("hegemony", "pirates").setValue(-1f);
		return system;
	}

	/** An AI fleet of crewed wolves of the faction, in the system at x, y. */
	public static CampaignFleet wolves(StarSystem system, String faction, int count, float x, float y) {
		CampaignFleet fleet = (CampaignFleet) CampaignEngine.getInstance().createEmptyFleet(faction, faction, true);
		for (int i = 0; i < count; i++) fleet.getFleetData().addFleetMember("wolf_Strike");
		// 25 crew for each wolf.
		fleet.getCargo().addCrew(25 * count);
		system.addEntity(fleet);
		fleet.setLocation(x, y);
		return fleet;
	}

	/** A tenth of a second of the system's frame, as the engine runs it for the current location. */
	public static void step(StarSystem system) {
		// Same order as the engine: the part that runs even when paused goes first, then the
		// normal advance.
		system.advanceEvenIfPaused(0.1f, null);
		system.advance(0.1f, null);
	}

	public static void openWindow() throws Exception {
		Display.setDisplayMode(new DisplayMode(SIZE, SIZE));
		// the entities' shadows are laid down in the destination alpha
		Display.create(new PixelFormat().withAlphaBits(8));
	}

	/** Clears to black and shows the square of the world of side width centred on x, y. */
	public static void view(CampaignEngine engine, float x, float y, float width) {
		engine.setViewport(x - width / 2, y - width / 2, width, width);
		GL11.glClearColor(0, 0, 0, 1);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// The wide depth range keeps anything drawn at any z from being clipped.
		GL11.glOrtho(x - width / 2, x + width / 2, y - width / 2, y + width / 2, -100000, 100000);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
	}

	public static int brightness(Color c) {
		// Ranges from 0 for black to 765 for white.
		return c.getRed() + c.getGreen() + c.getBlue();
	}
}
