/* Stand-in for the maker's drawing library: a particle drawn as a sprite of an image file. */
package com.fs.graphics.particle;

import java.awt.Color;

import com.fs.graphics.Sprite;

public class GenericTextureParticle extends BaseParticle {
	private Sprite sprite;
	private Color color;

	public GenericTextureParticle(String path, Color color, float width, float height, float angle) {
		sprite = new Sprite(path);
		this.color = color;
		sprite.setColor(color);
		sprite.setSize(width, height);
		sprite.setAngle(angle);
	}

	public void setBlendFunc(int src, int dest) {
		sprite.setBlendFunc(src, dest);
	}

	public void setSize(float width, float height) {
		sprite.setSize(width, height);
	}

	public void setAngle(float angle) {
		sprite.setAngle(angle);
	}

	public void render() {
		sprite.setAlphaMult(getBrightness());
		sprite.renderAtCenter(x, y);
	}
}
