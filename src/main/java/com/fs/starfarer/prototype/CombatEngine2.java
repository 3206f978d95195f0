package com.fs.starfarer.prototype;

import com.fs.starfarer.prototype.entities.Beam;

/**
 * The prototype combat world as its ships see it: a ship registers its beam while it fires.
 */
public interface CombatEngine2 {
	/**
	 * A beam added here should be removed with removeBeam when it stops firing.
	 */
	void addBeam(Beam beam);
	void removeBeam(Beam beam);
}
