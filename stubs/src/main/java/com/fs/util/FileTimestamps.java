/* Stand-in for the maker's utility library: last-modified times of the game's files. */
package com.fs.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.fs.starfarer.loading.LoadingUtils;

public class FileTimestamps {

	private static FileTimestamps instance = new FileTimestamps();

	private Map<String, Long> cache = new HashMap<String, Long>();

	public static FileTimestamps getInstance() {
		return instance;
	}

	/** The file's last-modified time; with useCache, the time first read for that path. */
	public synchronized long getLastModified(String path, boolean useCache) throws IOException {
		if (useCache && cache.containsKey(path)) return cache.get(path);
		File file = LoadingUtils.getFile(path);
		if (!file.exists()) throw new FileNotFoundException(file.getPath());
		long time = file.lastModified();
		cache.put(path, time);
		return time;
	}
}
