/* Plain stand-in for the engine's campaign fleet: an entity that holds its members, cargo, AI,
 * abilities and battle, and each frame runs its logistics and moves toward its move destination at
 * its travel speed. */
package com.fs.starfarer.campaign.fleet;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.campaign.BaseCampaignEntity;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.Faction;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.rpg.Person;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

public class CampaignFleet extends BaseCampaignEntity implements CampaignFleetAPI {

	private FleetData fleetData;
	private MutableFleetStats stats = new MutableFleetStats();
	private transient LogisticsModule logistics;
	private CampaignFleetAIAPI ai;
	private boolean aiMode = false;
	private boolean stationMode = false;
	private BattleAPI battle;
	private MemoryAPI sharedMemory;
	private Map<String, AbilityPlugin> abilities = new LinkedHashMap<String, AbilityPlugin>();
	private transient FleetAbilityRenderer abilityRenderer;
	private transient CampaignFleetView fleetView;

	private Vector2f moveDestination;
	private Vector2f moveDestinationOverride;
	private float desiredFacing;
	private SectorEntityToken interactionTarget;

	// days left during which the fleet can't be engaged; the pulse shows it
	private float noEngaging = 0f;
	private Fader noCombatPulse = new Fader(0f, 0.5f, 0.5f, true, true);

	private boolean inJumpTransition = false;
	private boolean inJumpTransitionWarpOutStage = false;
	private JumpPointAPI.JumpDestination jumpDestination;

	private boolean reportedSpawned = false;
	private boolean despawning = false;
	private boolean hidden = false;
	private float radius = 20f;
	// with the speed bonus; refreshed each frame
	private float travelSpeed = -1f;
	private List<FleetEventListener> eventListeners = new ArrayList<FleetEventListener>();

	public CampaignFleet(Faction faction) {
		super(null);
		setFaction(faction);
		fleetData = new FleetData(null, faction == null ? null : faction.getId());
		fleetData.setFleet(this);
		setSensorProfile(100f);
		abilities.put(EmergencyBurnAbility.ID, new EmergencyBurnAbility(this));
	}

	public FleetData getFleetData() {
		return fleetData;
	}

	public CargoData getCargo() {
		return fleetData.getCargo();
	}

	public List<FleetMember> getMembers() {
		return fleetData.getMembers();
	}

	public List<FleetMemberAPI> getMembersListCopy() {
		return fleetData.getMembersListCopy();
	}

	public void removeFleetMember(FleetMemberAPI member) {
		fleetData.removeFleetMember(member);
	}

	public FleetMember getFlagship() {
		for (FleetMember member : fleetData.getMembers()) {
			if (member.isFlagship()) return member;
		}
		return null;
	}

	public int getFleetPoints() {
		return (int) fleetData.getFleetPointsUsed();
	}

	public boolean isEmpty() {
		return fleetData.getNumMembers() <= 0;
	}

	/** Alive while in a location and not despawned. */
	public boolean isAlive() {
		return !despawning && getContainingLocation() != null;
	}

	public MutableFleetStats getStats() {
		return stats;
	}

	public LogisticsModule getLogistics() {
		if (logistics == null) logistics = new LogisticsModule(this);
		return logistics;
	}

	public float getTravelSpeed() {
		if (travelSpeed < 0) updateSpeedBonus();
		return travelSpeed;
	}

	/** The fleet's travel speed with its movement speed bonuses. */
	public void updateSpeedBonus() {
		travelSpeed = stats.getMovementSpeedMod().computeEffective(fleetData.getTravelSpeed());
	}

	/** The ships' upkeep, a month's supplies spread over its days. */
	public float getTotalSupplyCostPerDay() {
		float total = 0f;
		for (FleetMember member : getMembers()) {
			total += member.getStats().getSuppliesPerMonth().getModifiedValue() / 30f;
		}
		return total;
	}

	public CampaignFleetAIAPI getAI() {
		return ai;
	}

	public void setAI(CampaignFleetAIAPI ai) {
		this.ai = ai;
	}

	public boolean isAIMode() {
		return aiMode;
	}

	public void setAIMode(boolean aiMode) {
		this.aiMode = aiMode;
		fleetData.setSyncNeeded();
	}

	public void setAIModeNoSync(boolean aiMode) {
		this.aiMode = aiMode;
	}

	public boolean isStationMode() {
		return stationMode;
	}

	public BattleAPI getBattle() {
		return battle;
	}

	public void setBattle(BattleAPI battle) {
		this.battle = battle;
	}

	public void setNoEngaging(float days) {
		noEngaging = days;
	}

	public boolean canBeEngaged() {
		return noEngaging <= 0 && !inJumpTransition && isAlive();
	}

	public Fader getNoCombatPulse() {
		return noCombatPulse;
	}

	public boolean isPlayerFleet() {
		return this == CampaignEngine.getInstance().getPlayerFleet();
	}

	/** The player is known to everyone while its transponder is on. */
	public boolean knowsWhoPlayerIs() {
		CampaignFleet player = CampaignEngine.getInstance().getPlayerFleet();
		return player != null && player.isTransponderOn();
	}

	/** The fleet AI decides where there is one; otherwise the factions do. */
	public boolean isHostileTo(SectorEntityToken other) {
		if (other instanceof CampaignFleetAPI) {
			CampaignFleetAPI fleet = (CampaignFleetAPI) other;
			if (ai != null) return ai.isHostileTo(fleet);
			if (fleet.getAI() != null) return fleet.getAI().isHostileTo(this);
		}
		return getFaction().isHostileTo(other.getFaction());
	}

	public boolean isFriendlyTo(SectorEntityToken other) {
		return getFaction() == other.getFaction() || getFaction().isAtWorst(other.getFaction(), RepLevel.COOPERATIVE);
	}

	public String getNameWithFaction() {
		return getName() + " (" + getFaction().getId() + ")";
	}

	public PersonAPI getCommander() {
		return fleetData.getCommander();
	}

	public void setCommander(PersonAPI commander) {
		fleetData.setCommander((Person) commander);
	}

	/** The commander's stats; null while the fleet has no commander. */
	public MutableCharacterStatsAPI getCommanderStats() {
		Person commander = fleetData.getCommander();
		return commander == null ? null : commander.getStats();
	}

	/** A set memory is shared, e.g. a battle's combined fleet uses its primary fleet's memory. */
	public void setMemory(MemoryAPI memory) {
		sharedMemory = memory;
	}

	public MemoryAPI getMemoryWithoutUpdate() {
		if (sharedMemory != null) return sharedMemory;
		return super.getMemoryWithoutUpdate();
	}

	public List<FleetEventListener> getEventListeners() {
		return eventListeners;
	}

	/** Its sensor profile with the fleet's profile and detected range bonuses (e.g. from a battle). */
	public float getMaxSensorRangeToDetect(SectorEntityToken other) {
		return stats.getDetectedRangeMod().computeEffective(stats.getSensorProfileMod().computeEffective(getSensorProfile()));
	}

	public Map<String, AbilityPlugin> getAbilities() {
		return abilities;
	}

	public AbilityPlugin getAbility(String id) {
		return abilities.get(id);
	}

	public FleetAbilityRenderer getAbilityRenderer() {
		if (abilityRenderer == null) abilityRenderer = new FleetAbilityRenderer(this);
		return abilityRenderer;
	}

	public CampaignFleetView getFleetView() {
		if (fleetView == null) {
			fleetView = new CampaignFleetView(this);
			fleetView.updateViews();
		}
		return fleetView;
	}

	/** Called by the fleet data after a sync: the fleet keeps a flagship, and the member views follow the members. */
	public void updateCounts() {
		fleetData.ensureHasFlagship();
		getFleetView().updateViews();
	}

	/** Called by the fleet data after a sync: the fleet grows with its ships. */
	public void updateFleetSizeCount() {
		radius = 15f + 5f * (float) Math.sqrt(fleetData.getNumMembers());
	}

	public float getRadius() {
		return radius;
	}

	public float getSelectionSize() {
		return radius + 10f;
	}

	public void setVelocity(float x, float y) {
		getVelocity().set(x, y);
	}

	public void setMoveDestination(float x, float y) {
		if (moveDestination == null) moveDestination = new Vector2f();
		moveDestination.set(x, y);
	}

	/** Wins over the move destination for this frame. */
	public void setMoveDestinationOverride(float x, float y) {
		if (moveDestinationOverride == null) moveDestinationOverride = new Vector2f();
		moveDestinationOverride.set(x, y);
	}

	public float getDesiredFacing() {
		return desiredFacing;
	}

	public void setDesiredFacing(float desiredFacing) {
		this.desiredFacing = desiredFacing;
	}

	public SectorEntityToken getInteractionTarget() {
		return interactionTarget;
	}

	public void setInteractionTarget(SectorEntityToken target) {
		interactionTarget = target;
	}

	public boolean isInHyperspaceTransition() {
		return inJumpTransition;
	}

	public void setInJumpTransition(boolean inJumpTransition) {
		this.inJumpTransition = inJumpTransition;
	}

	public void setInJumpTransitionWarpOutStage(boolean warpOutStage) {
		this.inJumpTransitionWarpOutStage = warpOutStage;
	}

	public void setJumpDestination(JumpPointAPI.JumpDestination jumpDestination) {
		this.jumpDestination = jumpDestination;
	}

	public boolean isReportedSpawned() {
		return reportedSpawned;
	}

	public void setReportedSpawned(boolean reportedSpawned) {
		this.reportedSpawned = reportedSpawned;
	}

	public boolean isDespawning() {
		return despawning;
	}

	/** Leaves its location for good. */
	public void despawn(CampaignEventListener.FleetDespawnReason reason, Object param) {
		if (despawning) return;
		despawning = true;
		if (getContainingLocation() != null) getContainingLocation().removeEntity(this);
		CampaignEngine.getInstance().reportFleetDespawned(this, reason, param);
	}

	public boolean isStar() {
		return false;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void advance(float amount) {
		super.advance(amount);
		float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
		stats.advance(days);
		// the members' buffs run out in days
		for (FleetMember member : getMembers()) member.getBuffManager().advance(days);
		getLogistics().advance(amount);
		if (noEngaging > 0) noEngaging -= days;
		if (noEngaging > 0) {
			noCombatPulse.fadeIn();
		} else {
			noCombatPulse.fadeOut();
		}
		noCombatPulse.advance(amount);
		updateSpeedBonus();

		for (AbilityPlugin ability : abilities.values()) {
			ability.advance(amount);
		}
		// a fleet in battle is steered by the battle
		if (ai != null && battle == null) ai.advance(amount);
		move(amount);

		getAbilityRenderer().updateLayers();
		getFleetView().advance(amount);
	}

	/**
	 * Sets the velocity that takes the fleet toward its destination at its travel speed, without
	 * passing it; the location moves its entities by their velocity.
	 */
	private void move(float amount) {
		Vector2f dest = moveDestinationOverride != null ? moveDestinationOverride : moveDestination;
		moveDestinationOverride = null;
		if (dest == null || amount <= 0) {
			setVelocity(0, 0);
			return;
		}
		Vector2f toDest = Vector2f.sub(dest, getLocation(), new Vector2f());
		float dist = toDest.length();
		float speed = getTravelSpeed();
		if (dist <= speed * amount) {
			setVelocity(toDest.x / amount, toDest.y / amount);
			if (battle != null) setFacing(desiredFacing);
			return;
		}
		toDest.scale(speed / dist);
		setVelocity(toDest.x, toDest.y);
		setFacing(Utils.getAngle(toDest));
	}

	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return EnumSet.of(CampaignEngineLayers.FLEETS);
	}

	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		if (hidden) return;
		getFleetView().render(viewport.getAlphaMult());
	}

	public void renderSensorRange(float alphaMult) {
	}
}
