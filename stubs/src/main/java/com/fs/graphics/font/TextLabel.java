/* Stand-in for the maker's drawing library: a line of text in a font and colour, drawn with its
   lower left corner at a point. */
package com.fs.graphics.font;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class TextLabel {
	private final Font font;
	private String text = "";
	private Color color = Color.white;
	private BufferedImage image;
	private int textureId = 0;
	private boolean changed = true;

	public TextLabel(Font font) {
		this.font = font;
	}

	public void setText(String text) {
		if (!text.equals(this.text)) {
			this.text = text;
			changed = true;
		}
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void render(float x, float y) {
		if (text.isEmpty()) return;
		if (changed) {
			upload();
			changed = false;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_CURRENT_BIT);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), (byte) color.getAlpha());
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(0, 1);
		GL11.glVertex2f(x, y);
		GL11.glTexCoord2f(1, 1);
		GL11.glVertex2f(x + w, y);
		GL11.glTexCoord2f(1, 0);
		GL11.glVertex2f(x + w, y + h);
		GL11.glTexCoord2f(0, 0);
		GL11.glVertex2f(x, y + h);
		GL11.glEnd();
		GL11.glPopAttrib();
	}

	/** Draws the text white on clear with AWT and loads it into the label's GL texture. */
	private void upload() {
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = probe.createGraphics();
		g.setFont(font.getAwtFont());
		java.awt.FontMetrics metrics = g.getFontMetrics();
		int w = Math.max(1, metrics.stringWidth(text));
		int h = metrics.getHeight();
		g.dispose();

		image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font.getAwtFont());
		g.setColor(Color.white);
		g.drawString(text, 0, metrics.getAscent());
		g.dispose();

		ByteBuffer buffer = BufferUtils.createByteBuffer(w * h * 4);
		for (int py = 0; py < h; py++) {
			for (int px = 0; px < w; px++) {
				int argb = image.getRGB(px, py);
				buffer.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >> 24));
			}
		}
		buffer.flip();
		if (textureId == 0) textureId = GL11.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
	}
}
