/* Stand-in for the maker's modding API: a float value that can be changed in place (credits, damage). */
package com.fs.starfarer.api.util;

public class MutableValue {

	private float value;

	public float get() {
		return value;
	}

	public void set(float value) {
		this.value = value;
	}
}
