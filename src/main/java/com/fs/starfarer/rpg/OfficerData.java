package com.fs.starfarer.rpg;

import com.fs.starfarer.api.characters.OfficerDataAPI;

/**
 * An officer of a fleet: the person who captains one of its ships.
 */
public class OfficerData implements OfficerDataAPI {

	private Person person;

	/**
	 * The person is kept as given, without a null check.
	 */
	public OfficerData(Person person) {
		this.person = person;
	}

	public Person getPerson() {
		return person;
	}
}
