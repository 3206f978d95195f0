/* Stand-in for the maker's modding API: salvage spec; here only the drop entries entities carry. */
package com.fs.starfarer.api.impl.campaign.procgen;

public class SalvageEntityGenDataSpec {

	public static class DropData {
	}
}
