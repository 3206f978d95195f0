/* Stand-in for the maker's drawing library: hands out the texture of an image file. */
package com.fs.graphics;

public class GraphicsFactory {

	public static Texture createTexture(String path) {
		return TextureLoader.load(path);
	}
}
