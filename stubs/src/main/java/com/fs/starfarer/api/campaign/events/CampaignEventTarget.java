/* Stand-in for the maker's modding API: what an event is about - an entity (and its location
 * and market), a location, or any other object. Two targets are equal when they name the same
 * things. */
package com.fs.starfarer.api.campaign.events;

import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import java.util.Objects;

public class CampaignEventTarget {
	private SectorEntityToken entity;
	private LocationAPI location;
	private Object custom;

	public CampaignEventTarget(LocationAPI location) {
		this.location = location;
	}

	public CampaignEventTarget(SectorEntityToken entity) {
		this.entity = entity;
		if (entity != null) location = entity.getContainingLocation();
	}

	public CampaignEventTarget(Object custom) {
		this.custom = custom;
	}

	public SectorEntityToken getEntity() {
		return entity;
	}

	public LocationAPI getLocation() {
		return location;
	}

	public void setLocation(LocationAPI location) {
		this.location = location;
	}

	/** The market of the target entity; null without an entity. */
	public MarketAPI getMarket() {
		if (entity == null) return null;
		return entity.getMarket();
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CampaignEventTarget)) return false;
		CampaignEventTarget other = (CampaignEventTarget) o;
		return entity == other.entity && location == other.location && Objects.equals(custom, other.custom);
	}

	public int hashCode() {
		return Objects.hash(System.identityHashCode(entity), System.identityHashCode(location), custom);
	}
}
