/* Stand-in for the maker's modding API: one comm contact of a market. */
package com.fs.starfarer.api.campaign;

public interface CommDirectoryEntryAPI {

	/** What an entry holds. */
	public static enum EntryType {
		PERSON,
	}

	String getId();
}
