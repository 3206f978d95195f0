/* Stand-in for the maker's modding API: a piece of code handed to the UI to run later. */
package com.fs.starfarer.api;

public interface Script {
	void run();
}
