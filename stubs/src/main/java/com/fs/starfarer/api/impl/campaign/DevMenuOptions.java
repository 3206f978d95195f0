/* Stand-in for the maker's modding API: the developer menu, which remembers the options last
 * chosen in it. */
package com.fs.starfarer.api.impl.campaign;

public class DevMenuOptions {
	public static Object savedOptions = null;
}
