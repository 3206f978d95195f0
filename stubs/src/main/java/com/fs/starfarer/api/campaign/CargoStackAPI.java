/* Stand-in for the maker's modding API: one stack of a single item in a cargo. */
package com.fs.starfarer.api.campaign;

public interface CargoStackAPI {
	CargoAPI.CargoItemType getType();

	Object getData();

	float getSize();

	void setCargo(CargoAPI cargo);

	String getSoundId();

	String getSoundIdDrop();

	boolean isSpecialStack();

	String getDisplayName();

	boolean isInPlayerCargo();
}
