/* Plain stand-in for the engine's input event: a mouse move or left button press at a screen
   point, which a component can consume. */
package com.fs.starfarer.util.input;

public class InputEvent {

	public static enum Type {
		MOUSE_MOVE,
		LMB_DOWN,
	}

	private final Type type;
	private final float x;
	private final float y;
	private boolean consumed = false;

	public InputEvent(Type type, float x, float y) {
		this.type = type;
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean isMouseMoveEvent() {
		return type == Type.MOUSE_MOVE;
	}

	public boolean isLMBDownEvent() {
		return type == Type.LMB_DOWN;
	}

	public boolean isConsumed() {
		return consumed;
	}

	public void consume() {
		consumed = true;
	}
}
