/* Plain stand-in for the UI's base component: a rectangle on screen in a parent panel, with an
   optional tooltip; advance, input and rendering go to the subclass's *Impl methods. */
package com.fs.starfarer.ui;

import com.fs.starfarer.ui.impl.StandardTooltipV2;
import com.fs.starfarer.util.input.InputEventList;

public class UIComponent {
	private Position position = new Position();
	private UIPanel parent;
	private StandardTooltipV2 tooltip;

	public Position getPosition() {
		return position;
	}

	public void setSize(float width, float height) {
		position.setSize(width, height);
	}

	public float getCenterX() {
		return position.getX() + position.getWidth() / 2f;
	}

	public float getCenterY() {
		return position.getY() + position.getHeight() / 2f;
	}

	public UIPanel getParent() {
		return parent;
	}

	void setParent(UIPanel parent) {
		this.parent = parent;
	}

	public StandardTooltipV2 getTooltip() {
		return tooltip;
	}

	public void setTooltip(float delay, StandardTooltipV2 tooltip) {
		this.tooltip = tooltip;
	}

	/** Places the tooltip at the offset from the anchor's lower left corner. */
	public void setTooltipPositionRelativeToAnchor(float xOffset, float yOffset, UIComponent anchor) {
		if (tooltip != null) {
			tooltip.getPosition().setLocation(anchor.getPosition().getX() + xOffset, anchor.getPosition().getY() + yOffset);
		}
	}

	public void advance(float amount) {
		advanceImpl(amount);
	}

	public void processInput(InputEventList events) {
		processInputImpl(events);
	}

	public void render(float alphaMult) {
		renderImpl(alphaMult);
	}

	protected void advanceImpl(float amount) {
	}

	protected void processInputImpl(InputEventList events) {
	}

	protected void renderImpl(float alphaMult) {
	}
}
