/* Plain stand-in for the UI's panel: a component holding child components, drawn in order. */
package com.fs.starfarer.ui;

import com.fs.starfarer.util.input.InputEventList;

import java.util.ArrayList;
import java.util.List;

public class UIPanel extends UIComponent {
	private List<UIComponent> children = new ArrayList<UIComponent>();

	public void add(UIComponent child) {
		children.add(child);
		child.setParent(this);
	}

	/** Moves the child to the end of the list, so it is drawn over the others. */
	public void bringToTop(UIComponent child) {
		if (children.remove(child)) children.add(child);
	}

	@Override
	protected void advanceImpl(float amount) {
		for (UIComponent child : new ArrayList<UIComponent>(children)) child.advance(amount);
	}

	@Override
	protected void processInputImpl(InputEventList events) {
		for (UIComponent child : new ArrayList<UIComponent>(children)) child.processInput(events);
	}

	@Override
	protected void renderImpl(float alphaMult) {
		for (UIComponent child : new ArrayList<UIComponent>(children)) child.render(alphaMult);
	}
}
