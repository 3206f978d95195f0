/* Stand-in for the maker's modding API: the picture an interaction dialog shows, with its size. */
package com.fs.starfarer.api;

public class InteractionDialogImageVisual {
	private String spriteName;
	private float width;
	private float height;

	public InteractionDialogImageVisual(String spriteName, float width, float height) {
		this.spriteName = spriteName;
		this.width = width;
		this.height = height;
	}
}
