/* Plain stand-in for the campaign's tooltip manager: no tooltip is ever opened in this build, so
 * there is nothing to advance or draw. */
package com.fs.starfarer.campaign;

import com.fs.starfarer.util.advance.AdvanceContext;

public class TooltipManager {

	public void advance(float amount, AdvanceContext ctx) {
	}

	public void renderInScreenCoords(float alphaMult) {
	}
}
