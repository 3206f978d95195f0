/* Plain stand-in for the UI component that shows one intel item in a tooltip or text panel. */
package com.fs.starfarer.campaign.comms.v2;

import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.ui.UIComponentAPI;

public class IntelTooltip implements UIComponentAPI {
	private IntelInfoPlugin plugin;
	private Object parent;
	private float width;

	public IntelTooltip(IntelInfoPlugin plugin, Object parent, float width) {
		this.plugin = plugin;
		this.parent = parent;
		this.width = width;
	}
}
