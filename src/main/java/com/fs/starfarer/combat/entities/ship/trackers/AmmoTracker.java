package com.fs.starfarer.combat.entities.ship.trackers;

/**
 * Ammo that reloads over time: ammoPerSecond fills a reload, and each full reload gives back
 * reloadSize rounds, up to maxAmmo. A max of 0 or less means no ammo is used at all.
 */
public class AmmoTracker {
	private int maxAmmo;
	private int ammo;
	private float ammoPerSecond;
	private float reloadSize;
	private float reloadProgress = 0f;

	public AmmoTracker(int maxAmmo, float ammoPerSecond, float reloadSize) {
		this.maxAmmo = maxAmmo;
		// Starts full.
		this.ammo = maxAmmo;
		this.ammoPerSecond = ammoPerSecond;
		this.reloadSize = reloadSize;
	}

	public void advance(float amount) {
		if (!usesAmmo() || ammo >= maxAmmo || ammoPerSecond <= 0) {
			// Progress is dropped whenever reloading stops, so a part-done reload is lost once
			// ammo is full or the rate is 0.
			reloadProgress = 0f;
			return;
		}
		// Progress counts whole reloads: 2 rounds per second over 0.5 s with reload size 4 adds
		// 0.25.
		reloadProgress += ammoPerSecond * amount / reloadSize;
		while (reloadProgress >= 1f && ammo < maxAmmo) {
			reloadProgress -= 1f;
			// A fractional reload size is cut to whole rounds, and ammo never goes above the max.
			ammo = Math.min(maxAmmo, ammo + (int) reloadSize);
		}
		if (ammo >= maxAmmo) reloadProgress = 0f;
	}

	public boolean usesAmmo() {
		return maxAmmo > 0;
	}

	public int getAmmo() {
		return ammo;
	}

	/**
	 * False when no round is left; always true when no ammo is used.
	 */
	public boolean deductOneAmmo() {
		if (!usesAmmo()) return true;
		if (ammo <= 0) return false;
		ammo--;
		return true;
	}

	public float getAmmoPerSecond() {
		return ammoPerSecond;
	}

	/**
	 * Progress toward the next reload, 0 to 1.
	 */
	public float getReloadProgress() {
		return reloadProgress;
	}
}
