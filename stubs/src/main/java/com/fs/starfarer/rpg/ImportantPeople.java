/* Plain stand-in for the engine's registry of important people (contacts and their schedules):
 * nobody is registered in this build, so it has nothing to advance. */
package com.fs.starfarer.rpg;

public class ImportantPeople {

	public void advance(float amount) {
	}
}
