/* Stand-in for the maker's drawing library: loads image files from the data folder into
   textures, once per path. A missing file gives a blank white texture. */
package com.fs.graphics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import com.fs.starfarer.loading.LoadingUtils;

public class TextureLoader {
	private static final Logger log = Logger.getLogger(TextureLoader.class);
	private static final Map<String, Texture> textures = new HashMap<String, Texture>();

	/** Loads the file at path and keeps it under id. */
	public static synchronized Texture preload(String id, String path) throws IOException {
		Texture texture = textures.get(id);
		if (texture == null) {
			File file = LoadingUtils.getFile(path);
			BufferedImage image = ImageIO.read(file);
			if (image == null) throw new IOException("Not an image: " + file);
			texture = new Texture(path, image);
			textures.put(id, texture);
		}
		return texture;
	}

	/** A null path, like a missing file, gives the blank texture. */
	public static synchronized Texture load(String path) {
		try {
			if (path == null) throw new IOException("No image path");
			return preload(path, path);
		} catch (IOException e) {
			log.warn("Missing image " + path + ", using a blank one");
			BufferedImage blank = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			blank.setRGB(0, 0, 0xffffffff);
			Texture texture = new Texture(path, blank);
			textures.put(path, texture);
			return texture;
		}
	}
}
