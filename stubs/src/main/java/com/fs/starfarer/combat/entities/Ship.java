/* Plain stand-in for the engine's combat ship: a body built by ShipFactory from a variant, with
 * hitpoints, an armour grid, flux, engines, a shield, a ship system (ShieldSystem when the hull
 * names one), fitted weapons, launch bays and an AI. Each frame it thinks (its AI and its system
 * give commands), turns and thrusts by its commands within its stats, and advances its shield,
 * flux, weapons and bays; damage goes to the shield if it is up and faces the hit, else to armour
 * and then hull, and a ship with no hull left blows up (EmitterFactory), leaves its wing and is a
 * hulk. Its weapons are drawn on it. */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.ship.ArmorGrid;
import com.fs.starfarer.combat.entities.ship.DamageApplyResult;
import com.fs.starfarer.combat.entities.ship.EngineController;
import com.fs.starfarer.combat.entities.ship.FluxTracker;
import com.fs.starfarer.combat.entities.ship.ShipStats;
import com.fs.starfarer.combat.entities.ship.weaponfx.LaunchBay;
import com.fs.starfarer.combat.entities.ship.weaponfx.ShipWeapon;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.entity.ExactBounds;
import com.fs.starfarer.combat.systems.CombatWeapon;
import com.fs.starfarer.combat.systems.Shield;
import com.fs.starfarer.combat.systems.ShieldSystem;
import com.fs.starfarer.combat.systems.ShipSystem;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.rpg.Person;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class Ship extends BaseEntity implements ShipAPI {

	/** Flux capacity that each capacitor of a variant adds, and dissipation per second each vent adds. */
	public static final float FLUX_PER_CAPACITOR = 200f;
	public static final float DISSIPATION_PER_VENT = 10f;

	public static enum CommandType {
		ACCELERATE,
		DECELERATE,
		TURN_LEFT,
		TURN_RIGHT,
		TOGGLE_SHIELD,
	}

	/**
	 * One order to the ship's helm for this frame; param is a location or entity when the command
	 * needs one.
	 */
	public static class Command {
		public CommandType type;
		public Object param;
		public boolean playerIssued;

		public Command(CommandType type, Object param) {
			this(type, param, false);
		}

		public Command(CommandType type, Object param, boolean playerIssued) {
			this.type = type;
			this.param = param;
			this.playerIssued = playerIssued;
		}
	}

	private ShipStats stats;
	private HullVariantSpec variant;
	private FleetMemberAPI fleetMember;
	private String fleetMemberId;
	private Person captain;
	private Person originalCaptain;
	private Person fleetCommander;
	private String name;
	private Sprite sprite = new Sprite((String) null);
	private float hitpoints = 1f;
	private float maxHitpoints = 1f;
	private ArmorGrid armorGrid;
	private ExactBounds clipBounds;
	private FluxTracker fluxTracker;
	private EngineController engineController;
	private Shield shield;
	private ShipSystem system;
	private ShipAIPlugin shipAI;
	private FighterWing wing;
	private List<ShipWeapon> modules = new ArrayList<ShipWeapon>();
	private List<LaunchBay> launchBays = new ArrayList<LaunchBay>();
	private List<WeaponGroup> groups = new ArrayList<WeaponGroup>();
	private List<Command> commands = new ArrayList<Command>();
	private Ship parentStation;
	private WeaponSlot stationSlot;
	private List<Ship> childModules = new ArrayList<Ship>();
	private Ship shipTarget;
	private Vector2f mouseTarget = new Vector2f();
	private int originalOwner = -1;
	private boolean ally = false;
	private boolean hulk = false;
	private boolean phased = false;
	private boolean insideNebula = false;
	private boolean affectedByNebula = true;
	private boolean travelDriveOn = false;
	private boolean wasNudged = false;
	private boolean controlsLocked = false;

	public Ship(ShipStats stats, HullVariantSpec variant, boolean applyMods, Person originalCaptain, String fleetMemberId, FleetMemberAPI fleetMember) {
		this.stats = stats;
		this.variant = variant;
		this.originalCaptain = originalCaptain;
		this.captain = originalCaptain;
		this.fleetMemberId = fleetMemberId;
		this.fleetMember = fleetMember;
		armorGrid = new ArmorGrid(this);
		fluxTracker = new FluxTracker(this);
		engineController = new EngineController(this);
		collisionClass = isFighter() ? CollisionClass.FIGHTER : CollisionClass.SHIP;
		activeLayers.add(CombatEngineLayers.SHIPS_LAYER);
		if (variant != null) mass = massForHullSize(variant.getHullSize());
		// the hull's ship system; the one system the code holds raises the shield
		if (variant != null && variant.getHullSpec().getSystemSpec() != null) {
			// Every hull system becomes a ShieldSystem in this stub; in the game the system spec
			// decides which system is built.
			system = new ShieldSystem(this, variant.getHullSpec().getSystemSpec());
		}
	}

	private static float massForHullSize(HullSize size) {
		// Mass comes from hull size alone in this stub; the game takes each hull's own mass from
		// its spec.
		switch (size) {
			case FIGHTER: return 50f;
			case FRIGATE: return 500f;
			case DESTROYER: return 1000f;
			case CRUISER: return 2500f;
			case CAPITAL_SHIP: return 5000f;
		}
		return 1000f;
	}

	public ShipStats getStats() {
		return stats;
	}

	public ShipStats getMutableStats() {
		return stats;
	}

	public HullVariantSpec getVariant() {
		return variant;
	}

	public HullSpec getSpec() {
		return variant.getHullSpec();
	}

	public HullSpec getHullSpec() {
		return variant.getHullSpec();
	}

	public HullSize getHullSize() {
		return variant.getHullSize();
	}

	public boolean isFighter() {
		return getHullSize() == HullSize.FIGHTER;
	}

	public boolean isFrigate() {
		return getHullSize() == HullSize.FRIGATE;
	}

	public boolean isDestroyer() {
		return getHullSize() == HullSize.DESTROYER;
	}

	public boolean isCarrier() {
		return !launchBays.isEmpty();
	}

	public FleetMemberAPI getFleetMember() {
		return fleetMember;
	}

	public Person getCaptain() {
		return captain;
	}

	public void setCaptain(Person captain) {
		this.captain = captain;
	}

	public void setOriginalCaptain(Person originalCaptain) {
		this.originalCaptain = originalCaptain;
	}

	public Person getFleetCommander() {
		return fleetCommander;
	}

	public void setFleetCommander(Person fleetCommander) {
		this.fleetCommander = fleetCommander;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Sprite getSprite() {
		return sprite;
	}

	private ExactBounds bounds;
	private List<Vector2f> engineLocations = new ArrayList<Vector2f>();
	private float maxViewOffset;

	/** The hull's outline, relative to its centre. */
	public void setBounds(ExactBounds bounds) {
		this.bounds = bounds;
	}

	/** Where the engines sit, relative to the ship's centre. */
	public List<Vector2f> getEngineLocations() {
		return engineLocations;
	}

	/** How far ahead of the ship the view may pan when the player flies it. */
	public void setMaxViewOffset(float maxViewOffset) {
		this.maxViewOffset = maxViewOffset;
	}

	public void setColor(Color color) {
		sprite.setColor(color);
	}

	public int getNumFighterBays() {
		return (int) stats.getNumFighterBays().getModifiedValue();
	}

	/** The point of a module's hull that sits on its station's slot; null for a plain ship. */
	public Vector2f getModuleOffset() {
		return variant.getHullSpec().getModuleAnchor();
	}

	/** The outline a piece of a broken ship is cut to; null for a whole ship. */
	public ExactBounds getClipBounds() {
		return clipBounds;
	}

	/** Fills the clip outline, placed at x, y, or draws just its edge. */
	public void clipToBounds(float x, float y, boolean outlineOnly) {
		if (clipBounds == null) return;
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		GL11.glBegin(outlineOnly ? GL11.GL_LINE_LOOP : GL11.GL_POLYGON);
		for (ExactBounds.PathSegment s : clipBounds.origSegments) {
			GL11.glVertex2f(s.x1, s.y1);
		}
		GL11.glEnd();
		GL11.glPopMatrix();
	}

	public float getHitpoints() {
		return hitpoints;
	}

	public void setHitpoints(float hitpoints) {
		this.hitpoints = hitpoints;
	}

	public float getMaxHitpoints() {
		return maxHitpoints;
	}

	public void setMaxHitpoints(float maxHitpoints) {
		this.maxHitpoints = maxHitpoints;
	}

	public ArmorGrid getArmorGrid() {
		return armorGrid;
	}

	public FluxTracker getFluxTracker() {
		return fluxTracker;
	}

	public EngineController getEngineController() {
		return engineController;
	}

	/**
	 * Adds flux as the ship's flux tracker does; hard flux does not dissipate while the shield is
	 * up. Returns false when it would overflow and onlyIfFits is set.
	 */
	public boolean increaseFlux(float amount, boolean hardFlux, boolean ignoreOverflow, boolean onlyIfFits) {
		return fluxTracker.increaseFlux(amount, hardFlux, ignoreOverflow, onlyIfFits);
	}

	public float getFluxBasedEnergyWeaponDamageMultiplier() {
		return 1f + fluxTracker.getFluxLevel() * stats.getEnergyWeaponFluxBasedBonusDamageMagnitude().getModifiedValue();
	}

	@Override
	public Shield getShield() {
		return shield;
	}

	public void setShield(Shield shield) {
		this.shield = shield;
	}

	public ShipSystem getSystem() {
		return system;
	}

	public ShipAIPlugin getShipAI() {
		return shipAI;
	}

	public void setShipAI(ShipAIPlugin shipAI) {
		this.shipAI = shipAI;
	}

	public FighterWing getWing() {
		return wing;
	}

	public void setWing(FighterWing wing) {
		this.wing = wing;
	}

	/**
	 * The weapons and bays fitted to the ship.
	 */
	public List<ShipWeapon> getModules() {
		return modules;
	}

	public void addFittedModule(ShipWeapon module) {
		modules.add(module);
	}

	public List<LaunchBay> getLaunchBays() {
		return launchBays;
	}

	public void addLaunchBay(LaunchBay bay) {
		launchBays.add(bay);
	}

	public List<WeaponGroup> getWeaponGroups() {
		return groups;
	}

	public void addGroup(WeaponGroup group) {
		groups.add(group);
	}

	public Ship getParentStation() {
		return parentStation;
	}

	public void setParentStation(Ship parentStation) {
		this.parentStation = parentStation;
	}

	public WeaponSlot getStationSlot() {
		return stationSlot;
	}

	public void setStationSlot(WeaponSlot stationSlot) {
		this.stationSlot = stationSlot;
	}

	public List<Ship> getChildModules() {
		return childModules;
	}

	/**
	 * The ship's mass together with its station modules.
	 */
	public float getMassWithModules() {
		float total = mass;
		for (Ship module : childModules) {
			total += module.getMass();
		}
		return total;
	}

	public Ship getShipTarget() {
		return shipTarget;
	}

	public Vector2f getMouseTarget() {
		return mouseTarget;
	}

	@Override
	public void setOwner(int owner) {
		super.setOwner(owner);
		if (originalOwner < 0) originalOwner = owner;
	}

	/**
	 * The side the ship was deployed for, kept when it changes owner.
	 */
	public int getOriginalOwner() {
		return originalOwner < 0 ? owner : originalOwner;
	}

	public boolean isAlly() {
		return ally;
	}

	public void setAlly(boolean ally) {
		this.ally = ally;
	}

	public boolean isHulk() {
		return hulk;
	}

	public boolean isPhased() {
		return phased;
	}

	public boolean isAffectedByNebula() {
		return affectedByNebula;
	}

	public void setInsideNebula(boolean insideNebula) {
		this.insideNebula = insideNebula;
	}

	public boolean isTravelDriveOn() {
		return travelDriveOn;
	}

	public void setWasNudged(boolean wasNudged) {
		this.wasNudged = wasNudged;
	}

	public void setControlsLocked(boolean controlsLocked) {
		this.controlsLocked = controlsLocked;
	}

	private float currentCR = 0f;

	public float getCurrentCR() {
		return currentCR;
	}

	public void setCurrentCR(float currentCR) {
		this.currentCR = currentCR;
	}

	public float getMaxSpeed() {
		return stats.getMaxSpeed().getModifiedValue();
	}

	/**
	 * Commands are carried out in the ship's next advance; a ship whose controls are locked
	 * ignores them.
	 */
	public void giveCommand(Command command) {
		if (controlsLocked) return;
		commands.add(command);
	}

	@Override
	public void advance(float amount) {
		if (!hulk) {
			if (shipAI != null) shipAI.advance(amount);
			// the system may give commands of its own (ShieldSystem raises the shield)
			if (system != null) system.advance(amount);
			followCommands(amount);
			if (shield != null) shield.advance(amount);
			for (ShipWeapon weapon : modules) {
				weapon.advance(amount);
			}
			for (LaunchBay bay : launchBays) {
				bay.advance(amount);
			}
		}
		commands.clear();
		fluxTracker.advance(amount);
		wasNudged = false;
	}

	private void followCommands(float amount) {
		boolean accelerate = false, decelerate = false, turnLeft = false, turnRight = false;
		for (Command command : commands) {
			switch (command.type) {
				case ACCELERATE: accelerate = true; break;
				case DECELERATE: decelerate = true; break;
				case TURN_LEFT: turnLeft = true; break;
				case TURN_RIGHT: turnRight = true; break;
				case TOGGLE_SHIELD:
					if (shield != null) shield.toggle();
					break;
			}
		}
		float turnAcc = stats.getTurnAcceleration().getModifiedValue() * amount;
		float maxTurn = stats.getMaxTurnRate().getModifiedValue();
		if (turnLeft && !turnRight) {
			angularVelocity = Math.min(maxTurn, angularVelocity + turnAcc);
		} else if (turnRight && !turnLeft) {
			angularVelocity = Math.max(-maxTurn, angularVelocity - turnAcc);
		} else if (angularVelocity > 0) {
			angularVelocity = Math.max(0, angularVelocity - turnAcc);
		} else {
			angularVelocity = Math.min(0, angularVelocity + turnAcc);
		}
		if (accelerate) {
			Vector2f dir = Utils.getUnitVector(facing);
			dir.scale(stats.getAcceleration().getModifiedValue() * amount);
			Vector2f.add(velocity, dir, velocity);
		} else if (decelerate) {
			float speed = velocity.length();
			float slowed = Math.max(0, speed - stats.getDeceleration().getModifiedValue() * amount);
			if (speed > 0) velocity.scale(slowed / speed);
		}
		float speed = velocity.length();
		float max = getMaxSpeed();
		if (speed > max && speed > 0) velocity.scale(max / speed);
	}

	/**
	 * The shield takes the hit when it is up and faces the point: flux rises by the damage times
	 * the shield's flux per damage. Otherwise armour at the point soaks what it can and the hull
	 * takes the rest; with no hull left the ship becomes a hulk.
	 */
	@Override
	public DamageApplyResult applyDamage(Vector2f point, CollisionDamage damage, boolean hitShield, float amount, Object source) {
		if (hulk) return new DamageApplyResult();
		float dealt = damage.computeDamageDealt(amount);
		if (shield != null && shield.isOn() && shield.isWithinArc(point)) {
			fluxTracker.increaseFlux(dealt * shield.getFluxPerPointOfDamage(), true, true, false);
			shield.shieldHit(point, dealt, damage.isDps(), amount);
			return new DamageApplyResult(dealt, 0, 0);
		}
		float toArmor = armorGrid.absorb(point, dealt);
		float toHull = dealt - toArmor;
		hitpoints -= toHull;
		if (hitpoints <= 0) {
			hitpoints = 0;
			hulk = true;
			owner = 100;
			if (wing != null) wing.getMembers().remove(this);
			// it blows up: debris, a fiery burst and a later explosion (EmitterFactory)
			CombatEngine engine = CombatEngine.getInstance();
			engine.addEmitter(EmitterFactory.createShipDebrisEmitter(this, engine.getSmoothParticles()));
			EmitterFactory.spawnGlowBurst(collisionRadius / 2f, location, engine.getSmoothParticles());
			EmitterFactory.spawnDelayedExplosion(0.5f, collisionRadius / 2f, location, velocity, engine.getSmoothParticles());
		}
		return new DamageApplyResult(0, toArmor, toHull);
	}

	/**
	 * The hull sprite, its weapons, and the shield over it.
	 */
	@Override
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		if (!viewport.isNearViewport(location, collisionRadius)) return;
		sprite.setAngle(facing - 90f);
		sprite.setAlphaMult(viewport.getAlphaMult() * (hulk ? 0.5f : 1f));
		sprite.renderAtCenter(location.x, location.y);
		for (ShipWeapon weapon : modules) {
			if (weapon instanceof CombatWeapon) ((CombatWeapon) weapon).render(viewport.getAlphaMult() * (hulk ? 0.5f : 1f));
		}
		if (shield != null) shield.render(viewport.getAlphaMult());
		GL11.glColor4f(1f, 1f, 1f, 1f);
	}
}
