package com.fs.starfarer.loading;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the game's files. A path such as "graphics/ui/launcher_bg.jpg" or
 * "data/campaign/rules.csv" is resolved against the data folder, "assets" in the working folder
 * unless the system property "com.fs.starfarer.assets" names another.
 */
public class LoadingUtils {

	public static File getFile(String path) {
		return new File(System.getProperty("com.fs.starfarer.assets", "assets"), path);
	}

	public static InputStream openStream(String path) throws IOException {
		return new FileInputStream(getFile(path));
	}
}
