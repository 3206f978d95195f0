/*
 * Draws a fleet's active ability on the campaign layers and checks pixels while an emergency burn
 * starts and ends. The fleet sits at the viewport centre, and each check clears the screen,
 * renders the whole star system and reads the red channel there. The layers set by updateLayers go
 * from null to ABOVE and back to null as the ability runs out.
 */
package com.fs.starfarer.campaign.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.GLPixels;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.loading.ResourceLoaderState;

import java.util.EnumSet;

import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

public class FleetAbilityRendererTest {

	/**
	 * The fleet is placed at (200, 150), so this pixel is the one its ability would be drawn over.
	 */
	private static int red(CombatViewport viewport, StarSystem system) {
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		system.getRenderer().render(viewport);
		return GLPixels.pixel(200, 150).getRed();
	}

	@Test
	public void anActiveAbilityIsDrawnOnItsLayerUntilItEnds() throws Exception {
		// Resources load inside the test because the class has no class-level setup.
		ResourceLoaderState.loadAll();
		Display.setDisplayMode(new DisplayMode(400, 300));
		Display.create();
		try {
			GL11.glMatrixMode(GL11.GL_PROJECTION);
			GL11.glOrtho(0, 400, 0, 300, -1, 1);
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			CombatViewport viewport = new CombatViewport(0, 0, 400, 300);

			StarSystem system = (StarSystem) CampaignEngine.getInstance().createStarSystem("Test");
			CampaignFleet fleet = (CampaignFleet) CampaignEngine.getInstance().createEmptyFleet("hegemony", "Test", true);
			system.addEntity(fleet);
			fleet.setLocation(200, 150);
			FleetAbilityRenderer renderer = fleet.getAbilityRenderer();

			renderer.updateLayers();
			// With no ability active, the layer set is null rather than empty.
			assertNull(renderer.getActiveLayers());
			assertEquals(0, red(viewport, system));

			AbilityPlugin burn = fleet.getAbility(EmergencyBurnAbility.ID);
			burn.activate();
			renderer.updateLayers();
			// The burn asks only for the ABOVE layer, and red then appears at the fleet.
			assertEquals(EnumSet.of(CampaignEngineLayers.ABOVE), renderer.getActiveLayers());
			assertTrue(red(viewport, system) > 50);

			// a day later the burn is over and nothing is drawn for it
			burn.advance(CampaignEngine.getInstance().getClock().getSecondsPerDay() * 1.1f);
			renderer.updateLayers();
			assertNull(renderer.getActiveLayers());
			assertEquals(0, red(viewport, system));
		} finally {
			Display.destroy();
			// The engine reset sits in finally with the display teardown, so a failure leaves
			// neither behind.
			CampaignEngine.resetInstance();
		}
	}
}
