package com.fs.starfarer.renderers;

import java.awt.image.BufferedImage;

import com.fs.graphics.Texture;

/**
 * Textures made in code for the primitives: plain white, and white whose alpha falls from full at
 * one side (t = 0) to none at the other (t = 1).
 */
public class Textures {
	public static final Texture solid = create(false);
	public static final Texture gradient = create(true);

	private static Texture create(boolean fade) {
		// The rows of a 64 by 64 image.
		int size = 64;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < size; y++) {
			// image rows run top-down, so the last row is t = 0
			int alpha = fade ? Math.round(255f * y / (size - 1)) : 255;
			for (int x = 0; x < size; x++) {
				// Alpha 128 and over makes the int negative, which setRGB still reads as ARGB.
				image.setRGB(x, y, (alpha << 24) | 0xffffff);
			}
		}
		return new Texture(fade ? "gradient" : "solid", image);
	}
}
