/* Stand-in for the maker's drawing library: an image ready to bind for drawing. Texture is the
   one kind there is. */
package com.fs.graphics;

public interface DisplayList {
	void bind();
	int getWidth();
	int getHeight();
	float getTextureWidth();
	float getTextureHeight();
}
