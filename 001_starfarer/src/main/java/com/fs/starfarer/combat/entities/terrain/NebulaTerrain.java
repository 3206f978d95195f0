/*
 * Keeps a grid of nebula cloud tiles that covers the combat arena plus a margin, and maps world
 * points to tiles by adding leftTiles and belowTiles to the point divided by the tile size. Clouds
 * enter the grid through createCloud, which setHasNebula, spawnCloud and dumpFlux call, and leave
 * it when advance finds them expired. advance updates every cloud, lets strongly charged clouds
 * spread, then refreshes each ship's inside-nebula flag and speed modifier. renderBelow,
 * renderAbove and renderForWarroom draw only tiles near the viewport with immediate-mode GL quads,
 * blending by cloud density or flux.
 */
package com.fs.starfarer.combat.entities.terrain;

import com.fs.graphics.DisplayList;
import com.fs.graphics.GraphicsFactory;
import com.fs.starfarer.api.combat.CombatNebulaAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.combat.map.ArenaBounds;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.BeamWeaponRay;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.terrain.Cloud.CloudSource;
import com.fs.starfarer.combat.entities.terrain.Cloud.TileCoord;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class NebulaTerrain implements CombatNebulaAPI {
	/**
	 * Side length of one square tile in world units; every world-to-tile and tile-to-world
	 * conversion divides or multiplies by it.
	 */
	public static final float CLOUD_SIZE = 125;
	private static final float REDUCTION_COEFF = 0.005f;
	private static final float FLUX_SCALE = 200f;
	private ArenaBounds bounds;
	
	/**
	 * Texture bound before drawing cloud tiles in renderBelow and renderAbove; overlayList is
	 * bound instead in renderForWarroom.
	 */
	private DisplayList belowList;
	private DisplayList overlayList;
	
	/**
	 * Indexed [x][y]; a null entry means that tile has no nebula, and every lookup bounds-checks
	 * against clouds.length and clouds[0].length.
	 */
	private Cloud [][] clouds;
	/**
	 * Tile counts on each side of the world origin, so world origin falls on tile (leftTiles,
	 * belowTiles).
	 */
	private int leftTiles, belowTiles, rightTiles, aboveTiles;
	private float aboveAlpha = 0f;
	private Color cloudColor = StarfarerSettings.getColor("cloudColor");
	private Color defaultColor = new Color(155, 155, 255, 255);
		
	/**
	 * Each side gets enough tiles to reach its bound plus 100 units, rounded up; a left bound of
	 * -1000 gives ceil(1100 / 125) = 9 tiles.
	 */
	public NebulaTerrain(ArenaBounds arenaBounds) {
		bounds = arenaBounds;
		
		float scaleExtra = 100;

		leftTiles  = (int) Math.ceil((-arenaBounds.getLeftBound() + scaleExtra)/CLOUD_SIZE);
		belowTiles = (int) Math.ceil((-arenaBounds.getBottomBound() + scaleExtra)/CLOUD_SIZE);
		rightTiles = (int) Math.ceil((arenaBounds.getRightBound() + scaleExtra)/CLOUD_SIZE);
		aboveTiles = (int) Math.ceil((arenaBounds.getTopBound() + scaleExtra)/CLOUD_SIZE);
		
		clouds = new Cloud[leftTiles + rightTiles] [belowTiles + aboveTiles];

		belowList = GraphicsFactory.createTexture(arenaBounds.getBelowData());
		overlayList = GraphicsFactory.createTexture(arenaBounds.getOverlayData());
		
		int totalClouds = clouds.length * clouds[0].length;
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
	 * Tiles outside the grid report false, because getCloud returns null for them.
	 */
	public boolean tileHasNebula(int tileX, int tileY) {
		if (getCloud(tileX, tileY) != null) return true;
		return false;
	}
	public boolean locationHasNebula(float x, float y) {
		if (getCloud(x,  y) != null) return true;
		return false;
	}
	/**
	 * Clearing the tile first is needed because createCloud refuses an occupied tile; a
	 * concentration of zero or less just leaves the tile empty.
	 */
	public void setHasNebula(int tileX, int tileY, float concentration) {
		if (tileX < 0 || tileX >= clouds.length) return;
		if (tileY < 0 || tileY >= clouds[0].length) return;
		
		clouds[tileX][tileY] = null;
		if (concentration > 0) {
			createCloud(tileX, tileY, concentration, CloudSource.PERMANENT);
		}
	}
	
	public int getLeftOf() {
		return leftTiles;
	}
	public int getBelow() {
		return belowTiles;
	}
	public int getRightOf() {
		return rightTiles;
	}
	public int getAbove() {
		return aboveTiles;
	}
	
	@SuppressWarnings("unused")
	public void renderBelow(CombatViewport viewport) {
		// The floored view edges become tile indices with a few tiles of margin; out-of-grid
		// indices are skipped later in drawCloudsInRange. GL blending and texturing stay enabled
		// when this method returns.
		float leftNeb = (float) Math.floor(viewport.getLLX() / CLOUD_SIZE) + leftTiles - 3;
		float belowNeb = (float) Math.floor(viewport.getLLY() / CLOUD_SIZE) + belowTiles - 4;
		float rightNeb = (float) Math.floor((viewport.getLLX() + viewport.getVisibleWidth()) / CLOUD_SIZE) + leftTiles + 3;
		float aboveNeb = (float) Math.floor((viewport.getLLY() + viewport.getVisibleHeight()) / CLOUD_SIZE) + belowTiles + 3;
		
		GL11.glEnable(GL11.GL_BLEND);
		
		belowList.bind();
		
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		drawCloudsInRange(leftNeb, rightNeb, belowNeb, aboveNeb, 1f);
	}
	
	@SuppressWarnings("unused")
	public void renderForWarroom(CombatViewport viewport, float time, float extraAlpha) {
		int minX = 0;
		int minY = 0;
		int maxX = clouds.length;
		int maxY = clouds[0].length;
		
		if (viewport != null) {
			int v = (int) Math.floor(viewport.getLLX() / CLOUD_SIZE) + leftTiles - 4;
			if (minX < v) minX = v;
			v = (int) Math.floor(viewport.getLLY() / CLOUD_SIZE) + belowTiles - 4;
			if (minY < v) minY = v;

			v = (int) Math.floor((viewport.getLLX() + viewport.getVisibleWidth()) / CLOUD_SIZE) + leftTiles + 3;
			if (maxX > v) maxX = v;
			v = (int) Math.floor((viewport.getLLY() + viewport.getVisibleHeight()) / CLOUD_SIZE) + belowTiles + 3;
			if (maxY > v) maxY = v;
		}
		
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		
		overlayList.bind();

		GL11.glBegin(GL11.GL_QUADS);
		for (int x = minX; x < maxX; x++) {
			for (int y = minY; y < maxY; y++) {
				Cloud cloud = clouds[x][y];
				if (cloud == null) continue;
				GL11.glColor4ub((byte) 255, (byte) 255, (byte) 255, (byte) (100f * cloud.getDensity() * extraAlpha));
				cloud.render(time);
			}
		}
		GL11.glEnd();
	}

	@SuppressWarnings("unused")
	private void drawQuad(float ll_x, float ll_y, float width, float height) {
		GL11.glVertex2f(ll_x, ll_y);
		GL11.glVertex2f(ll_x, ll_y + height);
		GL11.glVertex2f(ll_x + width, ll_y + height);
		GL11.glVertex2f(ll_x + width, ll_y);
	}
	
	/**
	 * The first pass blends normally with aboveAlpha as the density multiplier; the second pass
	 * uses GL_ONE as destination factor so charged tiles brighten what is beneath, with alpha 250
	 * times flux, e.g. flux 0.5 gives 125. Blending and texturing are disabled at the end.
	 */
	public void renderAbove(CombatViewport viewport) {
		float leftNeb = (float) Math.floor(viewport.getLLX() / CLOUD_SIZE) + leftTiles - 4;
		float belowNeb = (float) Math.floor(viewport.getLLY() / CLOUD_SIZE) + belowTiles - 4;
		float rightNeb = (float) Math.floor((viewport.getLLX() + viewport.getVisibleWidth()) / CLOUD_SIZE) + leftTiles + 3;
		float aboveNeb = (float) Math.floor((viewport.getLLY() + viewport.getVisibleHeight()) / CLOUD_SIZE) + belowTiles + 3;
				
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		
		belowList.bind();
		drawCloudsInRange(leftNeb, rightNeb, belowNeb, aboveNeb, aboveAlpha);
		
		// charged clouds are drawn additively on top
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		GL11.glBegin(GL11.GL_QUADS);
		for (float x = leftNeb; x <= rightNeb; x++) {
			if (x < 0 || x >= clouds.length) continue;
			for (float y = belowNeb; y <= aboveNeb; y++) {
				if (y < 0 || y >= clouds[0].length) continue;
				Cloud cloud = clouds[(int)x][(int)y];
				if (cloud == null) continue;
				if (cloud.getFlux() <= 0) continue;

				Color c = cloudColor;
				c = Color.white;
				GL11.glColor4ub((byte)c.getRed(), (byte)c.getGreen(), (byte)c.getBlue(), (byte) (250f * cloud.getFlux()));
				cloud.drawTile();
			}
		}
		GL11.glEnd();
		
		GL11.glDisable(GL11.GL_BLEND);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
	}
	
	/**
	 * Loop variables are floats so they compare directly with the float range; the drawn colour is
	 * white, so alpha is 255 times density times mult, e.g. density 0.5 and mult 1 give 127.
	 */
	private void drawCloudsInRange(float leftNeb, float rightNeb, float belowNeb, float aboveNeb, float mult) {
		GL11.glBegin(GL11.GL_QUADS);
		for (float x = leftNeb; x <= rightNeb; x++) {
			if (x < 0 || x >= clouds.length) continue;
			for (float y = belowNeb; y <= aboveNeb; y++) {
				if (y < 0 || y >= clouds[0].length) continue;
				Cloud cloud = clouds[(int)x][(int)y];
				if (cloud == null) continue;
				Color c = cloudColor;
				c = Color.white;
				GL11.glColor4ub((byte)c.getRed(), (byte)c.getGreen(), (byte)c.getBlue(), (byte) (c.getAlpha() * cloud.getDensity() * mult));
				cloud.drawTile();
			}
		}
		GL11.glEnd();
	}
	
	/**
	 * Expired clouds are removed by nulling their slot before any spreading, and only clouds with
	 * flux above 0.25 try to spread; ship nebula state is refreshed after all clouds have updated.
	 */
	public void advance(float amount) {
		for (int i = 0; i < clouds.length; i++) {
			for (int j = 0; j < clouds[0].length; j++) {
				Cloud cloud = clouds[i][j];
				if (cloud == null) continue;
				
				cloud.update(amount);
				if (cloud.isExpired()) {
					clouds[i][j] = null;
					continue;
				}
				if (cloud.getFlux() > 0.25f) {
					Cloud other = cloud.findSpreadTarget();
					if (other != null) {
						cloud.spreadTo(other, amount);
					}
				}
			}
		}
		updateShipsInNebula(amount);
	}
	
	@SuppressWarnings("unchecked")
	private void applyCloudEffects(float amount) {
		
		List<Ship> ships = CombatEngine.getInstance().getObjects().getList(Ship.class);
		for (Ship ship : ships) {
			Vector2f loc = ship.getLocation();
			Cloud cloud = getCloud(loc.x, loc.y);
			if (cloud == null) continue;
			float flux = cloud.getFlux();
			if (flux <= 0) continue;
			
			float density = cloud.getDensity();
			float increase = flux * density;
			increase *= FLUX_SCALE;
			increase *= amount;
			ship.increaseFlux(increase, false, true, false);
		}
		
		List<Missile> missiles = CombatEngine.getInstance().getObjects().getList(Missile.class);
		for (Missile missile : missiles) {
			Vector2f loc = missile.getLocation();
			Cloud cloud = getCloud(loc.x, loc.y);
			if (cloud == null) continue;
			float flux = cloud.getFlux();
			if (flux <= 0.2) continue;
			
			missile.causeOverload();
			float density = cloud.getDensity();
			float damage = flux * density;
			damage *= 100;
			CollisionDamage eff = new CollisionDamage(damage, true, DamageType.ENERGY);
			missile.applyDamage(missile.getLocation(), eff, false, amount, null);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void updateShipsInNebula(float amount) {
		List<Ship> ships = CombatEngine.getInstance().getObjects().getList(Ship.class);
		for (Ship ship : ships) {
			Cloud cloud = getCloudAtShip(ship);
			if (cloud == null || !ship.isAffectedByNebula()) {
				ship.setInsideNebula(false);
				ship.getStats().getMaxSpeed().unmodifyMult("nebula_speed_mult");
				continue;
			}
			ship.setInsideNebula(true);
			
			float mult = StarfarerSettings.getNebulaSpeedMultiplier(ship.getHullSize());
			if (mult < 1f) {
				ship.getStats().getMaxSpeed().modifyMult("nebula_speed_mult", mult);
			}
		}
	}

	
	// checks the ship's own tile first, then eight points around it
	private Cloud getCloudAtShip(Ship ship) {
		// Probe offset is half the collision radius plus one tile, 175 for radius 100, halved to
		// 87.5 when smallClouds is set. Diagonal probes run before orthogonal ones and the first
		// hit wins; null means no probe found a cloud.
		Vector2f loc = ship.getLocation();
		Cloud cloud = null;
		if ((cloud = getCloud(loc.x, loc.y)) != null) {
			return cloud;
		} else {
			float offset = ship.getCollisionRadius() * 0.5f + CLOUD_SIZE;
			if (StarfarerSettings.getBoolean("smallClouds")) {
				offset *= 0.5f;
			}
			
			if ((cloud = getCloud(loc.x + offset, loc.y + offset)) != null) {
				return cloud;
			}
			if ((cloud = getCloud(loc.x - offset, loc.y + offset)) != null) {
				return cloud;
			}
			if ((cloud = getCloud(loc.x + offset, loc.y - offset)) != null) {
				return cloud;
			}
			if ((cloud = getCloud(loc.x - offset, loc.y - offset)) != null) {
				return cloud;
			}
			if ((cloud = getCloud(loc.x, loc.y + offset)) != null) {
				return cloud;
			}
			if ((cloud = getCloud(loc.x, loc.y - offset)) != null) {
				return cloud;
			}
			if ((cloud = getCloud(loc.x + offset, loc.y)) != null) {
				return cloud;
			}
			if ((cloud = getCloud(loc.x - offset, loc.y)) != null) {
				return cloud;
			}
		}
		return cloud;
	}
	
	public Cloud getCloud(float x, float y) {
		// The cast truncates toward zero after the offset is added, so with leftTiles 9, x = -1000
		// maps to tile 1 and x = -1130 (index -0.04) still maps to tile 0.
		int tileX = (int) (leftTiles + x/CLOUD_SIZE);
		int tileY = (int) (belowTiles + y/CLOUD_SIZE);
		if (tileX < 0 || tileX >= clouds.length) return null;
		if (tileY < 0 || tileY >= clouds[0].length) return null;
		
		return clouds[tileX][tileY];
	}
	public Cloud getCloud(int tileX, int tileY) {
		if (tileX < 0 || tileX >= clouds.length) return null;
		if (tileY < 0 || tileY >= clouds[0].length) return null;
		
		return clouds[tileX][tileY];
	}
	
	/**
	 * Charges the 3x3 block around the tile containing loc, scaling linearly by each tile centre's
	 * distance: the centre tile at distance 0 gets the full charge, a neighbour 125 away gets
	 * about 0.30 of it, and tiles beyond 178.75 get nothing.
	 */
	public void chargeCloudsAround(Vector2f loc, float charge) {
		int centerX = (int) (leftTiles + loc.x/CLOUD_SIZE);
		int centerY = (int) (belowTiles + loc.y/CLOUD_SIZE);
		
		List<TileCoord> toCharge = new LinkedList<TileCoord>();
		for (int x = centerX - 1; x <= centerX + 1; x++) {
			for (int y = centerY - 1; y <= centerY + 1; y++) {
				toCharge.add(new TileCoord(x, y));
			}
		}
		
		float maxDistance = 178.75f;
		
		for (TileCoord coord : toCharge) {
			Cloud cloud = getCloud(coord.x, coord.y);
			if (cloud == null) continue;
			
			// Inverse of the getCloud mapping, giving the world position of the tile's centre.
			float startX = coord.x * CLOUD_SIZE + CLOUD_SIZE/2 - (leftTiles * CLOUD_SIZE);
			float startY = coord.y * CLOUD_SIZE + CLOUD_SIZE/2 - (belowTiles * CLOUD_SIZE);
			
			float distance = Utils.getDistance(loc, new Vector2f(startX, startY));
			
			if (distance > maxDistance) continue; 
			cloud.addFlux((1f - distance / maxDistance) * charge);
		}
	}
	
	/**
	 * Same 3x3 falloff as chargeCloudsAround, but adds density of (1 - distance / 178.75) times
	 * flux / 500, so 500 flux at a tile centre adds density 1. Empty tiles get new FLUX_CAUSED
	 * clouds; tiles outside the grid are dropped by createCloud.
	 */
	public void dumpFlux(Vector2f loc, float flux) {
		int centerX = (int) (leftTiles + loc.x/CLOUD_SIZE);
		int centerY = (int) (belowTiles + loc.y/CLOUD_SIZE);
		
		List<TileCoord> toCharge = new LinkedList<TileCoord>();
		for (int x = centerX - 1; x <= centerX + 1; x++) {
			for (int y = centerY - 1; y <= centerY + 1; y++) {
				toCharge.add(new TileCoord(x, y));
			}
		}
		
		float maxDistance = 178.75f;
		
		for (TileCoord coord : toCharge) {
			float startX = coord.x * CLOUD_SIZE + CLOUD_SIZE/2 - (leftTiles * CLOUD_SIZE);
			float startY = coord.y * CLOUD_SIZE + CLOUD_SIZE/2 - (belowTiles * CLOUD_SIZE);
			
			float distance = Utils.getDistance(loc, new Vector2f(startX, startY));
			
			if (distance > maxDistance) continue; 
			float addedDensity = (1f - distance / maxDistance) * flux / 500f;
			Cloud cloud = getCloud(coord.x, coord.y);
			if (cloud == null) {
				createCloud(coord.x, coord.y, addedDensity, CloudSource.FLUX_CAUSED);
			} else {
				cloud.addDensity(addedDensity);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void damageCloudsByBeams(float amount) {
		List<BeamWeaponRay> all = CombatEngine.getInstance().getObjects().getList(BeamWeaponRay.class);
		for (BeamWeaponRay ray : all) {
			Set<Cloud> toDamage = new HashSet<Cloud>();
			Vector2f start = ray.getFrom();
			Vector2f end = ray.getTo();
			
			float distance = Utils.getDistance(start, end);
			Vector2f direction = Utils.normalize(Vector2f.sub(end, start, new Vector2f()));
			
			Vector2f tempLoc = new Vector2f(start);
			
			float sampleDistance = 100f;
			if (distance < sampleDistance) sampleDistance = distance;
			
			for (float d = distance % sampleDistance; d <= distance; d += sampleDistance) {
				tempLoc.x = start.x + direction.x * d;
				tempLoc.y = start.y + direction.y * d;
				Cloud cloud = getCloud(tempLoc.x, tempLoc.y);
				if (cloud != null) {
					toDamage.add(cloud);
				}
			}
			
			float damageDealt = ray.getDamage().computeDamageDealt(amount);
			
			float actualDamage = damageDealt;
			for (Cloud cloud : toDamage) {
				cloud.addFlux(actualDamage);
			}
		}
	}
	
	/**
	 * Speed is a hull-size floor plus a share scaled by 1 - density; a cruiser with base 100 in
	 * density 0.5 moves at 40 + 30 = 70, and fighters keep full speed. Hull sizes outside the
	 * listed cases use a 0.5 floor and 0.5 share.
	 */
	private float getNebulaSpeed(Ship ship, Cloud cloud) {
		float base = ship.getMaxSpeed();
		float capacity = 1f - cloud.getDensity();
		switch (ship.getHullSize()) {
			case FIGHTER:
				return base * 1f;
			case FRIGATE:
				return base * 0.8f + (0.20f * base) * capacity;
			case DESTROYER:
				return base * 0.6f + (0.40f * base) * capacity;
			case CRUISER:
				return base * 0.4f + (0.60f * base) * capacity;
			case CAPITAL_SHIP:
				return base * 0.3f + (0.80f * base) * capacity;
		}
		return base * 0.5f + (0.50f * base) * capacity;
	}
	
	/**
	 * Returns null and changes nothing for tiles outside the grid or already occupied, so callers
	 * that want to replace a cloud must clear the slot first.
	 */
	private Cloud createCloud(int tileX, int tileY, float density, CloudSource source) {
		if (tileX < 0 || tileX >= clouds.length) return null;
		if (tileY < 0 || tileY >= clouds[0].length) return null;
		if (clouds[tileX][tileY] != null) return null;
		
		float x = tileX * CLOUD_SIZE + CLOUD_SIZE/2 - (leftTiles * CLOUD_SIZE);
		float y = tileY * CLOUD_SIZE + CLOUD_SIZE/2 - (belowTiles * CLOUD_SIZE);
		
		Cloud cloud = new Cloud(tileX, tileY, x, y, density, source, this);
		clouds[tileX][tileY] = cloud;
		return cloud;
	}
	
	/**
	 * The radius becomes whole tiles with a minimum of 1, and the square is sized to a power of
	 * two plus one so it has a centre cell: radius 300 gives 2 tiles, size 5, centre index 2.
	 * Cells within the radius are filled with probability 1 - dist / (1.5 * radius), at density no
	 * lower than 0.25, and occupied tiles keep their existing cloud.
	 */
	public void spawnCloud(Vector2f location, float radius) {
		int centerX = (int) (leftTiles + location.x/CLOUD_SIZE);
		int centerY = (int) (belowTiles + location.y/CLOUD_SIZE);
		
		int radiusInts = (int) (radius/CLOUD_SIZE);
		if (radiusInts <= 0) radiusInts = 1;
		
		int diameterInts = radiusInts * 2;
		diameterInts = cp2(diameterInts);
		diameterInts += 1;
		
		float toughness = 1f;
		float falloff = 0.7f;
		float [][] map = FalloffGrid.createFalloff(diameterInts, toughness, falloff, null);
		
		for (int x = 0; x < diameterInts; x++) {
			for (int y = 0; y < diameterInts; y++) {
				
				float dx = x - diameterInts/2;
				float dy = y - diameterInts/2;
				
				float dist = (float) Math.sqrt(dx * dx + dy * dy);
				
				if (dist <= radiusInts) {
					if (((float)Math.random()) > dist / (radiusInts * 1.5f)) {
						float density = Math.max(0.25f, map[x][y]);
						createCloud(centerX - diameterInts/2 + x, centerY - diameterInts/2 + y, density, CloudSource.PERMANENT);
					}
				}
			}
		}
	}
	
	// smallest power of two (at least 2) that is not below the input
	public int cp2(int input) {
	    // For example 3 gives 4, 4 stays 4, and any input of 2 or less, including zero or
	    // negatives, gives 2.
	    int value = 2;
	    while (input > value) {
	        value *= 2;
	    }
	    return value;
	}
	
	/**
	 * Prints speed from 0 to 180 in steps of 20 beside speed squared times REDUCTION_COEFF; speed
	 * 100 gives 50.
	 */
	public static void main(String [] args) {
		for (float speed = 0f; speed < 200f; speed += 20) {
			System.out.println(String.format("Speed: % 5f, Reduction: % 5f", speed, speed * speed * REDUCTION_COEFF));
		}
	}
}
