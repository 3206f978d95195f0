package com.fs.starfarer.campaign;

/**
 * The location between star systems; its jump points stay open.
 */
public class Hyperspace extends BaseLocation {

	public Hyperspace() {
		// true is passed for hyperspace; JumpPoint closes again only outside hyperspace.
		super(true);
	}
}
