/* Stand-in for the maker's drawing library: a sprite draws its texture as a quad with its size,
   angle, colour, alpha and blend function. */
package com.fs.graphics;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class Sprite implements Cloneable {
	private Texture texture;
	private float width;
	private float height;
	private float angle = 0;
	private float centerX = -1;
	private float centerY = -1;
	private Color color = Color.white;
	private float alphaMult = 1f;
	private int blendSrc = GL11.GL_SRC_ALPHA;
	private int blendDest = GL11.GL_ONE_MINUS_SRC_ALPHA;
	private float texX = 0;
	private float texY = 0;
	private float texWidth;
	private float texHeight;

	/** A sprite with no image yet; it draws nothing. */
	public Sprite() {
	}

	public Sprite(String path) {
		this(TextureLoader.load(path));
	}

	public Sprite(Texture texture) {
		setTexture(texture);
		width = texture.getWidth();
		height = texture.getHeight();
	}

	public Texture getTexture() {
		return texture;
	}

	/** The path of the image file the sprite's texture was read from. */
	public String getOriginalTextureId() {
		return texture.getPath();
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
		texX = 0;
		texY = 0;
		texWidth = texture.getTextureWidth();
		texHeight = texture.getTextureHeight();
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getAngle() {
		return angle;
	}

	/** The point, from the sprite's lower left corner, that renderAtCenter places and turns around. */
	public void setCenter(float x, float y) {
		centerX = x;
		centerY = y;
	}

	public float getCenterX() {
		return centerX < 0 ? width / 2f : centerX;
	}

	public float getCenterY() {
		return centerY < 0 ? height / 2f : centerY;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public void setAlphaMult(float alphaMult) {
		this.alphaMult = alphaMult;
	}

	public float getAlphaMult() {
		return alphaMult;
	}

	public void setBlendFunc(int src, int dest) {
		blendSrc = src;
		blendDest = dest;
	}

	public void setNormalBlend() {
		setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	}

	public void setAdditiveBlend() {
		setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
	}

	public void setTexX(float texX) {
		this.texX = texX;
	}

	public void setTexY(float texY) {
		this.texY = texY;
	}

	public void setTexWidth(float texWidth) {
		this.texWidth = texWidth;
	}

	public void setTexHeight(float texHeight) {
		this.texHeight = texHeight;
	}

	/** Draws the sprite with its center point at x, y, turned by its angle. */
	public void renderAtCenter(float x, float y) {
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		GL11.glRotatef(angle, 0, 0, 1);
		GL11.glTranslatef(-getCenterX(), -getCenterY(), 0);
		renderWithCorners(0, 0, 0, height, width, height, width, 0);
		GL11.glPopMatrix();
	}

	/**
	 * Draws the texture onto the quad of the four corners: lower left, upper left, upper right,
	 * lower right of the image.
	 */
	public void renderWithCorners(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		if (texture == null) return;
		GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(blendSrc, blendDest);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
				(byte) Math.max(0, Math.min(255, Math.round(color.getAlpha() * alphaMult))));
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(texX, texY);
		GL11.glVertex2f(x1, y1);
		GL11.glTexCoord2f(texX, texY + texHeight);
		GL11.glVertex2f(x2, y2);
		GL11.glTexCoord2f(texX + texWidth, texY + texHeight);
		GL11.glVertex2f(x3, y3);
		GL11.glTexCoord2f(texX + texWidth, texY);
		GL11.glVertex2f(x4, y4);
		GL11.glEnd();
		GL11.glPopAttrib();
	}

	@Override
	public Sprite clone() {
		try {
			return (Sprite) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
