/*
 * Models one combat ship: its queued commands, its energy budget, its shield, its beam and its
 * drawing. giveCommand only queues a command. advance carries out every queued command once and
 * clears the queue, so a shield or beam stays on only if its command is given again each frame.
 * After the commands, advance applies energy regeneration and shield drain, and it forces the
 * shield down when energy is low. The beam is created on the first affordable fire and registered
 * with the engine. stopFire unregisters it on any frame that has no successful FIRE.
 */
package com.fs.starfarer.prototype.entities;

import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.Sprite;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.prototype.CombatEngine2;
import com.fs.starfarer.prototype.Entity;
import com.fs.starfarer.prototype.RenderLayer;
import com.fs.starfarer.prototype.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class Ship extends SpaceObject implements LayeredRenderable<RenderLayer, Entity> {
	private int owner = 0;
	private float maxArmor = 200;
	private float maxEnergy = 500;
	private float energyRegen = 40;
	private float maxSpeed = 100;
	private float acceleration = 300;
	/**
	 * Degrees per second; setFacing wraps the facing to 360.
	 */
	private float turnRate = 120; 
	
	// state
	private float energy = maxEnergy;
	/**
	 * Starts at the field's initial maximum; a later setMaxArmor doesn't change it.
	 */
	private float armor = maxArmor;
	private float facing = 0;
	private Vector2f targetPoint = new Vector2f();
	private ShieldArc shield;
	private Beam beam;
	/**
	 * Shield facing may move this many degrees around the ship's facing; weaponCoverage limits
	 * beam aim in the same way.
	 */
	private float shieldCoverage = 195;
	private float weaponCoverage = 120;
	
	private Sprite sprite;
	private CombatEngine2 engine;
	/**
	 * Both textures are preloaded when the class loads; a failed preload is only printed, and the
	 * constructors still call load.
	 */
	private static final String SHIP_TEXTURE = "graphics/longbow.png";
	private static final String FIGHTER_TEXTURE = "graphics/reaper.png";
	
	private List<Command> commands = new ArrayList<Command>();

	
	public static enum CommandType {
		TURN_LEFT,
		TURN_RIGHT,
		ACCELERATE,
		DECELERATE,
		FIRE,
		RAISE_SHIELD,
	}
	
	public static class Command {
		public CommandType type;
		/**
		 * advance casts this to Vector2f for FIRE and RAISE_SHIELD; the other types ignore it.
		 */
		public Object data;
		public Command(CommandType type, Object data) {
			this.type = type;
			this.data = data;
		}
	}
	
	static {
		try {
			TextureLoader.preload(SHIP_TEXTURE, SHIP_TEXTURE);
			TextureLoader.preload(FIGHTER_TEXTURE, FIGHTER_TEXTURE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Ship(CombatEngine2 engine) {
		this.engine = engine;
		
		// The larger ship: a 50 by 50 sprite, collision radius 15 and shield radius 30.
		sprite = new Sprite(TextureLoader.load(SHIP_TEXTURE));
		sprite.setAngle(0);
		sprite.setSize(50, 50);
		
		setRadius(15);
		setShieldRadius(30);
		shield = new ShieldArc(this);
		beam = null;
	}
	
	public Ship(CombatEngine2 engine, boolean t) {
		this.engine = engine;
		
		// The smaller variant: a 25 by 25 sprite, collision radius 10 and shield radius 20.
		sprite = new Sprite(TextureLoader.load(FIGHTER_TEXTURE));
		sprite.setAngle(0);
		sprite.setSize(25, 25);
		
		setRadius(10);
		setShieldRadius(20);
		shield = new ShieldArc(this);
		beam = null;
	}

	/**
	 * Commands are appended, not merged; two TURN_LEFT commands in one frame turn the ship twice.
	 */
	public void giveCommand(Command command) {
		commands.add(command);
	}
	
	public void advance(float amount) {
		boolean firedThisFrame = false;
		boolean raisedShieldThisFrame = false;
		// Commands run in queue order, and each FIRE is charged energy separately.
		for (Command command : commands) {
			switch(command.type) {
			case TURN_LEFT:
				turnLeft(amount);
				break;
			case TURN_RIGHT:
				turnRight(amount);
				break;
			case ACCELERATE:
				accelerate(amount);
				break;
			case DECELERATE:
				decelerate(amount);
				break;
			case FIRE:
				if (fire(engine, (Vector2f)command.data, amount)) {
					firedThisFrame = true;
				}
				break;
			case RAISE_SHIELD:
				raisedShieldThisFrame = true;
				raiseShields((Vector2f)command.data);
				break;
			}
		}
		
		commands.clear();
		
		// if no shield raising command was given,
		// then the shield should be off
		if (!raisedShieldThisFrame) {
			lowerShields();
		}
		// A frame without a successful fire removes the beam and charges its shutdown cost.
		if (!firedThisFrame) {
			stopFire(engine);
		}
		
		// With amount 0.1, regeneration adds 4 and is capped at 500, and an active shield then
		// drains 1, for a net gain of 3.
		energy += energyRegen * amount;
		if (energy > maxEnergy) {
			energy = maxEnergy;
		}
		if (getShield().isActive()) {
			energy -= getShield().getGlowWidth() * amount;
			if (energy < 0) energy = 0;
		}
		
		// This runs after the drain, so it overrides a RAISE_SHIELD given in the same frame once
		// energy is 20 or below.
		if (energy <= 20) {
			lowerShields();
		}
	}

	private void turnLeft(float amount) {
		float turn = amount * getTurnRate();
		setFacing(getFacing() + turn);
	}

	private void turnRight(float amount) {
		float turn = amount * getTurnRate();
		setFacing(getFacing() - turn);
	}
	
	private void accelerate(float amount) {
		Vector2f accel = Utils.getUnitVector(getFacing());
		// With amount 0.1 the velocity grows by 30 along the facing, and the total speed is then
		// capped at maxSpeed.
		accel.scale(amount * getAcceleration());
		Vector2f.add(new Vector2f(getVelocity()), accel, getVelocity());
		
		float magnitude = getVelocity().length();
		if (magnitude >= getMaxSpeed()) {
			getVelocity().scale(getMaxSpeed() / magnitude);
		}
	}

	private void decelerate(float amount) {
		Vector2f decel = new Vector2f(getVelocity());
		// A zero vector can't be normalised, so a ship that is not moving is left as it is.
		if (decel.length() == 0) return;
		decel.normalise();
		decel.scale(-1);
		
		// Braking acts against the current velocity at a third of the acceleration; at 100 per
		// second, a speed of 50 drops to 40 over 0.1 seconds.
		decel.scale(amount * getAcceleration()/3f);
		
		Vector2f.add(new Vector2f(getVelocity()), decel, getVelocity());
		
		float magnitude = getVelocity().length();
		if (magnitude >= getMaxSpeed()) {
			getVelocity().scale(getMaxSpeed() / magnitude);
		}
		if (magnitude <= 1) {
			getVelocity().set(0, 0);
		}
	}
	
	private void raiseShields(Vector2f point) {
		Vector2f temp = new Vector2f();
		// Aims at the point, but if the point lies outside shieldCoverage around the facing, the
		// aim is clamped into that arc by Utils.clampToArc.
		float facingTarget = Utils.getAngle(Vector2f.sub(point, this.getLocation(), temp));
		if (!Utils.isWithinArc(this.getFacing(), shieldCoverage, this.getLocation(), point)) {
			facingTarget = Utils.clampToArc(this.getFacing(), shieldCoverage, facingTarget);
		}
		getShield().setActive(true);
		getShield().setFacing(facingTarget);
	}
	
	private void lowerShields() {
		getShield().setActive(false);
	}
	
	private boolean fire(CombatEngine2 engine, Vector2f target, float amount) {
		// Reuses the live beam, or builds a candidate that is registered with the engine only if
		// this frame's cost can be paid.
		Beam beam = null;
		if (this.beam == null) {
			beam = new Beam(this);
		} else {
			beam = this.beam;
		}
		
		// The cost is per second; 200 times 0.1 is 20 energy for this frame.
		float cost = beam.getEnergyCost() * amount;
		if (energy < cost) {
			stopFire(engine);
			return false;
		}
		
		if (this.beam == null) {
			this.beam = beam;
			engine.addBeam(this.beam);
		}
		
		energy -= cost;
		
		setTargetPoint(target.x, target.y);
		return true;
	}

	public void stopFire(CombatEngine2 engine) {
		if (beam != null) {
			engine.removeBeam(beam);
			// A shutdown cost of 20 is charged only when a beam was actually live, and energy is
			// held at zero or above.
			energy  -= beam.getShutdownCost();
			if (energy < 0) energy = 0;
		}
		beam = null;
	}
	
	public EnumSet<RenderLayer> getActiveLayers() {
		return EnumSet.of(RenderLayer.SHIP_LAYER);
	}

	public void render(RenderLayer layer, Entity entity) {
		// The sprite angle is offset by 90 degrees from the facing.
		sprite.setAngle(facing + 90);
		sprite.renderAtCenter(getLocation().x, getLocation().y);
		if (shield.isActive()) {
			shield.render();
		}
		
		if (beam != null) {
			beam.render();
		}
	}

	public float getAcceleration() {
		return acceleration;
	}
	public void setAcceleration(float acceleration) {
		this.acceleration = acceleration;
	}
	public float getArmor() {
		return armor;
	}
	public void setArmor(float armor) {
		this.armor = armor;
	}
	public float getEnergy() {
		return energy;
	}
	public void setEnergy(float energy) {
		this.energy = energy;
	}
	public float getEnergyRegen() {
		return energyRegen;
	}
	public void setEnergyRegen(float energyRegen) {
		this.energyRegen = energyRegen;
	}
	public float getFacing() {
		return facing;
	}
	public void setFacing(float facing) {
		// For example, 370 becomes 10 and -30 becomes 330.
		while (facing > 360) {
			facing -= 360;
		}
		if (facing < 0) {
			facing += 360;
		}
		this.facing = facing;
	}
	public float getMaxArmor() {
		return maxArmor;
	}
	public void setMaxArmor(float maxArmor) {
		this.maxArmor = maxArmor;
	}
	public float getMaxEnergy() {
		return maxEnergy;
	}
	public void setMaxEnergy(float maxEnergy) {
		this.maxEnergy = maxEnergy;
	}
	public float getMaxSpeed() {
		return maxSpeed;
	}
	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	public Sprite getSprite() {
		return sprite;
	}
	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}
	public float getTurnRate() {
		return turnRate;
	}
	public void setTurnRate(float turnRate) {
		this.turnRate = turnRate;
	}
	public ShieldArc getShield() {
		return shield;
	}

	public Vector2f getTargetPoint() {
		return targetPoint;
	}

	/**
	 * The target is always stored; while a beam is live it is placed from the ship's center at
	 * full beam length, whatever the target's distance.
	 */
	public void setTargetPoint(float x, float y) {
		targetPoint.x = x;
		targetPoint.y = y;
		if (beam == null) return;
		
		float shipX = getLocation().x;
		float shipY = getLocation().y;
		
		float facingTarget = Utils.getAngle(Vector2f.sub(targetPoint, this.getLocation(), new Vector2f()));
		// Aiming outside weaponCoverage around the facing is clamped into that arc, so the beam
		// can't point behind the ship.
		if (!Utils.isWithinArc(this.getFacing(), weaponCoverage, this.getLocation(), targetPoint)) {
			facingTarget = Utils.clampToArc(this.getFacing(), weaponCoverage, facingTarget);
		}

		Vector2f beamDir = Utils.getUnitVector(facingTarget);
		float endX = shipX + beamDir.x * beam.getLength();
		float endY = shipY + beamDir.y * beam.getLength();
		beam.setStartPoint(new Vector2f(shipX, shipY));
		beam.setEndPoint(new Vector2f(endX, endY));
	}

	public float getShieldCoverage() {
		return shieldCoverage;
	}

	public void setShieldCoverage(float shieldCoverage) {
		this.shieldCoverage = shieldCoverage;
	}

	public float getWeaponCoverage() {
		return weaponCoverage;
	}

	public void setWeaponCoverage(float weaponCoverage) {
		this.weaponCoverage = weaponCoverage;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

}
