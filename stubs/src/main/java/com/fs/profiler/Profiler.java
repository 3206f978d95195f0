/* Stand-in for the maker's profiler library: named sections are opened and closed; nothing is measured or reported. */
package com.fs.profiler;

public class Profiler {

	public static void begin(String section) {
	}

	public static void end() {
	}
}
