/* Plain stand-in for the engine's campaign game state (the screen that shows the sector and its
 * UI): it keeps the messages it is given and whether the UI is hidden. */
package com.fs.starfarer.campaign;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class CampaignState {

	/** The kind of dialog the campaign screen is showing. */
	public static enum DialogType {
	}

	private boolean hideUI = false;
	private List<String> messages = new ArrayList<String>();

	public boolean isHideUI() {
		return hideUI;
	}

	public void addMessage(String message) {
		messages.add(message);
	}

	public void addMessage(String message, Color color) {
		messages.add(message);
	}
}
