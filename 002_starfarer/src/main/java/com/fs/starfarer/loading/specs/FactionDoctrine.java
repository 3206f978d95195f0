/*
 * Holds a faction's fleet-building doctrine: integer weights for ship types, quality, size,
 * aggression and fleet count, a few probabilities, and two skill lists, built either from field
 * defaults or from a JSON object. Copies are made with clone or copyTo, and both give the copy its
 * own skill lists, so editing one doctrine's lists leaves the other unchanged. readResolve puts
 * empty lists back when deserialization leaves them null. equals and hashCode both cover all
 * eighteen fields, so two doctrines are equal only when every weight, probability, flag and skill
 * list matches.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.campaign.FactionDoctrineAPI;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactionDoctrine implements FactionDoctrineAPI, DoNotObfuscate, Cloneable {

	/**
	 * These defaults are what the no-argument constructor leaves. The JSON constructor always
	 * overwrites the first six and falls back to its own defaults for the rest, which match these
	 * except autofitRandomizeProbability: 0.25 there, 0 here.
	 */
	private int warships = 4;
	private int carriers = 2;
	private int phaseShips = 1;
	private int officerQuality = 2;
	private int shipQuality = 3;
	private int numShips = 2;
	private int shipSize = 3;
	private int aggression = 3;
	private int fleets = 3;
	private float autofitRandomizeProbability = 0f;
	private float combatFreighterProbability = 0f;
	private float combatFreighterCombatUseFraction = 0f;
	private float combatFreighterCombatUseFractionWhenPriority = 0f;
	private float commanderSkillsShuffleProbability = 0f;
	private boolean strictComposition = false;
	/**
	 * Each instance owns its skill lists: clone and copyTo build new lists, and the JSON
	 * constructor clears and then refills them.
	 */
	private List<String> commanderSkills = new ArrayList<String>();
	private float officerSkillsShuffleProbability = 0f;
	private List<String> officerSkills = new ArrayList<String>();

	@Override
	public FactionDoctrine clone() {
		try {
			// Object.clone copies every field shallowly, so the copy would share both lists with
			// this doctrine until they are replaced on the next two lines.
			FactionDoctrine doctrine = (FactionDoctrine) super.clone();
			doctrine.commanderSkills = new ArrayList<String>(commanderSkills);
			doctrine.officerSkills = new ArrayList<String>(officerSkills);
			return doctrine;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	
	/**
	 * Overwrites every field of the target, so afterwards the target equals this doctrine while
	 * staying a separate object. Its skill lists are replaced with fresh copies rather than
	 * refilled, so any list a caller got earlier from the target's getters no longer belongs to
	 * the target.
	 */
	public void copyTo(FactionDoctrine doctrine) {
		doctrine.warships = warships;;
		doctrine.carriers = carriers;
		doctrine.phaseShips = phaseShips;
		doctrine.officerQuality = officerQuality;
		doctrine.numShips = numShips;
		doctrine.shipSize = shipSize;
		doctrine.shipQuality = shipQuality;
		doctrine.aggression = aggression;
		doctrine.fleets = fleets;
		doctrine.strictComposition = strictComposition;
		doctrine.autofitRandomizeProbability = autofitRandomizeProbability;
		doctrine.combatFreighterProbability = combatFreighterProbability;
		doctrine.combatFreighterCombatUseFraction = combatFreighterCombatUseFraction;
		doctrine.combatFreighterCombatUseFractionWhenPriority = combatFreighterCombatUseFractionWhenPriority;
		doctrine.commanderSkillsShuffleProbability = commanderSkillsShuffleProbability;
		doctrine.officerSkillsShuffleProbability = officerSkillsShuffleProbability;
		
		doctrine.commanderSkills = new ArrayList<String>(commanderSkills);
		doctrine.officerSkills = new ArrayList<String>(officerSkills);
	}
	
	
	public FactionDoctrine() {
	}
	
	/**
	 * Throws JSONException when warships, carriers, phaseShips, officerQuality, shipQuality or
	 * numShips is missing, because those keys are read with getInt. Every later key is optional.
	 */
	public FactionDoctrine(JSONObject json) throws JSONException {
		warships = json.getInt("warships");
		carriers = json.getInt("carriers");
		phaseShips = json.getInt("phaseShips");
		officerQuality = json.getInt("officerQuality");
		shipQuality = json.getInt("shipQuality");
		numShips = json.getInt("numShips");
		shipSize = json.optInt("shipSize", 3);
		aggression = json.optInt("aggression", 3);
		fleets = json.optInt("fleets", 3);
		strictComposition = json.optBoolean("strictComposition", false);
		autofitRandomizeProbability = (float) json.optDouble("autofitRandomizeProbability", 0.25);
		combatFreighterProbability = (float) json.optDouble("combatFreighterProbability", 0);
		commanderSkillsShuffleProbability = (float) json.optDouble("commanderSkillsShuffleProbability", 0);
		combatFreighterCombatUseFraction = (float) json.optDouble("combatFreighterCombatUseFraction", 0);
		combatFreighterCombatUseFractionWhenPriority = (float) json.optDouble("combatFreighterCombatUseFractionWhenPriority", 0);
		// An absent key keeps the empty list from the field initializer. A present array replaces
		// the list's contents entirely, so an empty array gives an empty list.
		if (json.has("commanderSkills")) {
			JSONArray skillArr = json.getJSONArray("commanderSkills");
			commanderSkills.clear();
			for (int i = 0; i < skillArr.length(); i++) {
				String skill = skillArr.getString(i);
				commanderSkills.add(skill);
			}
		}
		officerSkillsShuffleProbability = (float) json.optDouble("officerSkillsShuffleProbability", 0);
		if (json.has("officerSkills")) {
			JSONArray skillArr = json.getJSONArray("officerSkills");
			officerSkills.clear();
			for (int i = 0; i < skillArr.length(); i++) {
				String skill = skillArr.getString(i);
				officerSkills.add(skill);
			}
		}
	}
	
	protected Object readResolve() { // deserialization skips field initializers, so restore the lists
		if (commanderSkills == null) {
			commanderSkills = new ArrayList<String>();
		}
		if (officerSkills == null) {
			officerSkills = new ArrayList<String>();
		}
		
		// Returning this keeps the deserialized object itself, now with non-null lists, as the
		// result.
		return this;
	}
	
	
	/**
	 * Sums only numShips, officerQuality and shipQuality, leaving out the ship-type weights and
	 * all other fields. With the field defaults this gives 2 + 2 + 3 = 7.
	 */
	public int getTotalStrengthPoints() {
		return numShips + officerQuality + shipQuality;
	}
	
	public int getWarships() {
		return warships;
	}
	public void setWarships(int warships) {
		this.warships = warships;
	}
	public int getCarriers() {
		return carriers;
	}
	public void setCarriers(int carriers) {
		this.carriers = carriers;
	}
	public int getPhaseShips() {
		return phaseShips;
	}
	public void setPhaseShips(int phaseShips) {
		this.phaseShips = phaseShips;
	}
	public int getOfficerQuality() {
		return officerQuality;
	}
	public void setOfficerQuality(int officerQuality) {
		this.officerQuality = officerQuality;
	}
	public int getShipQuality() {
		return shipQuality;
	}
	
	/**
	 * A quality of 1 contributes nothing, and each point above it adds the
	 * doctrineFleetQualityPerPoint setting. For example, shipQuality 3 with a per-point value of
	 * 0.1 gives (3 - 1) * 0.1 = 0.2. A quality below 1 gives a negative contribution.
	 */
	public float getShipQualityContribution() {
		return (shipQuality - 1f) * StarfarerSettings.getFloat("doctrineFleetQualityPerPoint");
	}
	
	public void setShipQuality(int shipQuality) {
		this.shipQuality = shipQuality;
	}
	public int getNumShips() {
		return numShips;
	}
	public void setNumShips(int numShips) {
		this.numShips = numShips;
	}
	
	public int getShipSize() {
		return shipSize;
	}
	public void setShipSize(int shipSize) {
		this.shipSize = shipSize;
	}
	
	
	public int getAggression() {
		return aggression;
	}
	public void setAggression(int aggression) {
		this.aggression = aggression;
	}
	
	public int getFleets() {
		return fleets;
	}
	public void setFleets(int fleets) {
		this.fleets = fleets;
	}
	
	public float getCombatFreighterProbability() {
		return combatFreighterProbability;
	}
	
	public void setCombatFreighterProbability(float combatFreighterProbability) {
		this.combatFreighterProbability = combatFreighterProbability;
	}
	
	public float getCommanderSkillsShuffleProbability() {
		return commanderSkillsShuffleProbability;
	}
	public void setCommanderSkillsShuffleProbability(float commanderSkillsShuffleProbability) {
		this.commanderSkillsShuffleProbability = commanderSkillsShuffleProbability;
	}
	/**
	 * Returns the live list, so a caller's changes alter this doctrine and with it the results of
	 * equals and hashCode.
	 */
	public List<String> getCommanderSkills() {
		return commanderSkills;
	}
	public float getCombatFreighterCombatUseFraction() {
		return combatFreighterCombatUseFraction;
	}


	public float getOfficerSkillsShuffleProbability() {
		return officerSkillsShuffleProbability;
	}


	/**
	 * Returns the live list, with the same effect on equals and hashCode as getCommanderSkills.
	 */
	public List<String> getOfficerSkills() {
		return officerSkills;
	}


	public void setCombatFreighterCombatUseFraction(float combatFreighterCombatUseFraction) {
		this.combatFreighterCombatUseFraction = combatFreighterCombatUseFraction;
	}


	public float getCombatFreighterCombatUseFractionWhenPriority() {
		return combatFreighterCombatUseFractionWhenPriority;
	}


	public void setCombatFreighterCombatUseFractionWhenPriority(float combatFreighterCombatUseFractionWhenPriority) {
		this.combatFreighterCombatUseFractionWhenPriority = combatFreighterCombatUseFractionWhenPriority;
	}


	public float getAutofitRandomizeProbability() {
		return autofitRandomizeProbability;
	}


	public void setAutofitRandomizeProbability(float autofitRandomizeProbability) {
		this.autofitRandomizeProbability = autofitRandomizeProbability;
	}


	public boolean isStrictComposition() {
		return strictComposition;
	}


	public void setStrictComposition(boolean strictComposition) {
		this.strictComposition = strictComposition;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + aggression;
		// Floats enter through floatToIntBits so that the hash agrees with equals, which compares
		// the same bit patterns.
		result = prime * result + Float.floatToIntBits(autofitRandomizeProbability);
		result = prime * result + carriers;
		result = prime * result + Float.floatToIntBits(combatFreighterCombatUseFraction);
		result = prime * result + Float.floatToIntBits(combatFreighterCombatUseFractionWhenPriority);
		result = prime * result + Float.floatToIntBits(combatFreighterProbability);
		// The null guard matters only before readResolve has run; otherwise the lists are never
		// null.
		result = prime * result + ((commanderSkills == null) ? 0 : commanderSkills.hashCode());
		result = prime * result + Float.floatToIntBits(commanderSkillsShuffleProbability);
		result = prime * result + ((officerSkills == null) ? 0 : officerSkills.hashCode());
		result = prime * result + Float.floatToIntBits(officerSkillsShuffleProbability);
		result = prime * result + fleets;
		result = prime * result + numShips;
		result = prime * result + officerQuality;
		result = prime * result + phaseShips;
		result = prime * result + shipQuality;
		result = prime * result + shipSize;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (strictComposition ? 1231 : 1237);
		result = prime * result + warships;
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals a plain
		// FactionDoctrine, even when every field is the same.
		if (getClass() != obj.getClass())
			return false;
		FactionDoctrine other = (FactionDoctrine) obj;
		if (aggression != other.aggression)
			return false;
		// Comparing bit patterns treats NaN as equal to NaN and 0.0 as different from -0.0, which
		// is the opposite of == in both cases.
		if (Float.floatToIntBits(autofitRandomizeProbability) != Float.floatToIntBits(other.autofitRandomizeProbability))
			return false;
		if (carriers != other.carriers)
			return false;
		if (Float.floatToIntBits(combatFreighterCombatUseFraction) != Float
				.floatToIntBits(other.combatFreighterCombatUseFraction))
			return false;
		if (Float.floatToIntBits(combatFreighterCombatUseFractionWhenPriority) != Float
				.floatToIntBits(other.combatFreighterCombatUseFractionWhenPriority))
			return false;
		if (Float.floatToIntBits(combatFreighterProbability) != Float.floatToIntBits(other.combatFreighterProbability))
			return false;
		// Lists compare element by element in order, so the same skills listed in a different
		// order make two doctrines unequal.
		if (commanderSkills == null) {
			if (other.commanderSkills != null)
				return false;
		} else if (!commanderSkills.equals(other.commanderSkills))
			return false;
		if (Float.floatToIntBits(commanderSkillsShuffleProbability) != Float
				.floatToIntBits(other.commanderSkillsShuffleProbability))
			return false;
		if (officerSkills == null) {
			if (other.officerSkills != null)
				return false;
		} else if (!officerSkills.equals(other.officerSkills))
			return false;
		if (Float.floatToIntBits(officerSkillsShuffleProbability) != Float
				.floatToIntBits(other.officerSkillsShuffleProbability))
			return false;
		if (fleets != other.fleets)
			return false;
		if (numShips != other.numShips)
			return false;
		if (officerQuality != other.officerQuality)
			return false;
		if (phaseShips != other.phaseShips)
			return false;
		if (shipQuality != other.shipQuality)
			return false;
		if (shipSize != other.shipSize)
			return false;
		if (strictComposition != other.strictComposition)
			return false;
		if (warships != other.warships)
			return false;
		return true;
	}
	
	
}
