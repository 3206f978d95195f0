/* Stand-in for the maker's drawing library: a font, here a plain system font. */
package com.fs.graphics.font;

public class Font {
	private final java.awt.Font awtFont;

	public Font(java.awt.Font awtFont) {
		this.awtFont = awtFont;
	}

	public java.awt.Font getAwtFont() {
		return awtFont;
	}
}
