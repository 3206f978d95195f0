/*
 * Keeps an ordered list of directory entries. People are added at most once, matched by object
 * identity. Entries are found by person id and removed either by entry id or by person.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CommDirectoryAPI;
import com.fs.starfarer.api.campaign.CommDirectoryEntryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.rpg.Person;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

public class CommDirectory implements CommDirectoryAPI, DoNotObfuscate {

	private List<CommDirectoryEntry> entries = new ArrayList<CommDirectoryEntry>();
	
	
	public CommDirectoryEntryAPI getEntryForPerson(PersonAPI person) {
		return getEntryForPerson(person.getId());
	}
	
	/**
	 * Scans in order, skips entries that are not person entries, and returns the first whose
	 * person id matches, or null. The id must be non-null, since equals is called on it.
	 */
	public CommDirectoryEntryAPI getEntryForPerson(String id) {
		for(CommDirectoryEntry e: entries) {
			if (e.getType() != CommDirectoryEntryAPI.EntryType.PERSON) continue;
			if (!(e.getEntryData() instanceof PersonAPI)) continue;
			if (id.equals(((PersonAPI)e.getEntryData()).getId())) {
				return e;
			}
		}
		return null;
	}
	
	public String addPerson(PersonAPI person) {
		return addPerson(person, -1);
	}
	
	public String addPerson(PersonAPI person, int index) {
		// The duplicate check compares the payload by reference only, so the same person object
		// returns its existing entry id.
		for (CommDirectoryEntry existing : entries) {
			if (existing.getEntryData() == person) {
				return existing.getId();
			}
		}
		// The person must be a Person instance, or the cast throws.
		Person p =  (Person) person;
		CommDirectoryEntry entry = new CommDirectoryEntry(CommDirectoryEntryAPI.EntryType.PERSON, p);
		
		// A non-negative index is clamped to size minus 1. Example: with 3 entries, index 10
		// inserts at position 2, before the last entry. A negative index or an empty list appends.
		if (index >= 0 && !entries.isEmpty()) {
			entries.add(Math.min(index, entries.size() - 1), entry);
		} else {
			entries.add(entry);
		}
		
		return entry.getId();
	}
	
	public List<CommDirectoryEntry> getEntries() {
		// Returns the live list, so changes through it affect the directory.
		return entries;
	}
	
	public List<CommDirectoryEntryAPI> getEntriesCopy() {
		return new ArrayList<CommDirectoryEntryAPI>(entries);
	}

	public void setEntries(List<CommDirectoryEntry> entries) {
		this.entries = entries;
	}

	public void removeEntry(CommDirectoryEntryAPI entry) {
		if (entry == null) return;
		removeEntry(entry.getId());
	}
	
	public void removeEntry(String id) {
		// Removes only the first entry with that id, and returns at once so the loop does not
		// continue over a modified list.
		for (CommDirectoryEntry entry : entries) {
			if (entry.getId().equals(id)) {
				entries.remove(entry);
				return;
			}
		}
	}

	public void removePerson(PersonAPI person) {
		// Iterates over a copy, so removing every matching entry does not disturb the loop.
		for (CommDirectoryEntry entry : new ArrayList<CommDirectoryEntry>(entries)) {
			if (entry.getType() == CommDirectoryEntryAPI.EntryType.PERSON && entry.getEntryData() == person) {
				entries.remove(entry);
			}
		}
	}

	public void clear() {
		entries.clear();
	}
}
