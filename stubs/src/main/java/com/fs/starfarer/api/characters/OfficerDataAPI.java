/* Stand-in for the maker's modding API: an officer serving in a fleet. */
package com.fs.starfarer.api.characters;

public interface OfficerDataAPI {
	PersonAPI getPerson();
}
