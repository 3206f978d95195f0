package com.fs.starfarer.combat.collision;

/**
 * How a body reads in an impact. The code only passes it along; it names no kinds yet.
 */
public enum ImpactClass {
}
