/* Plain stand-in for the UI's star system tooltip maker. */
package com.fs.starfarer.ui.impl;

import com.fs.starfarer.api.campaign.StarSystemAPI;

public class StarSystemTooltipFactory {
	public static StandardTooltipV2 createTooltip(StarSystemAPI system) {
		return new StandardTooltipV2();
	}
}
