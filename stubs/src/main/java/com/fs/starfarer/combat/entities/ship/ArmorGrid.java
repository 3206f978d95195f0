/* Plain stand-in for the engine's armour grid: the ship's sprite cut into square cells, each
 * holding armour up to the hull's armour rating, worn down where hits land. */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.ArmorSpec;
import com.fs.starfarer.loading.specs.SpriteSpec;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

public class ArmorGrid {
	public static final float CELL_SIZE = 15f;

	private Ship ship;
	private float armorRating;
	private float[][] cells;
	private float leftOf;
	private float below;

	public ArmorGrid(Ship ship) {
		this.ship = ship;
		ArmorSpec armor = ship.getVariant().getHullSpec().getArmorSpec();
		armorRating = armor == null ? 0f : armor.getArmorRating();
		SpriteSpec sprite = ship.getVariant().getHullSpec().getSpriteSpec();
		float width = sprite == null ? CELL_SIZE : sprite.getWidth();
		float height = sprite == null ? CELL_SIZE : sprite.getHeight();
		int w = Math.max(1, (int) Math.ceil(width / CELL_SIZE));
		int h = Math.max(1, (int) Math.ceil(height / CELL_SIZE));
		cells = new float[w][h];
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				cells[x][y] = armorRating;
			}
		}
		leftOf = w / 2f;
		below = h / 2f;
	}

	/**
	 * Fills every cell to the armour rating again, after the ship's stats and hull mods are in;
	 * the grid's size follows the hull's sprite.
	 */
	public void buildComponentMap() {
		for (int x = 0; x < cells.length; x++) {
			for (int y = 0; y < cells[0].length; y++) {
				cells[x][y] = armorRating;
			}
		}
	}

	public float getArmorRating() {
		return armorRating;
	}

	/** The side of a cell in world units. */
	public float getGridSize() {
		return CELL_SIZE;
	}

	public int getGridWidth() {
		return cells.length;
	}

	public int getGridHeight() {
		return cells[0].length;
	}

	/**
	 * Cells to the left of the ship's centre: cell x sits at x - leftOf cells across the hull.
	 */
	public float getLeftOf() {
		return leftOf;
	}

	/**
	 * Cells below the ship's centre.
	 */
	public float getBelow() {
		return below;
	}

	/**
	 * What is left of the cell's armour, 0 to 1.
	 */
	public float getArmorFraction(int x, int y) {
		if (armorRating <= 0) return 0f;
		return cells[x][y] / armorRating;
	}

	/**
	 * The cell that a world point falls in, clamped to the grid; {x, y}.
	 */
	public int[] getCellAt(Vector2f point) {
		// into the ship's frame, with its nose along +y as the sprite is drawn
		Vector2f rel = Vector2f.sub(point, ship.getLocation(), new Vector2f());
		float angle = Utils.getAngle(rel) - ship.getFacing() + 90f;
		float len = rel.length();
		Vector2f local = Utils.getUnitVector(angle);
		local.scale(len);
		int x = (int) Math.floor(local.x / CELL_SIZE + leftOf);
		int y = (int) Math.floor(local.y / CELL_SIZE + below);
		x = Math.max(0, Math.min(cells.length - 1, x));
		y = Math.max(0, Math.min(cells[0].length - 1, y));
		return new int[] {x, y};
	}

	/**
	 * The cell hit at the point takes the damage as far as its armour goes; returns what it took.
	 */
	public float absorb(Vector2f point, float damage) {
		int[] cell = getCellAt(point);
		// Here one cell takes the damage one for one; in the game armour reduces the damage and
		// wears down the cells around the hit too.
		float taken = Math.min(cells[cell[0]][cell[1]], damage);
		cells[cell[0]][cell[1]] -= taken;
		return taken;
	}
}
