/*
 * Keeps a coarse map of how much armor remains in each of 18 twenty-degree sectors around the
 * ship, and uses it to pick a facing that turns strong armor toward a direction. advance ticks an
 * interval timer (0.2 to 0.4) and rebuilds the sector map from the armor grid whenever it fires.
 * Until that first rebuild, every sector reads as full armor. findBestFacing scores each candidate
 * direction with getArcArmor, which reads the map relative to the ship's current facing.
 */
package com.fs.starfarer.combat.ai;

import com.fs.profiler.Profiler;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ArmorGrid;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;
import com.fs.util.container.Pair;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

/**
 * Tracks the ship's armor strength in angular sectors around its hull and
 * picks facings that present the strongest armor.
 */
public class ArmorCoverageAI {
	private Ship ship;
	private IntervalTracker armorTimer = new IntervalTracker(0.2f, 0.4f);
	private float [] armorRatings = new float[18];
	/**
	 * Drawn once per instance, this decides which side of the requested direction findBestFacing
	 * tries first; since a later candidate must strictly win, that side keeps near-ties.
	 */
	private float clockwiseBias = (float) Math.random();
	
	public ArmorCoverageAI(Ship ship) {
		this.ship = ship;
		ArmorGrid armor = ship.getArmorGrid();
		for (int i = 0; i < armorRatings.length; i++) {
			armorRatings[i] = armor.getArmorRating();
		}
	}

	public void advance(float amount) {
		armorTimer.advance(amount);
		if (armorTimer.intervalElapsed()) {
			updateArmorRatings();
		}
	}
	
	public float findBestFacing(float direction, float range) {
		Profiler.begin("Finding good armor angle to use");
		List<Float> angles = new LinkedList<Float>(); 
		angles.add(direction);
		
		if (clockwiseBias > 0.5f) {
			// Candidates step outward by 10 degrees up to half of range; a range of 40 gives the
			// direction plus offsets 10 and 20 on each side, five angles in all.
			for (float i = 10f; i <= range / 2; i += 10f) {
				angles.add(direction + i);
			}
			for (float i = 10f; i <= range / 2; i += 10f) {
				angles.add(direction - i);
			}
		} else {
			for (float i = 10f; i <= range / 2; i += 10f) {
				angles.add(direction - i);
			}
			for (float i = 10f; i <= range / 2; i += 10f) {
				angles.add(direction + i);
			}
		}

		float bestArmor = 0f;
		float bestAngle = 0f;
		// A candidate replaces the best only if it beats it by more than a tenth of the full armor
		// rating, so the requested direction is kept unless another is clearly better; if no
		// candidate clears that tenth, 0 is returned.
		float min = ship.getArmorGrid().getArmorRating() * 0.1f;
		for (float angle : angles) {
			float curr = getArcArmor(angle, 30f);
			if (curr - min > bestArmor) {
				bestArmor = curr;
				bestAngle = angle;
			}
		}

		Profiler.end();
		return bestAngle;
	}
	
	private Map<Pair<Integer, Integer>, Float> angleArmorCache = new HashMap<Pair<Integer,Integer>, Float>();
	private Pair<Integer, Integer> cacheKey = new Pair<Integer, Integer>();
	/**
	 * Lookups reuse one mutable key to avoid allocating, so each stored entry needs its own Pair,
	 * or later calls would rewrite a key already in the map.
	 */
	private float getCachedArmor(int row, int col) {
		cacheKey.one = row;
		cacheKey.two = col;
		Float armor = angleArmorCache.get(cacheKey);
		if (armor == null) {
			armor = Utils.normalizeAngle(Utils.getAngle(
									new Vector2f(row, col)));
			angleArmorCache.put(new Pair<Integer, Integer>(row, col), armor);
		}
		return armor;
	}
	
	
	
	private void updateArmorRatings() {
		Profiler.begin("Updating armor state");
		float bracketSize = 360f / (float) armorRatings.length;
		float [] counts = new float[armorRatings.length];
		for (int i = 0; i < armorRatings.length; i++) {
			armorRatings[i] = 0f;
			counts[i] = 0f;
		}

		ArmorGrid armor = ship.getArmorGrid();
		int fullRows = armor.getGridWidth();
		int fullCols = armor.getGridHeight();
		
		for (int row = 0; row < fullRows; row++) {
	        int offsetx = (int) (row - armor.getLeftOf());
			for (int col = 0; col < fullCols; col++) {
				int offsety = (int) (col - armor.getBelow());
				// The sector is the cell's angle from the grid center divided by 20 degrees and
				// clamped to 0–17; an angle of 95 lands in sector 4.
				int angle = (int) (getCachedArmor(offsetx, offsety) / bracketSize);
				if (angle > armorRatings.length - 1) angle = armorRatings.length - 1;
				if (angle < 0) angle = 0;
				armorRatings[angle] += armor.getArmorFraction(row, col);
				counts[angle] += 1f;
			}
		}
		
		for (int i = 0; i < armorRatings.length; i++) {
			// Sectors that got no cells keep full armor; the others take the mean remaining
			// fraction scaled by the armor rating.
			if (counts[i] <= 0) {
				armorRatings[i] = armor.getArmorRating();
			} else {
				armorRatings[i] = armorRatings[i] / counts[i];
				armorRatings[i] *= armor.getArmorRating();
			}
		}
		Profiler.end();
	}
	
	public float getArcArmor(float direction, float arcSize) {
		float bracketSize = 360f / (float) armorRatings.length;
		// An arc of 30 gives 1, so two sectors are sampled; direction 100 with facing 10 reads
		// sector 8 (165/20) and sector 9 (185/20) and averages them.
		int angles = (int) (arcSize / bracketSize);
		float total = 0f;
		float facing = ship.getFacing();
		
		for (int i = 0; i <= angles; i++) {
			int curr = (int) (Utils.normalizeAngle(
					direction - arcSize / 2f - facing + 
					90f + (float)i * bracketSize) / bracketSize);
			if (curr > armorRatings.length - 1) curr = armorRatings.length - 1;
			if (curr < 0) curr = 0;
			total += armorRatings[curr];
		}
		
		return total / ((float) angles + 1f);
	}
	
	public static void main(String [] args) {
		float arc = 20f;
	}
}
