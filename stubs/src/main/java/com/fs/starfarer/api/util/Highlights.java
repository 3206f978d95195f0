/* Stand-in for the maker's modding API: parts of a text to draw in highlight colours. */
package com.fs.starfarer.api.util;

import java.awt.Color;

public class Highlights {
	private String[] text = new String[0];
	private Color[] colors = new Color[0];

	public void setText(String... text) {
		this.text = text;
	}

	public void setColors(Color... colors) {
		this.colors = colors;
	}
}
