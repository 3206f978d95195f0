/*
 * Tests how a ship system moves between its states, and what happens when flux is short. The
 * Listener records each callback as a short tag and simulates a flux pool with a maximum of 100. A
 * real ship's shield system is checked against a manual shield toggle. A charge tracker is checked
 * for ramping down from a partial charge and back up to active.
 */
package com.fs.starfarer.combat.systems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.trackers.ChargeState;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.ShipFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ShipSystemControllerTest {

	/**
	 * raiseFlux refuses any amount that would push flux past maxFlux and otherwise adds it;
	 * restoreFlux subtracts.
	 */
	static class Listener implements ShipSystemController.ShipSystemListener {
		List<java.lang.String> events = new ArrayList<java.lang.String>();
		float flux = 0f;
		float maxFlux = 100f;
		public void systemChargingUp() { events.add("in"); }
		public void systemActivated() { events.add("active"); }
		public void systemChargingDown() { events.add("out"); }
		public void systemDeactivated() { events.add("cooldown"); }
		public void systemCooldownFinished() { events.add("idle"); }
		public void failedToActivateDueToAmmo() { events.add("ammo"); }
		public void failedToActivateDueToFlux() { events.add("flux"); }
		public boolean raiseFlux(float amount, boolean checkOnly) {
			if (flux + amount > maxFlux) return false;
			flux += amount;
			return true;
		}
		public void restoreFlux(float amount, boolean enteredState) { flux -= amount; }
		public boolean canBeDeactivated() { return true; }
		public boolean canBeActivated() { return true; }
		public boolean usesAmmoForActivation() { return false; }
	}

	@Test
	public void systemCyclesThroughItsStates() {
		Listener l = new Listener();
		// With these timings a single activation leaves charge-up within 1.1 s, and 80 ticks of
		// 0.1 s carry the system through active, charge-down and cooldown back to idle.
		ShipSystemController c = new ShipSystemController(1f, 2f, 1f, 3f, 0f, 10f, 0, 0f, false, false, l);
		c.advance(true, 0.5f);
		assertEquals(SystemState.IN, c.getState());
		// Starting the activation raised the listener's flux from 0 to 10.
		assertEquals(10f, l.flux, 0.001f);
		c.advance(false, 0.6f);
		assertEquals(SystemState.ACTIVE, c.getState());
		for (int i = 0; i < 80; i++) c.advance(false, 0.1f);
		assertEquals(SystemState.IDLE, c.getState());
		assertEquals("[in, active, out, cooldown, idle]", l.events.toString());
	}

	@Test
	public void activationFailsWithoutFluxRoom() {
		Listener l = new Listener();
		// At 95 of 100 flux there are only 5 left, so raising 10 fails: the state stays IDLE and
		// only the flux event is recorded.
		l.flux = 95f;
		ShipSystemController c = new ShipSystemController(1f, 2f, 1f, 3f, 0f, 10f, 0, 0f, false, false, l);
		c.advance(true, 0.1f);
		assertEquals(SystemState.IDLE, c.getState());
		assertEquals("[flux]", l.events.toString());
	}

	@Test
	public void shieldSystemRaisesTheShieldAndCoolsDownWhenItIsLowered() throws Exception {
		ResourceLoaderState.loadAll();
		Ship ship = ShipFactory.createShip(SpecStore.getSpec(HullVariantSpec.class, "wolf_Strike"), true, null, null, null);
		assertTrue(ship.getSystem() instanceof ShieldSystem);
		ship.getSystem().activate();
		ship.advance(0.1f);
		assertTrue(ship.getShield().isOn());
		assertTrue(ship.getSystem().isActive());
		// Toggling the shield by hand while the system is active lowers the shield within two 0.1
		// s frames.
		ship.giveCommand(new Ship.Command(Ship.CommandType.TOGGLE_SHIELD, null));
		ship.advance(0.1f);
		ship.advance(0.1f);
		assertTrue(ship.getShield().isOff());
		// the shield lowered by hand while the system is on (for 4 s): it goes to cooldown
		assertFalse(ship.getSystem().isActive());
	}

	@Test
	public void chargeTrackerRampsDownFromWhereItWas() {
		final List<ChargeState> states = new ArrayList<ChargeState>();
		// The tracker class is named String, so it is written in full to keep it apart from
		// java.lang.String.
		com.fs.starfarer.combat.entities.ship.trackers.String tracker = new com.fs.starfarer.combat.entities.ship.trackers.String(1f, 2f, true, true,
				new com.fs.starfarer.combat.entities.ship.trackers.String.ChargeListener() {
					public void onStateChange(ChargeState from, ChargeState to) {
						states.add(to);
					}
				});
		tracker.advance(true, 0.25f);
		tracker.advance(false, 0f);
		assertEquals(ChargeState.CHARGING_DOWN, tracker.getState());
		// a quarter charged up leaves three quarters of the way down still to go: 0.5 s of 2 s
		assertEquals(1.5f, tracker.getCharge(), 0.001f);
		// 0.6 s more is longer than the 0.5 s left of the ramp-down, so the tracker reaches IDLE.
		tracker.advance(false, 0.6f);
		assertEquals(ChargeState.IDLE, tracker.getState());
		tracker.advance(true, 1.2f);
		assertEquals(ChargeState.ACTIVE, tracker.getState());
		assertTrue(states.contains(ChargeState.CHARGING_UP));
	}
}
