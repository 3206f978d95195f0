/*
 * Keeps a grid of nebula tiles over the combat arena and converts between world coordinates and
 * tile indices using the left and below offsets. It draws the tiles in several passes and advances
 * them each frame, removing expired clouds and spreading charge. Ships near clouds get a speed
 * multiplier. Beams, flux dumps and explicit spawns add charge, density or new clouds. Every grid
 * write goes through createCloud, which refuses out-of-range or already occupied tiles.
 */
package com.fs.starfarer.combat.entities.terrain;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.api.combat.CombatNebulaAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.entities.BeamWeaponRay;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.map.ArenaBounds;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class CloudNebula implements CombatNebulaAPI {
	public static final float CLOUD_SIZE = 125f;
	private static final float REDUCTION_FACTOR = 0.005f;
	private static final float FLUX_PER_CHARGE = 200f;

	private ArenaBounds nebulaData;
	private Texture cloudTexture;
	private Texture glowTexture;
	private Cloud[][] clouds;
	/**
	 * Tile counts on each side of world origin: world x = -left*CLOUD_SIZE maps to column 0, so
	 * the grid is left+right columns by below+above rows.
	 */
	private int left, below, right, above;

	private float overlayAlpha = 0;
	private Color cloudColor = StarfarerSettings.getColor("cloudColor");
	private Color tintColor = new Color(155, 155, 255, 255);

	public CloudNebula(ArenaBounds nebulaData) {
		this.nebulaData = nebulaData;

		// Each bound gets 100 units added before rounding up to whole tiles, e.g. leftBound -1000
		// gives ceil(1100/125) = 9 columns left of origin.
		float random = 100f;
		left = (int) Math.ceil((-nebulaData.getLeftBound() + random) / CLOUD_SIZE);
		below = (int) Math.ceil((-nebulaData.getBottomBound() + random) / CLOUD_SIZE);
		right = (int) Math.ceil((nebulaData.getRightBound() + random) / CLOUD_SIZE);
		above = (int) Math.ceil((nebulaData.getTopBound() + random) / CLOUD_SIZE);
		clouds = new Cloud[left + right][below + above];

		cloudTexture = TextureLoader.load(nebulaData.getBelowData());
		glowTexture = TextureLoader.load(nebulaData.getOverlayData());

		int count = clouds.length * clouds[0].length;
	}

	public int getTilesWide() {
		return clouds.length;
	}

	public int getTilesHigh() {
		return clouds[0].length;
	}

	public float getTileSizeInPixels() {
		return CLOUD_SIZE;
	}

	/**
	 * Calls the int overload, so the arguments are grid indices rather than world coordinates.
	 */
	public boolean tileHasNebula(int gridX, int gridY) {
		if (getCloud(gridX, gridY) != null) {
			return true;
		}
		return false;
	}

	public boolean locationHasNebula(float x, float y) {
		if (getCloud(x, y) != null) {
			return true;
		}
		return false;
	}

	/**
	 * The tile is cleared first because createCloud will not overwrite an occupied tile; density
	 * of zero or less leaves it empty, and out-of-range indices are ignored.
	 */
	public void setHasNebula(int gridX, int gridY, float density) {
		if (gridX < 0 || gridX >= clouds.length) {
			return;
		}
		if (gridY < 0 || gridY >= clouds[0].length) {
			return;
		}

		clouds[gridX][gridY] = null;
		if (density > 0) {
			createCloud(gridX, gridY, density, Cloud.CloudSource.PERMANENT);
		}
	}

	public int getLeftOf() {
		return left;
	}

	public int getBelow() {
		return below;
	}

	public int getRightOf() {
		return right;
	}

	public int getAbove() {
		return above;
	}

	/**
	 * The tile window extends a few tiles past the viewport on each side, and drawCloudGrid skips
	 * indices that fall outside the grid. Blending and texturing are left enabled afterwards.
	 */
	public void renderBelow(CombatViewport viewport) {
		float minX = (float) Math.floor(viewport.getLLX() / CLOUD_SIZE) + left - 3;
		float minY = (float) Math.floor(viewport.getLLY() / CLOUD_SIZE) + below - 4;
		float maxX = (float) Math.floor((viewport.getLLX() + viewport.getVisibleWidth()) / CLOUD_SIZE) + left + 3;
		float maxY = (float) Math.floor((viewport.getLLY() + viewport.getVisibleHeight()) / CLOUD_SIZE) + below + 3;

		GL11.glEnable(GL11.GL_BLEND);
		cloudTexture.bind();
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glEnable(GL11.GL_TEXTURE_2D);

		drawCloudGrid(minX, maxX, minY, maxY, 1f);
	}

	/**
	 * Without a viewport the whole grid is drawn; otherwise the range is narrowed to the visible
	 * tiles plus a margin, with maxX and maxY exclusive. The byte cast passes alpha as 0..255,
	 * which GL reads as unsigned.
	 */
	public void renderForWarroom(CombatViewport viewport, float time, float alpha) {
		int minX = 0;
		int minY = 0;
		int maxX = clouds.length;
		int maxY = clouds[0].length;
		if (viewport != null) {
			int minCX = (int) Math.floor(viewport.getLLX() / CLOUD_SIZE) + left - 4;
			if (minX < minCX) {
				minX = minCX;
			}

			int minCY = (int) Math.floor(viewport.getLLY() / CLOUD_SIZE) + below - 4;
			if (minY < minCY) {
				minY = minCY;
			}

			int maxCX = (int) Math.floor((viewport.getLLX() + viewport.getVisibleWidth()) / CLOUD_SIZE) + left + 3;
			if (maxX > maxCX) {
				maxX = maxCX;
			}

			int maxCY = (int) Math.floor((viewport.getLLY() + viewport.getVisibleHeight()) / CLOUD_SIZE) + below + 3;
			if (maxY > maxCY) {
				maxY = maxCY;
			}
		}

		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glEnable(GL11.GL_TEXTURE_2D);

		glowTexture.bind();
		GL11.glBegin(GL11.GL_QUADS);
		for (int gridX = minX; gridX < maxX; ++gridX) {
			for (int gridY = minY; gridY < maxY; ++gridY) {
				Cloud cloud = clouds[gridX][gridY];
				if (cloud != null) {
					GL11.glColor4ub((byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) (100f * cloud.getDensity() * alpha));
					cloud.render(time);
				}
			}
		}
		GL11.glEnd();
	}

	private void drawRect(float x, float y, float width, float height) {
		GL11.glVertex2f(x, y);
		GL11.glVertex2f(x, y + height);
		GL11.glVertex2f(x + width, y + height);
		GL11.glVertex2f(x + width, y);
	}

	/**
	 * Draws the clouds scaled by overlayAlpha, then adds a second additive pass over the same
	 * tiles. In that pass each charged cloud is drawn white with alpha 250*flux, so flux 0.4 gives
	 * alpha 100. Blending and texturing are switched off at the end.
	 */
	public void renderAbove(CombatViewport viewport) {
		float minX = (float) Math.floor(viewport.getLLX() / CLOUD_SIZE) + left - 4;
		float minY = (float) Math.floor(viewport.getLLY() / CLOUD_SIZE) + below - 4;
		float maxX = (float) Math.floor((viewport.getLLX() + viewport.getVisibleWidth()) / CLOUD_SIZE) + left + 3;
		float maxY = (float) Math.floor((viewport.getLLY() + viewport.getVisibleHeight()) / CLOUD_SIZE) + below + 3;

		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		cloudTexture.bind();
		drawCloudGrid(minX, maxX, minY, maxY, overlayAlpha);

		// additive pass for charged clouds
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

		GL11.glBegin(GL11.GL_QUADS);
		Color color = Color.white;
		for (float gridX = minX; gridX <= maxX; ++gridX) {
			if (gridX < 0 || gridX >= clouds.length) continue;
			for (float gridY = minY; gridY <= maxY; ++gridY) {
				if (gridY < 0 || gridY >= clouds[0].length) continue;

				Cloud cloud = clouds[(int) gridX][(int) gridY];
				if (cloud == null) {
					continue;
				}
				if (cloud.getFlux() > 0) {
					color = cloudColor;
					color = Color.white;
					GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(),
							(byte) color.getBlue(), (byte) (250f * cloud.getFlux()));
					cloud.drawTile();
				}
			}
		}
		GL11.glEnd();

		GL11.glDisable(GL11.GL_BLEND);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
	}

	/**
	 * The bounds are inclusive floats and are checked against the grid before indexing. Each
	 * tile's alpha is the full white alpha of 255 times density times the pass alpha.
	 */
	private void drawCloudGrid(float minX, float maxX, float minY, float maxY, float alpha) {
		GL11.glBegin(GL11.GL_QUADS);
		for (float gridX = minX; gridX <= maxX; ++gridX) {
			if (gridX < 0 || gridX >= clouds.length) {
				continue;
			}

			for (float gridY = minY; gridY <= maxY; ++gridY) {
				if (gridY < 0 || gridY >= clouds[0].length) {
					continue;
				}

				Cloud cloud = clouds[(int) gridX][(int) gridY];
				if (cloud == null) {
					continue;
				}
				Color color = Color.white;
				GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(),
						(byte) color.getBlue(), (byte) (color.getAlpha() * cloud.getDensity() * alpha));
				cloud.drawTile();
			}
		}
		GL11.glEnd();
	}

	/**
	 * Expired clouds are nulled out in place. A surviving cloud with flux above 0.25 pushes charge
	 * to whatever target Cloud chooses. Ship nebula state is refreshed only after the whole grid
	 * has been updated.
	 */
	public void advance(float amount) {
		for (int gridX = 0; gridX < clouds.length; ++gridX) {
			for (int gridY = 0; gridY < clouds[0].length; ++gridY) {
				Cloud cloud = clouds[gridX][gridY];
				if (cloud == null) continue;

				cloud.update(amount);
				if (cloud.isExpired()) {
					clouds[gridX][gridY] = null;
				} else {
					if (cloud.getFlux() > 0.25f) {
						Cloud dest = cloud.findSpreadTarget();
						if (dest != null) {
							cloud.spreadTo(dest, amount);
						}
					}
				}
			}
		}

		updateShipNebulaState(amount);
	}

	/**
	 * A ship inside a charged cloud gains flux*density*200 per second, scaled by amount. For
	 * example, flux 0.5 and density 0.8 give 80 per second. A missile in a cloud with flux above
	 * 0.2 is overloaded and takes energy damage of flux*density*100.
	 */
	private void applyCloudEffects(float amount) {
		for (Object obj : CombatEngine.getInstance().getObjects().getList(Ship.class)) {
			Ship ship = (Ship) obj;
			Vector2f location = ship.getLocation();
			Cloud cloud = getCloud(location.x, location.y);
			if (cloud == null) continue;

			if (cloud.getFlux() > 0) {
				float fluxGen = ((float) cloud.getFlux()) * cloud.getDensity() * FLUX_PER_CHARGE;
				ship.increaseFlux(fluxGen * amount, false, true, false);
			}
		}

		for (Object obj : CombatEngine.getInstance().getObjects().getList(Missile.class)) {
			Missile missile = (Missile) obj;
			Vector2f location = missile.getLocation();
			Cloud cloud = getCloud(location.x, location.y);
			if (cloud == null) continue;

			if (cloud.getFlux() > 0.2) {
				missile.causeOverload();
				float base = ((float) cloud.getFlux()) * cloud.getDensity() * 100f;
				CollisionDamage damageInfo = new CollisionDamage(base, true, DamageType.ENERGY);
				missile.applyDamage(missile.getLocation(), damageInfo, false, amount, null);
			}
		}
	}

	/**
	 * The "nebula_speed_mult" key is shared by both branches, so leaving the nebula removes
	 * exactly the multiplier set on entry. The multiplier is applied only when the per-hull
	 * setting is below 1.
	 */
	private void updateShipNebulaState(float amount) {
		for (Object obj : CombatEngine.getInstance().getObjects().getList(Ship.class)) {
			Ship ship = (Ship) obj;
			if (findCloudNear(ship) != null && ship.isAffectedByNebula()) {
				ship.setInsideNebula(true);
				float mult = StarfarerSettings.getNebulaSpeedMultiplier(ship.getHullSize());
				if (mult < 1f) {
					ship.getStats().getMaxSpeed().modifyMult("nebula_speed_mult", mult);
				}
			} else {
				ship.setInsideNebula(false);
				ship.getStats().getMaxSpeed().unmodifyMult("nebula_speed_mult");
			}
		}
	}

	/**
	 * The ship's own tile is checked first, then eight probes at the offset distance: the four
	 * diagonals, then up and down, then right and left. For a collision radius of 100 the offset
	 * is 175, or 87.5 with smallClouds. Returns null when every probe misses.
	 */
	private Cloud findCloudNear(Ship ship) {
		Vector2f location = ship.getLocation();
		Cloud cloud = null;
		if ((cloud = getCloud(location.x, location.y)) != null) {
			return cloud;
		}

		float offset = ship.getCollisionRadius() * 0.5f + CLOUD_SIZE;
		if (StarfarerSettings.getBoolean("smallClouds")) offset *= 0.5f;
		float shipX = location.x;
		float shipY = location.y;
		if ((cloud = getCloud(shipX + offset, shipY + offset)) != null) {
			return cloud;
		}
		if ((cloud = getCloud(shipX - offset, shipY + offset)) != null) {
			return cloud;
		}
		if ((cloud = getCloud(shipX + offset, shipY - offset)) != null) {
			return cloud;
		}
		if ((cloud = getCloud(shipX - offset, shipY - offset)) != null) {
			return cloud;
		}
		if ((cloud = getCloud(shipX, shipY + offset)) != null) {
			return cloud;
		}
		if ((cloud = getCloud(shipX, shipY - offset)) != null) {
			return cloud;
		}
		if ((cloud = getCloud(shipX + offset, shipY)) != null) {
			return cloud;
		}
		if ((cloud = getCloud(shipX - offset, shipY)) != null) {
			return cloud;
		}
		return cloud;
	}

	/**
	 * Truncates left + x/CLOUD_SIZE to an int. With left 9, x = 0 lands in column 9 and x = -125
	 * in column 8.
	 */
	public Cloud getCloud(float x, float y) {
		int gridX = (int) (left + (x / CLOUD_SIZE));
		int gridY = (int) (below + (y / CLOUD_SIZE));

		if (gridX < 0 || gridX >= clouds.length) return null;
		if (gridY < 0 || gridY >= clouds[0].length) return null;
		return clouds[gridX][gridY];
	}

	public Cloud getCloud(int gridX, int gridY) {
		if (gridX < 0 || gridX >= clouds.length) return null;
		if (gridY < 0 || gridY >= clouds[0].length) return null;
		return clouds[gridX][gridY];
	}

	/**
	 * Looks at the 3x3 block of tiles around the location. The radius of 178.75 just exceeds the
	 * diagonal spacing between tile centres, about 176.8. Added flux falls off linearly with
	 * distance: an adjacent tile centre 125 away gets about 0.30*amount.
	 */
	public void chargeCloudsAround(Vector2f location, float amount) {
		int cloudX = (int) (left + (location.x / CLOUD_SIZE));
		int cloudY = (int) (below + (location.y / CLOUD_SIZE));

		List<Cloud.TileCoord> coords = new LinkedList<Cloud.TileCoord>();
		for (int x = cloudX - 1; x <= cloudX + 1; ++x) {
			for (int y = cloudY - 1; y <= cloudY + 1; ++y) {
				coords.add(new Cloud.TileCoord(x, y));
			}
		}

		float radius = CLOUD_SIZE * 1.43f;
		for (Cloud.TileCoord coord : coords) {
			Cloud cloud = getCloud(coord.x, coord.y);
			if (cloud == null) continue;

			// Inverse of getCloud's mapping, giving the tile's world centre; column 9 with left 9
			// is centred at x = 62.5.
			float cloudLocationX = coord.x * CLOUD_SIZE + CLOUD_SIZE / 2f - left * CLOUD_SIZE;
			float cloudLocationY = coord.y * CLOUD_SIZE + CLOUD_SIZE / 2f - below * CLOUD_SIZE;
			float distance = Utils.getDistance(location, new Vector2f(cloudLocationX, cloudLocationY));
			if (distance > radius) continue;

			cloud.addFlux((1f - ((float) distance / radius)) * amount);
		}
	}

	/**
	 * Uses the same 3x3 falloff as chargeCloudsAround, but scaled by flux/500. Flux 1000 at a tile
	 * centre adds density 2.0 there and about 0.60 to the adjacent tiles.
	 */
	public void dumpFlux(Vector2f location, float flux) {
		int cloudX = (int) (left + (location.x / CLOUD_SIZE));
		int cloudY = (int) (below + (location.y / CLOUD_SIZE));

		List<Cloud.TileCoord> coords = new LinkedList<Cloud.TileCoord>();
		for (int x = cloudX - 1; x <= cloudX + 1; ++x) {
			for (int y = cloudY - 1; y <= cloudY + 1; ++y) {
				coords.add(new Cloud.TileCoord(x, y));
			}
		}

		float radius = CLOUD_SIZE * 1.43f;
		for (Cloud.TileCoord coord : coords) {
			float cloudLocationX = coord.x * CLOUD_SIZE + CLOUD_SIZE / 2f - left * CLOUD_SIZE;
			float cloudLocationY = coord.y * CLOUD_SIZE + CLOUD_SIZE / 2f - below * CLOUD_SIZE;
			float distance = Utils.getDistance(location, new Vector2f(cloudLocationX, cloudLocationY));
			if (distance > radius) continue;

			float additionalCharge = (1f - ((float) distance / radius)) * flux / 500f;

			Cloud cloud = getCloud(coord.x, coord.y);
			if (cloud == null) {
				// Empty tiles in range get a new FLUX_CAUSED cloud with that density; createCloud
				// silently drops tiles outside the grid.
				createCloud(coord.x, coord.y, additionalCharge, Cloud.CloudSource.FLUX_CAUSED);
			} else {
				cloud.addDensity(additionalCharge);
			}
		}
	}

	/**
	 * Samples each beam every 100 units, or once at its end if the beam is shorter. A set collects
	 * the clouds so each is charged only once per beam per call, however many samples hit it.
	 */
	private void chargeFromBeams(float amount) {
		for (Object object : CombatEngine.getInstance().getObjects().getList(BeamWeaponRay.class)) {
			Set<Cloud> clouds = new HashSet<Cloud>();

			BeamWeaponRay beam = (BeamWeaponRay) object;
			Vector2f from = beam.getFrom();
			Vector2f to = beam.getTo();
			float distance = Utils.getDistance(from, to);
			Vector2f dir = Utils.normalize(Vector2f.sub(to, from, new Vector2f()));

			Vector2f point = new Vector2f(from);
			float check = 100f;
			float interval = check < distance ? check : distance;
			// Starting at distance % interval makes the last sample land on the end point. For a
			// 350-unit beam the samples fall at 50, 150, 250 and 350.
			for (float f = distance % interval; f <= distance; f += interval) {
				point.x = from.x + (dir.x * f);
				point.y = from.y + (dir.y * f);

				Cloud cloud = getCloud(point.x, point.y);
				if (cloud != null) {
					clouds.add(cloud);
				}
			}

			float charge = beam.getDamage().computeDamageDealt(amount);
			for (Cloud cloud : clouds) {
				cloud.addFlux(charge);
			}
		}
	}

	/**
	 * Interpolates between a per-hull floor fraction and a larger value as density drops. A
	 * capital ship at density 0.5 gets 0.3+0.5*0.8 = 0.7 of base speed; other hull sizes fall back
	 * to a 0.5/0.5 split.
	 */
	private float getMaxSpeedInCloud(Ship ship, Cloud cloud) {
		float base = ship.getMaxSpeed();
		float f = 1f - cloud.getDensity();
		switch (ship.getHullSize()) {
			case FIGHTER:
				return 1f * base;
			case FRIGATE:
				return 0.8f * base + f * (0.2f * base);
			case DESTROYER:
				return 0.6f * base + f * (0.4f * base);
			case CRUISER:
				return 0.4f * base + f * (0.6f * base);
			case CAPITAL_SHIP:
				return 0.3f * base + f * (0.8f * base);
		}
		return 0.5f * base + f * (0.5f * base);
	}

	/**
	 * Returns null without changing the grid when the indices are out of range or the tile is
	 * taken. Otherwise it stores and returns the new cloud centred on its tile.
	 */
	private Cloud createCloud(int gridX, int gridY, float density, Cloud.CloudSource source) {
		if (gridX < 0 || gridX >= clouds.length) return null;
		if (gridY < 0 || gridY >= clouds[0].length) return null;
		if (clouds[gridX][gridY] != null) return null;

		float locationX = gridX * CLOUD_SIZE + CLOUD_SIZE / 2f - left * CLOUD_SIZE;
		float locationY = gridY * CLOUD_SIZE + CLOUD_SIZE / 2f - below * CLOUD_SIZE;
		Cloud cloud = new Cloud(gridX, gridY, locationX, locationY, density, source, this);
		clouds[gridX][gridY] = cloud;
		return cloud;
	}

	/**
	 * A radius under one tile still spawns a one-tile blob. The sample square's side is odd so
	 * that it has a centre cell: radius 300 gives gridSize 2 and size cp2(4)+1 = 5.
	 */
	public void spawnCloud(Vector2f location, float radius) {
		int cloudX = (int) (left + (location.x / CLOUD_SIZE));
		int cloudY = (int) (below + (location.y / CLOUD_SIZE));
		int gridSize = (int) (radius / CLOUD_SIZE);
		if (gridSize <= 0)
			gridSize = 1;

		int size = cp2(gridSize * 2) + 1;

		float[][] noise = FalloffGrid.createFalloff(size, 1f, 0.7f, null);
		for (int x = 0; x < size; ++x) {
			for (int y = 0; y < size; ++y) {
				float dist = (float) Math.sqrt((x - (size / 2)) * (x - (size / 2)) +
						(y - (size / 2)) * (y - (size / 2)));
				// Cells within gridSize of the centre survive with probability 1 -
				// dist/(1.5*gridSize). At dist 2 with gridSize 2 that is about one in three.
				// Survivors take their density from the falloff grid, with a floor of 0.25.
				if (dist <= gridSize && (float) Math.random() > dist / (gridSize * 1.5f)) {
					createCloud(cloudX - (size / 2) + x, cloudY - (size / 2) + y,
							Math.max(0.25f, noise[x][y]), Cloud.CloudSource.PERMANENT);
				}
			}
		}
	}

	/**
	 * Returns the smallest power of two that is at least val, and never less than 2: val 5 gives
	 * 8, and any val of 2 or less gives 2.
	 */
	public int cp2(int val) {
		int possibility = 2;
		while (val > possibility) {
			possibility *= 2;
		}
		return possibility;
	}

	/**
	 * Prints speed against speed squared times REDUCTION_FACTOR for speeds 0 to 180 in steps of
	 * 20, e.g. speed 100 gives 50.
	 */
	public static void main(String ... args) {
		for (float speed = 0; speed < 200; speed += 20) {
			System.out.println(String.format("Speed: % 5f, Reduction: % 5f",
											 speed, speed * speed * REDUCTION_FACTOR));
		}
	}
}
