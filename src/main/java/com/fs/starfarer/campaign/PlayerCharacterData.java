package com.fs.starfarer.campaign;

import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.AdminData;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.rpg.Person;
import com.fs.util.DoNotObfuscate;

/**
 * The player character: their person (made when first asked for), their memory and whether the
 * game runs in iron mode (a single save).
 */
public class PlayerCharacterData implements DoNotObfuscate {

	private Person person;
	private Memory memory = new Memory();
	private boolean ironMode = false;
	private List<AdminData> admins = new ArrayList<AdminData>();

	public Person getPerson() {
		// Created on first request, so this getter never returns null, though the field is null
		// until then.
		if (person == null) {
			person = new Person();
		}
		return person;
	}

	public MemoryAPI getMemoryWithoutUpdate() {
		return memory;
	}

	/** The administrators in the player's service. */
	public List<AdminData> getAdmins() {
		// This is the live list, so callers add and remove administrators through it.
		return admins;
	}

	public boolean isIronMode() {
		return ironMode;
	}
}
