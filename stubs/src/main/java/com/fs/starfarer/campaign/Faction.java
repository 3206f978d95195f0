/* Plain stand-in for the engine's faction: its id and spec, and its standing with the other
 * factions, read from the relation that the FactionManager keeps for each pair. */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.fleet.ShipFilter;
import com.fs.starfarer.api.fleet.ShipRolePick;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.loading.FleetVariantTable;
import com.fs.starfarer.api.campaign.PersonImportance;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.loading.FactionSpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Faction implements FactionAPI, DoNotObfuscate {

	private String id;

	public Faction(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public FactionSpec getSpec() {
		return SpecStore.getSpec(FactionSpec.class, id);
	}

	public Color getColor() {
		return getSpec().getColor();
	}

	public Color getBaseUIColor() {
		return getSpec().getBaseUIColor();
	}

	public Color getSecondaryUIColor() {
		return getSpec().getSecondaryUIColor();
	}

	public int getSecondarySegments() {
		return getSpec().getSecondarySegments();
	}

	public String getShipNamePrefix() {
		return getSpec().getShipNamePrefix();
	}

	public boolean isPlayerFaction() {
		return "player".equals(id);
	}

	private RepLevel getRelationshipLevel(String otherId) {
		float value = CampaignEngine.getInstance().getFactionManager().getRelation(id, otherId).getValue();
		return RepLevel.getLevelFor(value);
	}

	public boolean isHostileTo(FactionAPI other) {
		return isHostileToFast(other.getId());
	}

	public boolean isHostileToFast(String otherId) {
		return getRelationshipLevel(otherId) == RepLevel.HOSTILE;
	}

	public boolean isAtBest(FactionAPI other, RepLevel level) {
		return getRelationshipLevel(other.getId()).ordinal() <= level.ordinal();
	}

	public boolean isAtWorst(FactionAPI other, RepLevel level) {
		return getRelationshipLevel(other.getId()).ordinal() >= level.ordinal();
	}

	/** The faction's name for a rank, from its spec. */
	public String getRank(String rankId) {
		return getSpec().getRank(rankId);
	}

	public String getPost(String postId) {
		return getSpec().getPost(postId);
	}

	public String pickVoice(PersonImportance importance, Random random) {
		return getSpec().pickVoice(importance, random);
	}

	public Color getDarkUIColor() {
		return getSpec().getDarkUIColor();
	}

	public boolean isIllegal(String commodityId) {
		return getSpec().getIllegalCommodities().contains(commodityId);
	}

	/** One ship for the role, picked by the weights of the faction's variant table (none for an unknown role). */
	public List<ShipRolePick> pickShip(String roleId, ShipPickParams params, ShipFilter filter, Random random) {
		List<ShipRolePick> result = new ArrayList<ShipRolePick>();
		FleetVariantTable.VariantGroup group = getSpec().getVariantTable().getGroups().get(roleId);
		if (group == null) return result;
		WeightedRandomPicker<String> picker = new WeightedRandomPicker<String>(random);
		for (FleetVariantTable.RoleVariantEntry entry : group.getVariants()) {
			picker.add(entry.getVariantId(), entry.getWeight());
		}
		if (!picker.isEmpty()) result.add(new ShipRolePick(picker.pick()));
		return result;
	}

	/** Adds the ship picked for the role to the fleet; gives the fleet points added. */
	public float pickShipAndAddToFleet(String roleId, ShipPickParams params, CampaignFleetAPI targetFleet) {
		float fp = 0f;
		for (ShipRolePick pick : pickShip(roleId, params, null, new Random())) {
			FleetMemberAPI member = Global.getFactory().createFleetMember(FleetMemberType.SHIP, pick.variantId);
			targetFleet.getFleetData().addFleetMember(member);
			fp += member.getFleetPointCost();
		}
		return fp;
	}

	/** Nothing of this stand-in changes with time. */
	public void advance(float amount) {
	}
}
