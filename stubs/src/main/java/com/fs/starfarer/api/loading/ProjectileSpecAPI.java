/* Stand-in for the maker's modding API: a projectile's spec (whether its hits make sounds). */
package com.fs.starfarer.api.loading;

public interface ProjectileSpecAPI {
	boolean isNoImpactSounds();
	boolean isNoShieldImpactSounds();
	boolean isNoNonShieldImpactSounds();
}
