/* Stand-in for the maker's modding API: a missile AI that steers toward a target. */
package com.fs.starfarer.api.combat;

public interface GuidedMissileAI {
}
