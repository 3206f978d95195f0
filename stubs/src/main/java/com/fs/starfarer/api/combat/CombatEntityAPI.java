/* Stand-in for the maker's modding API: an entity in combat. */
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface CombatEntityAPI {
	Vector2f getLocation();
	Vector2f getVelocity();
	float getFacing();
	void setFacing(float facing);
	float getCollisionRadius();
	int getOwner();
	CollisionClass getCollisionClass();
}
