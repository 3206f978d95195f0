/*
 * Holds one directory entry: a generated id, a type, an untyped payload object and a hidden flag.
 * The title, text and sprite getters always return null.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CommDirectoryEntryAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.util.DoNotObfuscate;

public class CommDirectoryEntry implements CommDirectoryEntryAPI, DoNotObfuscate {

	/**
	 * Each instance gets its id once at construction. No setter changes it, so it identifies the
	 * entry even after setType or setEntryData.
	 */
	private String id = Misc.genUID();
	private EntryType type;
	private Object entryData;
	private boolean hidden = false;
	
	public CommDirectoryEntry(EntryType type, Object data) {
		this.type = type;
		this.entryData = data;
	}
	
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getId() {
		return id;
	}
	
	public EntryType getType() {
		return type;
	}
	
	public Object getEntryData() {
		return entryData;
	}
	
	public String getTitle() {
		return null;
	}
	
	public String getText() {
		return null;
	}
	
	public String getSpriteName() {
		return null;
	}

	public void setType(EntryType type) {
		this.type = type;
	}

	public void setEntryData(Object entryData) {
		this.entryData = entryData;
	}
}
