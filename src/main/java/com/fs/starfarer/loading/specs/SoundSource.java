package com.fs.starfarer.loading.specs;

/**
 * Something that makes a sound of a collection; its category names the collection's sound group.
 */
public interface SoundSource {
	/**
	 * The category names the sound group of the collection, not a single sound.
	 */
	String getCategory();
}
