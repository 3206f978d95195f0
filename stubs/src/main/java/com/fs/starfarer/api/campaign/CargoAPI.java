/* Stand-in for the maker's modding API: cargo held by a fleet, market or storage. */
package com.fs.starfarer.api.campaign;

import java.util.List;

/**
 * This stub declares only a few of the public cargo interface's methods; no credits or commodity
 * calls exist here.
 */
public interface CargoAPI {

	public static enum CargoItemType {
		RESOURCES,
		WEAPONS,
		FIGHTER_CHIP,
		SPECIAL,
		NULL,
	}

	public static class CargoItemQuantity<T> {
		private T item;
		private int count;
		public CargoItemQuantity(T item, int count) {
			this.item = item;
			this.count = count;
		}
		public T getItem() {
			return item;
		}
		public int getCount() {
			return count;
		}
	}

	void addItems(CargoItemType type, Object data, float quantity);

	int getCrew();

	void addCrew(int crew);

	void removeCrew(int crew);

	void addMarines(int marines);

	void removeMarines(int marines);

	List<CargoItemQuantity<String>> getWeapons();

	List<CargoItemQuantity<String>> getFighters();

	List<CargoStackAPI> getStacksCopy();

	FleetDataAPI getMothballedShips();
}
