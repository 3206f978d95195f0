/*
 * Tracks crew and marine counts as floats, clamped at zero when changed through the add methods,
 * and converts them to whole numbers for cargo transfers. addAll and removeAll apply another
 * composition's counts through those same clamping adders.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.fleet.CrewCompositionAPI;
import com.fs.util.DoNotObfuscate;

public class CrewComposition implements DoNotObfuscate, CrewCompositionAPI {
	
	private float crew;
	private float marines;
	
	public int getCrewInt() {
		return (int) crew;
	}
	
	public void removeAllCrew() {
		crew = 0;
		marines = 0;
	}
	
	public void addCrew(float num) {
		this.crew += num;
		if (crew < 0) crew = 0;
	}
	
	public float getCrew() {
		return crew;
	}

	public void setCrew(float crew) {
		// Unlike addCrew, this does not clamp, so negative values are stored as given.
		this.crew = crew;
	}
	
	public void transfer(float num, CrewCompositionAPI cargo) {
		// num is rounded first and capped at the crew held: with num 2.6 and 2 crew, min(3, 2)
		// moves 2. A null target simply discards the removed crew.
		float total = Math.min(Math.round(num), this.crew);
		
		this.crew -= total;
		if (cargo != null) cargo.addCrew(total);
	}
	
	public void addMarines(float num) {
		this.marines += num;
		if (marines < 0) marines = 0;
	}
	
	public float getMarines() {
		return marines;
	}

	public void setMarines(float marines) {
		this.marines = marines;
	}
	
	public void addAll(CrewCompositionAPI other) {
		addCrew(other.getCrew());
		addMarines(other.getMarines());
	}
	
	public void removeAll(CrewCompositionAPI other) {
		addCrew(-other.getCrew());
		addMarines(-other.getMarines());
	}
	
	public void multiplyBy(float mult) {
		// Rounds up: 10 crew times 0.25 is 2.5, which becomes 3.
		setCrew((int) Math.ceil(getCrew() * mult));
		setMarines((int) Math.ceil(getMarines() * mult));
	}
	
	public void addToCargo(CargoAPI cargo) {
		// The casts truncate, so fractional crew or marines are not passed to the cargo.
		cargo.addCrew((int) getCrew());
		cargo.addMarines((int) getMarines());
	}
	
	public void removeFromCargo(CargoAPI cargo) {
		cargo.removeCrew((int) getCrew());
		cargo.removeMarines((int) getMarines());
	}
	
	public void clear() {
		crew = 0;
		marines = 0;
	}
}
