/* Stand-in for the maker's modding API: how a weapon group fires. */
package com.fs.starfarer.api.loading;

public enum WeaponGroupType {
	LINKED, ALTERNATING
}
