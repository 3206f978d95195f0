/* Stand-in for the maker's modding API: a captain's personality. */
package com.fs.starfarer.api.characters;

public interface PersonalityAPI {
}
