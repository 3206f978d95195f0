/* Stand-in for the maker's modding API: the scrolling text of an interaction dialog. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.awt.Color;

public interface TextPanelAPI {
	void addParagraph(String text, Color color);
	TooltipMakerAPI beginTooltip();
	void addTooltip();
}
