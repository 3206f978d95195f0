/*
 * Holds one directory entry as a type plus an untyped data payload, with a generated id and a
 * hidden flag; the title, text and sprite name it reports are null.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CommDirectoryEntryAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.util.DoNotObfuscate;

public class CommDirectoryEntry implements CommDirectoryEntryAPI, DoNotObfuscate {
	/**
	 * A new id is generated for every instance, so two entries built from the same type and data
	 * still differ.
	 */
	private String id = Misc.genUID();
	private EntryType type;
	private Object entryData;
	private boolean hidden = false;
	
	public CommDirectoryEntry(EntryType type, Object entryData) {
		this.type = type;
		this.entryData = entryData;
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
	/**
	 * Always null here; display text has to come from the entry data, not this object.
	 */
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
	public void setEntryData(Object data) {
		this.entryData = data;
	}


}
