/* Plain stand-in for the engine's weapon that can sit in a weapon group. */
package com.fs.starfarer.combat.systems;

public interface GroupableWeapon {
}
