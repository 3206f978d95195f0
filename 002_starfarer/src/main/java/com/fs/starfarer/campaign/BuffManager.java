/*
 * Holds a fleet member's buffs in order. It advances them each frame, drops expired ones, and
 * flags the member for a stat update when the set changes. applyBuffs applies every buff to a
 * given member.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.BuffManagerAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BuffManager implements DoNotObfuscate, BuffManagerAPI {

	private List<Buff> buffs = new LinkedList<Buff>();
	
	private FleetMember member;
	public BuffManager(FleetMember member) {
		this.member = member;
	}
	
	protected Object readResolve() {
		// Saved data may load the list as an ArrayList, so it is converted back to keep iterator
		// removal cheap.
		if (buffs instanceof ArrayList) {
			buffs = new LinkedList<Buff>(buffs);
		}
		return this;
	}
	
	public void addBuff(Buff buff) {
		buffs.add(buff);
		member.setStatUpdateNeeded(true);
	}
	
	/**
	 * Replaces the first buff with the same non-null id, then applies the new buff at once instead
	 * of flagging a full stat update. A null id never matches, so such a buff is only added.
	 */
	public void addBuffOnlyUpdateStat(Buff buff) {
		for (Iterator<Buff> iter = buffs.iterator(); iter.hasNext();) {
			Buff existing = iter.next();
			if (existing.getId() != null && existing.getId().equals(buff.getId())) {
				iter.remove();
				break;
			}
		}
		buffs.add(buff);
		buff.apply(member);
	}
	
	public void applyBuffs(FleetMemberAPI fleetMember) {
		for (Buff buff : buffs) {
			buff.apply(fleetMember);
		}
	}
	
	/**
	 * Removes every buff with this id, not only the first one.
	 */
	public void removeBuff(String id) {
		for (Iterator<Buff> iter = buffs.iterator(); iter.hasNext();) {
			Buff buff = iter.next();
			if (buff.getId() != null && buff.getId().equals(id)) {
				member.setStatUpdateNeeded(true);
				iter.remove();
			}
		}
	}

	public void advance(float amount) {
		for (Iterator<Buff> iter = buffs.iterator(); iter.hasNext();) {
			Buff buff = iter.next();
			buff.advance(amount);
			if (buff.isExpired()) {
				member.setStatUpdateNeeded(true);
				iter.remove();
			}
		}
	}

	public List<BuffManagerAPI.Buff> getBuffs() {
		// Returns the live list, so callers' changes affect this manager directly.
		return buffs;
	}

	public BuffManagerAPI.Buff getBuff(String id) {
		for (Iterator<Buff> iter = buffs.iterator(); iter.hasNext();) {
			Buff buff = iter.next();
			if (buff.getId() != null && buff.getId().equals(id)) {
				return buff;
			}
		}
		return null;
	}
	
}
