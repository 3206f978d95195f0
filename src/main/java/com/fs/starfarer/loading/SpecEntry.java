package com.fs.starfarer.loading;

/**
 * One spec, by id, as an entry of a weighted spec picker.
 */
public class SpecEntry {
	private String id;

	public SpecEntry(String id) {
		this.id = id;
	}
}
