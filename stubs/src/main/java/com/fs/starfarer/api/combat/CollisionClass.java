/* Stand-in for the maker's modding API: the collision classes of combat entities. */
package com.fs.starfarer.api.combat;

public enum CollisionClass {
	NONE,
	SHIP,
	FIGHTER,
	MISSILE_FF,
	MISSILE_NO_FF,
	PROJECTILE_FF,
	PROJECTILE_NO_FF,
	PROJECTILE_FIGHTER,
	HITS_SHIPS_AND_ASTEROIDS,
	PLANET,
	STAR,
}
