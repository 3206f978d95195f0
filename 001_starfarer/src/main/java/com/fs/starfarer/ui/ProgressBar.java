/*
 * Draws a progress bar with immediate-mode OpenGL, filling a rectangle along one axis in
 * proportion to a fraction. The constructor may load a texture and create a text label. Each
 * render call sets blend state, then draws either one textured quad for the filled part or an
 * untextured background quad with the bar quad on top. updateLabel draws the same fraction as
 * percentage text. Both methods scale alpha by an opacity argument.
 */
package com.fs.starfarer.ui;

import static org.lwjgl.opengl.GL11.*;

import com.fs.graphics.font.Font;
import com.fs.graphics.font.FontRepository;
import com.fs.graphics.font.TextLabel;
import com.fs.graphics.DisplayList;
import com.fs.graphics.GraphicsFactory;
import com.fs.graphics.util.ColorUtil;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class ProgressBar {
	
	public static enum Orientation {
		HORIZONTAL,
		VERTICAL,
	}
	
	private Color barColor = new Color(255, 255, 255, 255);
	private Color backgroundColor = new Color(100, 100, 100, 155);
	
	private Orientation orientation;
	private float progress;
	private float length;
	private float offset;
	private DisplayList texture = null;
	private TextLabel label;
	private Color labelColor;
	
	
	public ProgressBar(String textureName, String labelText, Color labelColor, float offset, float length, Orientation orientation) {
		if (textureName != null) {
			this.texture = GraphicsFactory.createTexture(textureName);
		}
		this.length = length;
		this.offset = offset;
		this.orientation = orientation;
		
		this.labelColor = labelColor;
		
		
		if (labelText != null) {
			Font labelStyle = FontRepository.getFont(labelText);
			this.label = new TextLabel(labelStyle);
		}
	}
	
	public void updateLabel(float progress, float x, float y, float opacity) {
		// For progress 0.456 this rounds to 46, and "% 4d" pads it to four characters, giving "
		// 46%".
		int perc = (int)Math.round(progress * 100f);
		String percents = String.format("% 4d", perc) + "%";
		
		// Opacity scales the label alpha, so 0.5 gives 127.
		label.setColor(ColorUtil.withAlpha(labelColor, (int)(255f * opacity)));
		label.setText(percents);
		
		label.render(x, y);
		
		label.render(x, y);
	}
	
	public void render(float progress, float x, float y, float opacity) {
		this.progress = progress;
		
		// Texturing is turned off for the untextured path so a texture left bound by earlier
		// drawing does not affect the plain quads.
		if (texture != null) {
			glEnable(GL_TEXTURE_2D);
			texture.bind();
		} else {
			glDisable(GL_TEXTURE_2D);
		}
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		
		// topLeft/topRight: far corner of the filled part; bottomRight/bottomLeft: far corner of the background
		float topLeft = x + offset;
		// Vertical example: x=10, y=20, offset=8, length=100, progress 0.25 fills from (10,20) to
		// (18,45), with the background reaching (18,120). Horizontal swaps the axes: the fill
		// reaches (35,28) and the background (110,28).
		float topRight = y + length * this.progress;
		float bottomRight = topLeft;
		float bottomLeft = y + length;
		if (orientation == Orientation.HORIZONTAL) {
			topLeft = x + length * this.progress;
			topRight = y + offset;
			bottomRight = x + length;
			bottomLeft = topRight;
		}
		
		
		if (texture != null) {
			// The int-to-byte cast wraps values above 127, but glColor4ub reads bytes as unsigned,
			// so 255 still means full alpha.
			GL11.glColor4ub((byte)barColor.getRed(), (byte)barColor.getGreen(), (byte)barColor.getBlue(), 
							(byte)(int)(barColor.getAlpha() * opacity));
			// The texture coordinate on the filled axis is cut by the same fraction as the quad,
			// so the image is cropped rather than squeezed.
			float maxS = texture.getTextureWidth();
			float maxT = this.progress * texture.getTextureHeight();
			if (orientation == Orientation.HORIZONTAL) {
				maxS = this.progress * texture.getTextureWidth();
				maxT = texture.getTextureHeight();
			}
			// A quad strip takes both corners of one edge, then both corners of the opposite edge.
			GL11.glBegin(GL_QUAD_STRIP);
			GL11.glTexCoord2f(0f, 0f); glVertex2f(x, y);
			GL11.glTexCoord2f(maxS, 0f); glVertex2f(topLeft, y);
			GL11.glTexCoord2f(0f, maxT); glVertex2f(x, topRight);
			GL11.glTexCoord2f(maxS, maxT); glVertex2f(topLeft, topRight);
			
			GL11.glEnd();
			
		} else {
			
			// The background is drawn before the bar, so the bar shows on top of it.
			GL11.glColor4ub((byte)backgroundColor.getRed(), (byte)backgroundColor.getGreen(), (byte)backgroundColor.getBlue(), 
					(byte)(int)(backgroundColor.getAlpha() * opacity));
			GL11.glBegin(GL_QUAD_STRIP);
			glVertex2f(x, y);
			glVertex2f(bottomRight, y);
			glVertex2f(x, bottomLeft);
			glVertex2f(bottomRight, bottomLeft);
			GL11.glEnd();
			
			GL11.glColor4ub((byte)barColor.getRed(), (byte)barColor.getGreen(), (byte)barColor.getBlue(), 
					(byte)(int)(barColor.getAlpha() * opacity));
			GL11.glBegin(GL_QUAD_STRIP);
			glVertex2f(x, y);
			glVertex2f(topLeft, y);
			glVertex2f(x, topRight);
			glVertex2f(topLeft, topRight);
			GL11.glEnd();
		}
		
	}
	

	public float getLength() {
		return length;
	}

	public float getOffset() {
		return offset;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Both colours are read on every render, so a new colour shows from the next frame.
	 */
	public void setBarColor(Color barColor) {
		this.barColor = barColor;
	}
}
