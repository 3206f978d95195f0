package com.fs.starfarer.loading.specs;

import com.fs.starfarer.combat.entities.Ship;

import org.lwjgl.util.vector.Vector2f;

/**
 * A weapon slot as the weapon drawing code reads it; WeaponSlot is it.
 */
public interface WeaponSlotSpec {
	boolean isHardpoint();
	boolean isTurret();
	boolean isHidden();
	WeaponSlot.SlotType getSlotType();
	float getAngle();
	/**
	 * In WeaponSlot this also replaces the slot's stored relative position.
	 */
	Vector2f computeRelativePosition(Ship ship);
	float computeMidArcAngle(Ship ship);
}
