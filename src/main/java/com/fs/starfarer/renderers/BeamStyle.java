package com.fs.starfarer.renderers;

import java.awt.Color;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;

/**
 * The look of a beam segment: the core and fringe textures of one of BeamRenderer's styles, and a
 * colour for each.
 */
public class BeamStyle {
	private final Texture coreTexture;
	private final Texture fringeTexture;
	private final Color coreColor;
	private final Color fringeColor;

	/**
	 * BeamRenderer.BeamStyle is a different type that supplies only the paths. Both textures load
	 * when this is built, not when first drawn.
	 */
	public BeamStyle(BeamRenderer.BeamStyle textures, Color coreColor, Color fringeColor) {
		coreTexture = TextureLoader.load(textures.getCorePath());
		fringeTexture = TextureLoader.load(textures.getFringePath());
		this.coreColor = coreColor;
		this.fringeColor = fringeColor;
	}

	public Texture getCoreTexture() {
		return coreTexture;
	}

	public Texture getFringeTexture() {
		return fringeTexture;
	}

	public Color getCoreColor() {
		return coreColor;
	}

	public Color getFringeColor() {
		return fringeColor;
	}
}
