/* Stand-in for the maker's drawing library: a round particle of a colour and diameter, soft at
   its edge, or its texture if it has one. */
package com.fs.graphics.particle;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

import com.fs.graphics.Texture;

public class SmoothParticle extends BaseParticle {
	private static final int SEGMENTS = 16;

	private Color color;
	private float size;
	private Texture texture;

	public SmoothParticle(Color color, float size) {
		this.color = color;
		this.size = size;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	public void render() {
		byte alpha = (byte) Math.round(color.getAlpha() * getBrightness());
		float r = size / 2f;
		if (texture != null) {
			GL11.glEnable(GL11.GL_TEXTURE_2D);
			texture.bind();
			GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), alpha);
			GL11.glBegin(GL11.GL_QUADS);
			GL11.glTexCoord2f(0, 0);
			GL11.glVertex2f(x - r, y - r);
			GL11.glTexCoord2f(1, 0);
			GL11.glVertex2f(x + r, y - r);
			GL11.glTexCoord2f(1, 1);
			GL11.glVertex2f(x + r, y + r);
			GL11.glTexCoord2f(0, 1);
			GL11.glVertex2f(x - r, y + r);
			GL11.glEnd();
			return;
		}
		renderSoftDisc(color, alpha, r, 0f, SEGMENTS);
	}
}
