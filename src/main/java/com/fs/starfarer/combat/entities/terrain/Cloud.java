package com.fs.starfarer.combat.entities.terrain;

import com.fs.starfarer.api.combat.CombatNebulaAPI;

import org.lwjgl.opengl.GL11;

/**
 * One tile of a combat nebula: a cloud of some density (0 to 1) that can hold a flux charge (0 to
 * 1). Charge fades over time and flows to the least charged neighbour; a cloud made by vented
 * flux thins out and is gone when nothing is left of it, a permanent one stays.
 */
public class Cloud {
	public static final float FLUX_DECAY_PER_SECOND = 0.1f;
	public static final float THINNING_PER_SECOND = 0.05f;
	public static final float SPREAD_PER_SECOND = 1f;

	public static enum CloudSource {
		PERMANENT,
		FLUX_CAUSED,
	}

	public static class TileCoord {
		public int x, y;

		public TileCoord(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	private int tileX, tileY;
	private float x, y;
	private float density;
	private float flux = 0f;
	private CloudSource source;
	private CombatNebulaAPI nebula;

	public Cloud(int tileX, int tileY, float x, float y, float density, CloudSource source, CombatNebulaAPI nebula) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.x = x;
		this.y = y;
		// Density is capped at 1 but not floored; a cloud made at 0 or below is expired at once.
		this.density = Math.min(1f, density);
		this.source = source;
		this.nebula = nebula;
	}

	public float getDensity() {
		return density;
	}

	public float getFlux() {
		return flux;
	}

	public void addFlux(float amount) {
		// Charge is held within 0..1, so decay stops at 0.
		flux = Math.max(0f, Math.min(1f, flux + amount));
	}

	public void addDensity(float amount) {
		density = Math.min(1f, density + amount);
	}

	public void update(float amount) {
		// Decay is linear: a full charge of 1 is gone after 10 seconds.
		addFlux(-FLUX_DECAY_PER_SECOND * amount);
		if (source == CloudSource.FLUX_CAUSED) {
			// Thinning has no floor. Density 1 reaches 0 after 20 seconds, and then isExpired
			// turns true.
			density -= THINNING_PER_SECOND * amount;
		}
	}

	public boolean isExpired() {
		return density <= 0f;
	}

	/**
	 * The side neighbour with the least charge, if it has less than this cloud; else null.
	 */
	public Cloud findSpreadTarget() {
		Cloud best = null;
		// Only the four side tiles count, not diagonals. On equal charge, the first in this order
		// wins.
		int[][] sides = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		for (int[] side : sides) {
			Cloud other = getNeighbor(tileX + side[0], tileY + side[1]);
			// Neighbours with equal or higher charge are skipped, so charge only flows downhill.
			if (other == null || other.flux >= flux) continue;
			if (best == null || other.flux < best.flux) best = other;
		}
		return best;
	}

	/**
	 * Moves charge toward the other cloud, evening the two out at SPREAD_PER_SECOND.
	 */
	public void spreadTo(Cloud other, float amount) {
		// At most half the gap moves, which evens the two clouds out: 0.8 and 0.2 over 0.1 s move
		// 0.03. Flux is written directly but stays in 0..1.
		float move = (flux - other.flux) * 0.5f * Math.min(1f, SPREAD_PER_SECOND * amount);
		if (move <= 0) return;
		flux -= move;
		other.flux += move;
	}

	private Cloud getNeighbor(int tx, int ty) {
		// Any other nebula type gives no neighbours, so its charge never spreads.
		if (nebula instanceof NebulaTerrain) return ((NebulaTerrain) nebula).getCloud(tx, ty);
		if (nebula instanceof CloudNebula) return ((CloudNebula) nebula).getCloud(tx, ty);
		return null;
	}

	/**
	 * The tile's textured quad, one and a half tiles wide so neighbours overlap; call inside
	 * glBegin(GL_QUADS).
	 */
	public void drawTile() {
		drawQuad(NebulaTerrain.CLOUD_SIZE * 0.75f);
	}

	/**
	 * The quad for the war-room map, swelling slowly with time.
	 */
	public void render(float time) {
		// The phase comes from the tile position so neighbours swell out of step; the size varies
		// by 5% either way.
		drawQuad(NebulaTerrain.CLOUD_SIZE * 0.75f * (1f + 0.05f * (float) Math.sin(time + tileX + tileY)));
	}

	private void drawQuad(float half) {
		// Corners go around the quad in order, as GL_QUADS needs.
		GL11.glTexCoord2f(0, 0);
		GL11.glVertex2f(x - half, y - half);
		GL11.glTexCoord2f(0, 1);
		GL11.glVertex2f(x - half, y + half);
		GL11.glTexCoord2f(1, 1);
		GL11.glVertex2f(x + half, y + half);
		GL11.glTexCoord2f(1, 0);
		GL11.glVertex2f(x + half, y - half);
	}
}
