package com.fs.starfarer.campaign.battle;

import com.fs.starfarer.api.campaign.BattleAutoresolverPlugin;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.campaign.fleet.Battle;
import com.fs.starfarer.campaign.fleet.FleetMember;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * One round of a battle fought without the combat screen. Each side deals a quarter of its
 * strength (give or take a quarter) as damage to ships of the other side picked at random; a ship
 * takes damage as a share of its own strength, and one whose hull runs out is lost from its fleet.
 * The side with more strength left wins the round.
 */
public class Autoresolver implements BattleAutoresolverPlugin {

	public static final float DAMAGE_PER_STRENGTH = 0.25f;

	private Battle battle;
	private AutoresolveContext context = new AutoresolveContext();
	private Random random;

	public Autoresolver(Battle battle) {
		this.battle = battle;
		// Mixing in the clock makes the same battle roll differently each time.
		random = new Random(battle.getSeed() ^ System.nanoTime());
	}

	public AutoresolveContext getContext() {
		return context;
	}

	public void resolve() {
		CampaignFleetAPI one = battle.getCombinedOne();
		CampaignFleetAPI two = battle.getCombinedTwo();
		// Nothing is fought unless both sides exist.
		if (one == null || two == null) return;

		// Both strengths are taken before any damage, so neither side's losses reduce its own hit
		// this round.
		float strengthOne = getStrength(one);
		float strengthTwo = getStrength(two);

		// Strength 200 deals 50 base damage, scaled by 0.75 to 1.25, so 37.5 to 62.5.
		dealDamage(two, strengthOne * DAMAGE_PER_STRENGTH * (0.75f + random.nextFloat() * 0.5f));
		dealDamage(one, strengthTwo * DAMAGE_PER_STRENGTH * (0.75f + random.nextFloat() * 0.5f));

		context.setEngagedInHostilities(true);
		// Compared after damage, and a tie goes to side one.
		context.setWinner(getStrength(one) >= getStrength(two) ? one : two);
	}

	public static float getStrength(CampaignFleetAPI fleet) {
		float total = 0f;
		for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
			if (!((FleetMember) member).canBeDeployedForCombat()) continue;
			// Strength is scaled by remaining hull, e.g. 100 at 0.6 hull counts 60.
			total += ((FleetMember) member).getMemberStrength() * ((FleetMember) member).getStatus().getHullFraction();
		}
		return total;
	}

	private void dealDamage(CampaignFleetAPI fleet, float damage) {
		Set<FleetMember> lost = new HashSet<FleetMember>();
		// Runs until the damage is spent or no eligible ship remains.
		while (damage > 0) {
			WeightedRandomPicker<FleetMember> picker = new WeightedRandomPicker<FleetMember>(random);
			List<FleetMemberAPI> members = fleet.getFleetData().getMembersListCopy();
			for (FleetMemberAPI m : members) {
				FleetMember member = (FleetMember) m;
				// Ships lost this round are skipped even if the list still has them.
				if (lost.contains(member)) continue;
				// Every eligible ship is equally likely to be picked, whatever its size.
				if (member.canBeDeployedForCombat() && member.getMemberStrength() > 0) picker.add(member, 1f);
			}
			FleetMember target = picker.pick();
			if (target == null) return;

			float strength = target.getMemberStrength();
			float hull = target.getStatus().getHullFraction();
			// A ship absorbs at most its remaining strength, and the rest carries over. Strength
			// 40 at hull 0.5 absorbs 20 of 30, leaving 10.
			float taken = Math.min(damage, strength * hull);
			damage -= taken;

			AutoresolveData data = new AutoresolveData();
			data.setMember(target);
			data.setStrength(strength);
			// For strength 40, hull 0.5 and 10 taken, the damage is 1 - (0.5 - 0.25) = 0.75.
			data.getDamage().set(1f - (hull - taken / strength));
			target.getStatus().updateFromAutoresolveData(data);

			if (target.getStatus().getHullFraction() <= 0) {
				lost.add(target);
				// A lost ship is removed from the combined fleet and also from the fleet it came
				// from.
				CampaignFleetAPI source = battle.getSourceFleet(target);
				fleet.getFleetData().removeFleetMember(target);
				if (source != null && source != fleet) source.getFleetData().removeFleetMember(target);
			}
		}
	}
}
