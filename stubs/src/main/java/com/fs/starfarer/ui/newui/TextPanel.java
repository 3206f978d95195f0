/* Plain stand-in for the UI's text panel: it keeps its paragraphs and the components of its
 * tooltips in order, as a list of what it would show. */
package com.fs.starfarer.ui.newui;

import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class TextPanel implements TextPanelAPI {

	private float width;
	private List<Object> content = new ArrayList<Object>();
	private List<UIComponentAPI> tooltip = null;

	public TextPanel(float width) {
		this.width = width;
	}

	public float getWidth() {
		return width;
	}

	public void addParagraph(String text, Color color) {
		content.add(text);
	}

	public TooltipMakerAPI beginTooltip() {
		tooltip = new ArrayList<UIComponentAPI>();
		return new TooltipMakerAPI() {
			public void addCustom(UIComponentAPI component, float pad) {
				tooltip.add(component);
			}
		};
	}

	public void addTooltip() {
		if (tooltip == null) return;
		content.addAll(tooltip);
		tooltip = null;
	}
}
