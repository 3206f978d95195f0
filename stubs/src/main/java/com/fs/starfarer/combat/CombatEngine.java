/* Plain stand-in for the engine's combat engine: the battle's objects and the frame loop. Each frame
 * it thinks and moves every object, pulls ships toward planets, advances the nebula, finds contacts
 * (damage contacts go to CollisionResolver, contacts of two bodies to ImpulseCollisionManager),
 * lets the fleet managers assign tasks, trails contrails behind ships, advances particles and
 * effects, and drops what has expired. It draws the star field, the nebula, planets, ships,
 * shots, contrails and particles, layer by layer, in its viewport. */
package com.fs.starfarer.combat;

import com.fs.graphics.anim.BaseAnimation;
import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.graphics.particle.SmoothParticle;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.util.TimeoutTrackerMap;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.ai.BasicShipAI;
import com.fs.starfarer.combat.ai.BattleGroupAI;
import com.fs.starfarer.combat.map.ArenaBounds;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.combat.collision.CollisionListener;
import com.fs.starfarer.combat.collision.super_.CollisionResolver;
import com.fs.starfarer.combat.collision.super_.ImpulseCollisionManager;
import com.fs.starfarer.combat.entities.BaseEntity;
import com.fs.starfarer.combat.entities.ContrailEngine;
import com.fs.starfarer.combat.entities.DamageHandler;
import com.fs.starfarer.combat.entities.DamageableEntity;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.terrain.CloudNebula;
import com.fs.starfarer.combat.entities.terrain.Planet;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.fog.FogOfWar;
import com.fs.starfarer.combat.tasks.CombatTaskManager;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.container.repo.ObjectRepository;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class CombatEngine {

	/**
	 * Finds touching pairs each frame and hands them on: a damage dealer and something that takes
	 * damage go to the damage listener, two solid bodies to the collision resolver.
	 */
	public static class CollisionChecker {
		private CollisionListener damageListener = new CollisionResolver();
		private CollisionListener collisionResolver = new ImpulseCollisionManager();

		/**
		 * The listener for contacts of solid bodies (ships, asteroids, unarmed missiles).
		 */
		public CollisionListener getCollisionResolver() {
			return collisionResolver;
		}

		public void checkCollisions(List<CollisionEntity> entities, float amount) {
			for (int i = 0; i < entities.size(); i++) {
				CollisionEntity a = entities.get(i);
				for (int j = i + 1; j < entities.size(); j++) {
					CollisionEntity b = entities.get(j);
					if (a.wasRemoved() || b.wasRemoved()) continue;
					float ra = getRadius(a);
					float rb = getRadius(b);
					float dist = Utils.getDistance(a.getLocation(), b.getLocation());
					if (dist > ra + rb) continue;
					boolean aSolid = isSolid(a);
					boolean bSolid = isSolid(b);
					if (!aSolid && !bSolid) continue;
					if (isProjectile(a) && isProjectile(b)) continue;
					// fighters fly over their own side's craft
					if (a.getOwner() == b.getOwner() && (a.getCollisionClass() == CollisionClass.FIGHTER
							|| b.getCollisionClass() == CollisionClass.FIGHTER)) continue;
					// the contact point on the line between the centres, at the edge of the first
					Vector2f point = new Vector2f(a.getLocation());
					if (dist > 0) {
						Vector2f dir = Vector2f.sub(b.getLocation(), a.getLocation(), new Vector2f());
						dir.scale(Math.min(ra, dist) / dist);
						Vector2f.add(point, dir, point);
					}
					boolean aShield = a.getShield() != null && a.getShield().isWithinArc(point);
					boolean bShield = b.getShield() != null && b.getShield().isWithinArc(point);
					if (aSolid && bSolid && !(a instanceof Planet) && !(b instanceof Planet)) {
						collisionResolver.handleCollision(a, b, point, aShield, bShield, amount);
					} else if ((a instanceof DamageHandler && b instanceof DamageableEntity)
							|| (b instanceof DamageHandler && a instanceof DamageableEntity)) {
						if (a.getOwner() == b.getOwner() && (isNoFF(a) || isNoFF(b))) continue;
						damageListener.handleCollision(a, b, point, aShield, bShield, amount);
					}
				}
			}
			damageListener.advance(amount);
			collisionResolver.advance(amount);
		}

		private static float getRadius(CollisionEntity e) {
			if (e instanceof Planet) return ((Planet) e).getRadius();
			return e.getCollisionRadius();
		}

		private static boolean isSolid(CollisionEntity e) {
			CollisionClass c = e.getCollisionClass();
			return c == CollisionClass.SHIP || c == CollisionClass.FIGHTER || c == CollisionClass.PLANET
					|| e instanceof com.fs.starfarer.combat.entities.terrain.Asteroid;
		}

		private static boolean isProjectile(CollisionEntity e) {
			CollisionClass c = e.getCollisionClass();
			return c == CollisionClass.PROJECTILE_FF || c == CollisionClass.PROJECTILE_NO_FF
					|| c == CollisionClass.PROJECTILE_FIGHTER;
		}

		private static boolean isNoFF(CollisionEntity e) {
			CollisionClass c = e.getCollisionClass();
			return c == CollisionClass.PROJECTILE_NO_FF || c == CollisionClass.MISSILE_NO_FF;
		}
	}

	private static CombatEngine instance;

	private ObjectRepository objects = new ObjectRepository();
	private CombatViewport viewport = new CombatViewport(-1000, -750, 2000, 1500);
	private CombatFleetManager[] fleetManagers = { new CombatFleetManager(0), new CombatFleetManager(1) };
	private FogOfWar[] fogs = { new FogOfWar(0), new FogOfWar(1) };
	private List<BattleGroupAI> battleGroupAIs = new ArrayList<BattleGroupAI>();
	private TimeoutTrackerMap<Object, Object> customDataWithTimeout = new TimeoutTrackerMap<Object, Object>();
	private CollisionChecker collisionChecker = new CollisionChecker();
	private DynamicParticleGroup smoothParticles = new DynamicParticleGroup();
	private DynamicParticleGroup smokeParticles = new DynamicParticleGroup();
	private DynamicParticleGroup hitParticles = new DynamicParticleGroup();
	private List<BaseAnimation> animations = new ArrayList<BaseAnimation>();
	private ContrailEngine contrails = new ContrailEngine();
	private CloudNebula nebula;
	private StarField starField;
	private int playerId = 0;
	private boolean paused = false;

	public static CombatEngine getInstance() {
		return instance;
	}

	/**
	 * A new engine for a new battle, set as the instance.
	 */
	public static CombatEngine createInstance() {
		instance = new CombatEngine();
		return instance;
	}

	/**
	 * A new battle, set as the instance: the star field, a nebula round the middle, a planet, and
	 * each side's ships built from their variants through FleetMember.instantiateForCombat and
	 * deployed in a line facing the other side.
	 */
	public static CombatEngine createBattle(List<String> playerVariants, List<String> enemyVariants) {
		CombatEngine engine = createInstance();
		CombatViewport v = engine.viewport;
		engine.starField = new StarField(v.getLLX(), v.getLLY(), v.getVisibleWidth(), v.getVisibleHeight(), 1f);
		engine.nebula = new CloudNebula(new ArenaBounds(-3000, -3000, 3000, 3000, "graphics/fx/hit_glow.png", "graphics/fx/radial_glow.png"));
		engine.nebula.spawnCloud(new Vector2f(0, 0), 400f);
		engine.addObject(new Planet("barren", 250f, 50f, new Vector2f(-800f, 500f)));
		engine.deploy(0, playerVariants);
		engine.deploy(1, enemyVariants);
		return engine;
	}

	private void deploy(int owner, List<String> variantIds) {
		CombatFleetManager manager = fleetManagers[owner];
		BattleGroup group = new BattleGroup(owner);
		for (int i = 0; i < variantIds.size(); i++) {
			FleetMember member = new FleetMember(owner, SpecStore.getSpec(HullVariantSpec.class, variantIds.get(i)), FleetMemberType.SHIP);
			// crewed and at full readiness, as a fleet ready for battle
			member.getCrewComposition().setCrew(member.getMinCrew());
			member.updateStatsBasedOnCrew(member.getStats());
			member.getRepairTracker().applyCREvent(1f, "ready for battle");
			Ship ship = member.instantiateForCombat(null, owner, manager);
			ship.getLocation().set((i - (variantIds.size() - 1) / 2f) * 250f, owner == 0 ? -500f : 500f);
			ship.setShipAI(new BasicShipAI(ship));
			CombatFleetManager.DeployedFleetMember deployed = new CombatFleetManager.DeployedFleetMember(member, ship);
			manager.getDeployed().add(deployed);
			group.getMembers().add(deployed);
			addObject(ship);
		}
		group.addOrder(new CombatOrder(group, CombatOrder.OrderType.ENGAGE));
		battleGroupAIs.add(new BattleGroupAI(group));
	}

	/**
	 * Draws a frame into a window of the given size: the viewport mapped onto it.
	 */
	public void renderFrame(int width, int height) {
		GL11.glViewport(0, 0, width, height);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(viewport.getLLX(), viewport.getLLX() + viewport.getVisibleWidth(),
				viewport.getLLY(), viewport.getLLY() + viewport.getVisibleHeight(), -2000, 2000);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		GL11.glClearColor(0f, 0f, 0f, 1f);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		render();
	}

	public static void destroyInstance() {
		instance = null;
	}

	public int getPlayerId() {
		return playerId;
	}

	public boolean isPaused() {
		return paused;
	}

	public ObjectRepository getObjects() {
		return objects;
	}

	public CombatViewport getViewport() {
		return viewport;
	}

	public CombatFleetManager getFleetManager(int owner) {
		return fleetManagers[owner];
	}

	public CombatFleetManager[] getFleetManagers() {
		return fleetManagers;
	}

	public CombatFleetManager getPlayerFleetManager() {
		return fleetManagers[playerId];
	}

	public CombatFleetManager getEnemyFleetManager() {
		return fleetManagers[1 - playerId];
	}

	public CombatTaskManager getPlayerTaskManager() {
		return getPlayerFleetManager().getTaskManager(false);
	}

	public CombatTaskManager getEnemyTaskManager() {
		return getEnemyFleetManager().getTaskManager(false);
	}

	public FogOfWar getFogOfWar(int owner) {
		return fogs[owner];
	}

	public TimeoutTrackerMap<Object, Object> getCustomDataWithTimeout() {
		return customDataWithTimeout;
	}

	public CollisionChecker getCollisionChecker() {
		return collisionChecker;
	}

	public DynamicParticleGroup getSmoothParticles() {
		return smoothParticles;
	}

	public DynamicParticleGroup getSmokeParticles() {
		return smokeParticles;
	}

	public void addObject(Object object) {
		objects.add(object);
		if (object instanceof BaseEntity) ((BaseEntity) object).init();
	}

	public void removeObject(Object object) {
		if (!objects.remove(object)) return;
		if (object instanceof BaseEntity) {
			((BaseEntity) object).setWasRemoved(true);
			((BaseEntity) object).cleanup();
		}
	}

	public void addAnimation(BaseAnimation animation) {
		animations.add(animation);
	}

	public void addEmitter(BaseAnimation emitter) {
		animations.add(emitter);
	}

	/**
	 * A glow that fades over duration seconds (and, in the longer form, brightens over rampUp
	 * first).
	 */
	public void addHitParticle(Vector2f loc, Vector2f vel, float size, float duration, float rampUp, Color color) {
		SmoothParticle p = new SmoothParticle(color, size);
		p.setPos(loc.x, loc.y);
		p.setVel(vel.x, vel.y);
		p.setMaxAge(duration);
		p.setRampUpPeriod(rampUp);
		hitParticles.add(p);
	}

	public void addHitParticle(Vector2f loc, Vector2f vel, float size, float duration, Color color) {
		addHitParticle(loc, vel, size, duration, 0f, color);
	}

	@SuppressWarnings("unchecked")
	public void advance(float amount) {
		if (paused) return;
		customDataWithTimeout.advance(amount);

		List<BaseEntity> entities = new ArrayList<BaseEntity>(objects.getList(BaseEntity.class));
		List<Planet> planets = objects.getList(Planet.class);
		for (BaseEntity e : entities) {
			e.advance(amount);
			if (e instanceof Planet) continue;
			Vector2f loc = e.getLocation();
			loc.x += e.getVelocity().x * amount;
			loc.y += e.getVelocity().y * amount;
			e.setFacing(Utils.normalizeAngle(e.getFacing() + e.getAngularVelocity() * amount));
			if (e instanceof Ship) {
				for (Planet planet : planets) {
					float pull = planet.getGravityBonus((Ship) e);
					if (pull <= 0) continue;
					Vector2f dir = Utils.normalize(Vector2f.sub(planet.getLocation(), loc, new Vector2f()));
					e.getVelocity().x += dir.x * pull * amount;
					e.getVelocity().y += dir.y * pull * amount;
				}
			}
		}
		if (nebula != null) nebula.advance(amount);

		collisionChecker.checkCollisions(new ArrayList<CollisionEntity>(objects.getList(CollisionEntity.class)), amount);

		for (CombatFleetManager manager : fleetManagers) {
			manager.advance(amount);
		}
		for (BattleGroupAI ai : battleGroupAIs) {
			ai.advance(amount);
		}

		for (Ship ship : (List<Ship>) objects.getList(Ship.class)) {
			if (ship.isHulk() || ship.getVelocity().length() < 10f) {
				contrails.fadeContrail(ship);
				continue;
			}
			if (!contrails.hasContrail(ship)) {
				contrails.addContrail(ship, new Color(150, 200, 255, 150), ship.getCollisionRadius() * 0.5f, 1.5f, 5f, 10f, 1f,
						ContrailEngine.ContrailWidthMode.WIDEN, EngineSlot.BlendMode.GLOW);
			}
			Vector2f back = Utils.getUnitVector(ship.getFacing());
			back.scale(-ship.getCollisionRadius() * 0.8f);
			Vector2f.add(back, ship.getLocation(), back);
			contrails.addNode(ship, back, new Vector2f(), 1f);
		}
		contrails.advance(amount);

		smoothParticles.advance(amount);
		smokeParticles.advance(amount);
		hitParticles.advance(amount);
		for (BaseAnimation animation : new ArrayList<BaseAnimation>(animations)) {
			animation.advance(amount);
			if (animation.isDone()) animations.remove(animation);
		}

		for (BaseEntity e : new ArrayList<BaseEntity>(objects.getList(BaseEntity.class))) {
			if (e.isExpired()) removeObject(e);
		}

		if (starField != null) {
			starField.updateRegion(viewport.getLLX(), viewport.getLLY(), viewport.getVisibleWidth(), viewport.getVisibleHeight());
		}
	}

	/**
	 * Draws the battle in world coordinates; the caller sets up the projection of the viewport.
	 */
	@SuppressWarnings("unchecked")
	public void render() {
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		if (starField != null) starField.render2(0, 0);
		if (nebula != null) nebula.renderBelow(viewport);
		List<BaseEntity> entities = objects.getList(BaseEntity.class);
		for (CombatEngineLayers layer : CombatEngineLayers.values()) {
			if (layer == CombatEngineLayers.SHIPS_LAYER) contrails.render();
			for (BaseEntity e : entities) {
				if (e.getActiveLayers().contains(layer)) e.render(layer, viewport);
			}
		}
		if (nebula != null) nebula.renderAbove(viewport);
		GL11.glEnable(GL11.GL_BLEND);
		smokeParticles.render(0, 0);
		smoothParticles.render(0, 0);
		hitParticles.render(0, 0);
		ShapeBatch.renderAll();
	}
}
