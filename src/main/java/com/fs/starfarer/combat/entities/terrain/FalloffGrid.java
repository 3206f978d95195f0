package com.fs.starfarer.combat.entities.terrain;

import java.util.Random;

/**
 * Fractal noise on a square grid by midpoint displacement (diamond-square): corners start at
 * toughness, and each halving of the step adds random offsets scaled down by falloff. Values are
 * clamped to 0..1. The size must be a power of two plus one.
 */
public class FalloffGrid {

	public static float[][] createFalloff(int size, float toughness, float falloff, Random random) {
		// Without a Random, each call gives different noise; pass a seeded one to repeat a grid.
		if (random == null) random = new Random();
		float[][] grid = new float[size][size];
		// Size 9 gives last 8 and steps 8, 4, 2.
		int last = size - 1;
		// Corners start at half the toughness, the same as the first offset scale.
		grid[0][0] = grid[0][last] = grid[last][0] = grid[last][last] = toughness * 0.5f;
		float scale = toughness * 0.5f;
		for (int step = last; step > 1; step /= 2) {
			int half = step / 2;
			// square step: the centre of each square from its corners
			for (int x = half; x < last; x += step) {
				for (int y = half; y < last; y += step) {
					float avg = (grid[x - half][y - half] + grid[x - half][y + half]
							+ grid[x + half][y - half] + grid[x + half][y + half]) / 4f;
					grid[x][y] = avg + (random.nextFloat() * 2f - 1f) * scale;
				}
			}
			// diamond step: the edge midpoints from their neighbours
			for (int x = 0; x <= last; x += half) {
				// This picks the points the square step left empty: with step 8, column 0 gets y
				// 4, and column 4 gets y 0 and 8.
				for (int y = (x + half) % step; y <= last; y += step) {
					float sum = 0f;
					int n = 0;
					// Edge points have only three neighbours, so the sum is divided by n, not 4.
					if (x - half >= 0) { sum += grid[x - half][y]; n++; }
					if (x + half <= last) { sum += grid[x + half][y]; n++; }
					if (y - half >= 0) { sum += grid[x][y - half]; n++; }
					if (y + half <= last) { sum += grid[x][y + half]; n++; }
					grid[x][y] = sum / n + (random.nextFloat() * 2f - 1f) * scale;
				}
			}
			// With toughness 1 and falloff 0.5, offsets go up to 0.5, then 0.25, then 0.125.
			scale *= falloff;
		}
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				// Clamping only at the end lets the midpoints average unclamped values.
				grid[x][y] = Math.max(0f, Math.min(1f, grid[x][y]));
			}
		}
		return grid;
	}
}
