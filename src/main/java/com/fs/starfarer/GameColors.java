/*
 * Fixed, fully opaque colours. Text and indicators share one light blue, highlights and mission
 * indicators share one amber, headings are white and the secondary colour is black.
 */
package com.fs.starfarer;

import java.awt.Color;

/**
 * Colours shared by the campaign's text, markers and indicators.
 */
public class GameColors {
	public static final Color TEXT_COLOR = new Color(170, 222, 255, 255);
	public static final Color HEADING_COLOR = new Color(255, 255, 255, 255);
	public static final Color HIGHLIGHT_COLOR = new Color(255, 200, 0, 255);
	public static final Color INDICATOR_COLOR = new Color(170, 222, 255, 255);
	public static final Color MISSION_INDICATOR_COLOR = new Color(255, 200, 0, 255);
	public static final Color SECONDARY_COLOR = new Color(0, 0, 0, 255);
}
