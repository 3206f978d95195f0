/* Stand-in for the maker's modding API: a person's first and last name and gender. */
package com.fs.starfarer.api.characters;

public class FullName {

	public static enum Gender {
		MALE, FEMALE, ANY
	}

	private String first;
	private String last;
	private Gender gender;

	public FullName(String first, String last, Gender gender) {
		this.first = first;
		this.last = last;
		this.gender = gender;
	}

	public String getFirst() {
		return first;
	}

	public String getLast() {
		return last;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	/** First and last name with a space between; either may be empty. */
	public String getFullName() {
		if (last == null || last.isEmpty()) return first;
		if (first == null || first.isEmpty()) return last;
		return first + " " + last;
	}
}
