/* Plain stand-in for the UI's standard tooltip: its position, and a hook run before it shows. */
package com.fs.starfarer.ui.impl;

import com.fs.starfarer.ui.Position;

public class StandardTooltipV2 {
	private Position position = new Position();
	private Runnable beforeShowing;

	public Position getPosition() {
		return position;
	}

	public void setBeforeShowing(Runnable beforeShowing) {
		this.beforeShowing = beforeShowing;
	}

	/** Runs the hook, as the UI does right before the tooltip appears. */
	public void show() {
		if (beforeShowing != null) beforeShowing.run();
	}
}
