/* Stand-in for the maker's drawing library: hands out fonts by id; the maker's font files are not
   here, so every id gets the same plain system font. */
package com.fs.graphics.font;

import java.util.HashMap;
import java.util.Map;

public class FontRepository {
	private static final Map<String, Font> fonts = new HashMap<String, Font>();

	public static synchronized Font getFont(String id) {
		Font font = fonts.get(id);
		if (font == null) {
			font = new Font(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 15));
			fonts.put(id, font);
		}
		return font;
	}
}
