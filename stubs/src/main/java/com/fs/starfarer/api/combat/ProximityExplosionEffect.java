/* Stand-in for the maker's modding API: a script run when a proximity-fused projectile explodes. */
package com.fs.starfarer.api.combat;

public interface ProximityExplosionEffect {
}
