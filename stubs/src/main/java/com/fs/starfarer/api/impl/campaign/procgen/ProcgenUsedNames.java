/* Stand-in for the maker's modding API: the names already given out, so generated ones differ. */
package com.fs.starfarer.api.impl.campaign.procgen;

import java.util.HashSet;
import java.util.Set;

public class ProcgenUsedNames {

	private static Set<String> used = new HashSet<String>();

	public static void notifyUsed(String name) {
		used.add(name);
	}
}
