/* Plain stand-in for the campaign's music suppressor, which keeps music quiet for a while: no
 * music plays in this build, so it has nothing to count down. */
package com.fs.starfarer.campaign;

public class MusicSuppressor {

	public void advance(float amount) {
	}
}
