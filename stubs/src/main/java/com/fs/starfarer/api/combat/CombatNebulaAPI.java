/* Stand-in for the maker's modding API: the nebula of a battle, a grid of cloud tiles. */
package com.fs.starfarer.api.combat;

public interface CombatNebulaAPI {
}
