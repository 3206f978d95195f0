/* Plain stand-in for the engine's sound player, a device: it plays nothing. */
package com.fs.starfarer.sound;

import org.lwjgl.util.vector.Vector2f;

public class SoundPlayer {

	/** Plays a sound by id at a place in the world; with no device it plays nothing. */
	public static void playSound(String id, float pitch, float volume, Vector2f loc, Vector2f vel) {
	}
}
