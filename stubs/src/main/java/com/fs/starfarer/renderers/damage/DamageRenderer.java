/* Plain stand-in for the engine's damage renderer: BeamFringe makes one and calls nothing on it. */
package com.fs.starfarer.renderers.damage;

public class DamageRenderer {
}
