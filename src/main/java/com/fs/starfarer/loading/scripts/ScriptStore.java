package com.fs.starfarer.loading.scripts;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.janino.JavaSourceClassLoader;

import com.fs.starfarer.loading.LoadingResourceFinder;

/**
 * Script classes by name. A class is taken from the program when it has one of that name;
 * otherwise its source ("data/scripts/Foo.java" for data.scripts.Foo) is read from the data
 * folder through LoadingResourceFinder and compiled by janino.
 */
public class ScriptStore {

	/**
	 * The parent loader is asked first, so a class the program already has is used instead of any
	 * script source of that name.
	 */
	private static ClassLoader scriptClassLoader = new JavaSourceClassLoader(
			ScriptStore.class.getClassLoader(), new LoadingResourceFinder(), "UTF-8");

	private static Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

	public static ClassLoader getScriptClassLoader() {
		return scriptClassLoader;
	}

	/** Loads (and compiles, if need be) the class; a class that can't be found throws. */
	public static synchronized Class<?> loadScript(String className) {
		// Each class is loaded once per name. Synchronized, so concurrent callers never compile
		// the same source twice.
		Class<?> c = classes.get(className);
		if (c == null) {
			try {
				c = scriptClassLoader.loadClass(className);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException("Script class [" + className + "] not found", e);
			}
			classes.put(className, c);
		}
		return c;
	}

	public static void addClass(String className) {
		// Loads the class ahead of its first use, so a missing or uncompilable script fails at
		// this point.
		loadScript(className);
	}

	/** A new instance of the script class, made with its no-argument constructor. */
	public static Object getScriptInstance(String className) {
		try {
			// Every call makes a new instance, and the class needs a no-argument constructor.
			return loadScript(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Could not instantiate script [" + className + "]", e);
		}
	}
}
