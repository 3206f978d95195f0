/* Plain stand-in for the UI's component position: a rectangle on screen. */
package com.fs.starfarer.ui;

import com.fs.starfarer.util.input.InputEvent;

public class Position {
	private float x;
	private float y;
	private float width;
	private float height;

	public void setLocation(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public boolean containsEvent(InputEvent event) {
		return event.getX() >= x && event.getX() <= x + width && event.getY() >= y && event.getY() <= y + height;
	}
}
