/* Stand-in for the maker's drawing library: a texture. It reads its image file when made and
   uploads it to a GL texture the first time it is bound, so it can be made before a window exists. */
package com.fs.graphics;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class Texture implements DisplayList {
	private final String path;
	private BufferedImage image;
	private final int width;
	private final int height;
	private int textureId = 0;

	public Texture(String path, BufferedImage image) {
		this.path = path;
		this.image = image;
		this.width = image.getWidth();
		this.height = image.getHeight();
	}

	public String getPath() {
		return path;
	}

	public void bind() {
		if (textureId == 0) {
			textureId = upload(image);
			image = null;
		}
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
	}

	/** Saves the texture binding and binds this texture; popState restores the binding. */
	public void pushState() {
		GL11.glPushAttrib(GL11.GL_TEXTURE_BIT);
		bind();
	}

	public void popState() {
		GL11.glPopAttrib();
	}

	/** Image width in pixels. */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** The part of the texture the image covers, in texture coordinates: the whole of it. */
	public float getTextureWidth() {
		return 1f;
	}

	public float getTextureHeight() {
		return 1f;
	}

	/** One texel in texture coordinates. */
	public float getTexelWidth() {
		return 1f / width;
	}

	public float getTexelHeight() {
		return 1f / height;
	}

	private static int upload(BufferedImage image) {
		int w = image.getWidth();
		int h = image.getHeight();
		ByteBuffer buffer = BufferUtils.createByteBuffer(w * h * 4);
		// GL's rows run bottom-up, the image's top-down
		for (int y = h - 1; y >= 0; y--) {
			for (int x = 0; x < w; x++) {
				int argb = image.getRGB(x, y);
				buffer.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >> 24));
			}
		}
		buffer.flip();
		int id = GL11.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
		GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
		return id;
	}
}
