package com.fs.starfarer.campaign.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.loading.ResourceLoaderState;

import java.nio.ByteBuffer;
import java.util.EnumSet;

import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

public class FleetAbilityRendererTest {

	private static class GlowAbility implements AbilityPlugin {
		EnumSet<CampaignEngineLayers> layers;
		int renders = 0;

		GlowAbility(EnumSet<CampaignEngineLayers> layers) {
			this.layers = layers;
		}

		public EnumSet<CampaignEngineLayers> getActiveLayers() {
			return layers;
		}

		public void render(CampaignEngineLayers layer, ViewportAPI viewport) {
			renders++;
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			GL11.glColor4f(0f, 1f, 0f, 1f);
			GL11.glBegin(GL11.GL_QUADS);
			GL11.glVertex2f(100, 100);
			GL11.glVertex2f(200, 100);
			GL11.glVertex2f(200, 200);
			GL11.glVertex2f(100, 200);
			GL11.glEnd();
		}

		public void activate() {
		}

		public void advance(float amount) {
		}

		public boolean isActiveOrInProgress() {
			return layers != null;
		}

		public void fleetJoinedBattle(BattleAPI battle) {
		}

		public void fleetLeftBattle(BattleAPI battle, boolean engagedInHostilities) {
		}

		public void fleetOpenedMarket(MarketAPI market) {
		}
	}

	@Test
	public void fleetAbilitiesAreDrawnOnTheLayersTheyUse() throws Exception {
		ResourceLoaderState.loadAll();
		Display.setDisplayMode(new DisplayMode(400, 300));
		Display.create();
		try {
			GL11.glMatrixMode(GL11.GL_PROJECTION);
			GL11.glOrtho(0, 400, 0, 300, -1, 1);
			GL11.glMatrixMode(GL11.GL_MODELVIEW);

			StarSystem system = (StarSystem) CampaignEngine.getInstance().createStarSystem("Test");
			CampaignFleet fleet = (CampaignFleet) CampaignEngine.getInstance().createEmptyFleet("hegemony", "Test", true);
			system.addEntity(fleet);
			GlowAbility glow = new GlowAbility(EnumSet.of(CampaignEngineLayers.ABOVE));
			GlowAbility idle = new GlowAbility(null);
			fleet.getAbilities().put("glow", glow);
			fleet.getAbilities().put("idle", idle);

			fleet.getAbilityRenderer().updateLayers();
			assertEquals(EnumSet.of(CampaignEngineLayers.ABOVE), fleet.getAbilityRenderer().getActiveLayers());
			CombatViewport viewport = new CombatViewport(0, 0, 400, 300);
			system.getRenderer().render(viewport);
			assertEquals(1, glow.renders);
			assertEquals(0, idle.renders);
			ByteBuffer pixel = BufferUtils.createByteBuffer(4);
			GL11.glReadPixels(150, 150, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);
			assertTrue((pixel.get(1) & 0xff) > 200);

			// with no ability using a layer, the renderer is filed under none and draws nothing
			glow.layers = null;
			fleet.getAbilityRenderer().updateLayers();
			assertNull(fleet.getAbilityRenderer().getActiveLayers());
			system.getRenderer().render(viewport);
			assertEquals(1, glow.renders);
		} finally {
			Display.destroy();
			CampaignEngine.resetInstance();
		}
	}
}
