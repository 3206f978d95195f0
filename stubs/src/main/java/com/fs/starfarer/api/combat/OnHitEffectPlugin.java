/* Stand-in for the maker's modding API: a script run when a projectile hits. */
package com.fs.starfarer.api.combat;

public interface OnHitEffectPlugin {
}
