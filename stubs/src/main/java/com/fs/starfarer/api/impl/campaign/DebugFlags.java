/* Stand-in for the maker's modding API: switches for debug output and cheats, all off. */
package com.fs.starfarer.api.impl.campaign;

public class DebugFlags {
	public static boolean PRINT_RULES_DEBUG_INFO = false;
	public static boolean ALLOW_VIEW_UNEXPLORED_SYSTEM_MAP = false;
}
