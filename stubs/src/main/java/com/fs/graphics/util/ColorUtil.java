/* Stand-in for the maker's drawing library: colour maths and setting the GL colour. */
package com.fs.graphics.util;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class ColorUtil {

	public static void glColor(Color color) {
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), (byte) color.getAlpha());
	}

	/** The colour with its alpha times alphaMult. */
	public static void glColor(Color color, float alphaMult) {
		setGlColor(color, Math.round(color.getAlpha() * alphaMult));
	}

	/** The colour with the given alpha, 0 to 255. */
	public static void setGlColor(Color color, int alpha) {
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), (byte) clamp(alpha));
	}

	/** The colour with the given alpha, 0 to 1. */
	public static void setGlColorFloat(Color color, float alpha) {
		setGlColor(color, Math.round(alpha * 255f));
	}

	public static Color withAlpha(Color color, int alpha) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), clamp(alpha));
	}

	public static Color scaleAlpha(Color color, float mult) {
		return withAlpha(color, Math.round(color.getAlpha() * mult));
	}

	/** Red, green and blue times mult; alpha kept. */
	public static Color scaleColor(Color color, float mult) {
		return new Color(clamp(Math.round(color.getRed() * mult)), clamp(Math.round(color.getGreen() * mult)),
				clamp(Math.round(color.getBlue() * mult)), color.getAlpha());
	}

	/** The tint of the unlit side of something lit in the given colour: a quarter as bright. */
	public static Color getShadowColor(Color lightColor) {
		return scaleColor(lightColor, 0.25f);
	}

	/** From one colour (f = 0) to the other (f = 1), alpha too. */
	public static Color blend(Color from, Color to, float f) {
		if (f < 0) f = 0;
		if (f > 1) f = 1;
		return new Color(clamp(Math.round(from.getRed() + (to.getRed() - from.getRed()) * f)),
				clamp(Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * f)),
				clamp(Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * f)),
				clamp(Math.round(from.getAlpha() + (to.getAlpha() - from.getAlpha()) * f)));
	}

	/** Halfway from the colour to white, with the given alpha, 0 to 255. */
	public static Color toWhiteLayer(Color color, int alpha) {
		return withAlpha(blend(color, Color.white, 0.5f), alpha);
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}
}
