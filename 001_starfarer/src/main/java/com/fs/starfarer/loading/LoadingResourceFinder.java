/*
 * Lets the Janino compiler read source files through LoadingUtils.readTextFile. The whole text is
 * read when the resource is found, and any failure there returns null, meaning the resource was
 * not found. Each open() re-encodes the stored text as UTF-8. lastModified reports 0 when the
 * timestamp can't be read.
 */
package com.fs.starfarer.loading;

import com.fs.util.FileTimestamps;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.codehaus.janino.util.resource.Resource;
import org.codehaus.janino.util.resource.ResourceFinder;

public class LoadingResourceFinder extends ResourceFinder {

	@Override
	public Resource findResource(final String resourceName) {
		try {
			final String content = LoadingUtils.readTextFile(resourceName);
			return new Resource() {
				public InputStream open() throws IOException {
					return new ByteArrayInputStream(content.getBytes("UTF-8"));
				}
				public long lastModified() {
					try {
						return FileTimestamps.getInstance().getLastModified(resourceName, true);
					} catch (IOException e) {
						return 0;
					}
				}
				public String getFileName() {
					return resourceName;
				}		
			};
		} catch (Exception ex) {
			return null;
		}
	}

}
