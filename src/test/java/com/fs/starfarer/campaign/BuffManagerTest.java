/*
 * Tests BuffManager on a single fleet member. Adding or removing a buff marks the member for a
 * stat update. Replacing a buff by id through addBuffOnlyUpdateStat applies the new buff directly
 * and leaves the flag unset. Buffs drop out once advance makes them expire, whether the manager is
 * advanced directly or the member's fleet passes a day.
 */
package com.fs.starfarer.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BuffManagerAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.FleetMember;

import org.junit.After;
import org.junit.Test;

public class BuffManagerTest {

	/**
	 * Counts down the days it has left and counts how often apply is called. It reports expired at
	 * zero or below, so a 1-day buff expires after advance(1f).
	 */
	private static class TimedBuff implements BuffManagerAPI.Buff {
		final String id;
		float left;
		int applied = 0;
		TimedBuff(String id, float days) {
			this.id = id;
			this.left = days;
		}
		public String getId() {
			return id;
		}
		public void apply(FleetMemberAPI member) {
			applied++;
		}
		public void advance(float days) {
			left -= days;
		}
		public boolean isExpired() {
			return left <= 0;
		}
	}

	@After
	public void tearDown() {
		CampaignEngine.resetInstance();
	}

	@Test
	public void buffsAreAddedReplacedAndExpireFlaggingTheMembersStats() throws Exception {
		LocationTestSupport.newCampaign();
		FleetMember member = (FleetMember) Global.getFactory().createFleetMember(FleetMemberType.SHIP, "wolf_Strike");
		BuffManager buffs = member.getBuffManager();
		TimedBuff shortOne = new TimedBuff("drill", 1f);
		TimedBuff longOne = new TimedBuff("repair", 5f);
		// The flag is cleared first so that the next assertion shows the adds themselves set it.
		member.setStatUpdateNeeded(false);
		buffs.addBuff(shortOne);
		buffs.addBuff(longOne);
		assertTrue(member.isStatUpdateNeeded());

		// replacing by id applies the new buff at once, without a full stat update
		member.setStatUpdateNeeded(false);
		TimedBuff newer = new TimedBuff("repair", 3f);
		buffs.addBuffOnlyUpdateStat(newer);
		assertFalse(member.isStatUpdateNeeded());
		assertEquals(1, newer.applied);
		assertSame(newer, buffs.getBuff("repair"));
		assertEquals(2, buffs.getBuffs().size());

		// One day takes "drill" from 1 to 0, so it expires. "repair" goes from 3 to 2 and stays.
		// The removal flags a stat update.
		buffs.advance(1f);
		assertNull(buffs.getBuff("drill"));
		assertTrue(member.isStatUpdateNeeded());
		// applyBuffs calls apply on each remaining buff, so newer's count goes from 1 to 2.
		buffs.applyBuffs(member);
		assertEquals(2, newer.applied);

		member.setStatUpdateNeeded(false);
		buffs.removeBuff("repair");
		assertTrue(buffs.getBuffs().isEmpty());
		assertTrue(member.isStatUpdateNeeded());

		// in a fleet, buffs run out as the fleet's days pass
		CampaignFleet fleet = (CampaignFleet) CampaignEngine.getInstance().createEmptyFleet("player", "Fleet", false);
		fleet.getFleetData().addFleetMember(member);
		buffs.addBuff(new TimedBuff("drill", 1f));
		// One game day's worth of seconds lets the fleet advance its members' buffs by one day,
		// which expires the new 1-day "drill".
		fleet.advance(CampaignClock.SECONDS_PER_GAME_DAY);
		assertTrue(buffs.getBuffs().isEmpty());
	}
}
