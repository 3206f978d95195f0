/*
 * Tests Person and Personality against the spec data loaded once in @BeforeClass. It covers rank,
 * post and voice taken from the faction, contact tags, the contact counter, the writeReplace and
 * readResolve serialization hooks, and bravery clamping. CampaignEngine is reset after each test
 * so campaign state set by one test cannot leak into the next.
 */
package com.fs.starfarer.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.api.campaign.PersonImportance;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.Relationship;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.loading.SpecStore;

public class PersonTest {

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	@Test
	public void personTakesRankPostVoiceAndContactsFromItsFaction() {
		Person person = new Person("aggressive");
		assertSame(SpecStore.getSpec(Personality.class, "aggressive"), person.getPersonality());
		assertTrue(person.isDefault());
		person.setFaction("hegemony");
		// Both strings come from the hegemony faction in the loaded data, so they change if that
		// data is edited.
		assertEquals("指挥官", person.getRank());
		assertEquals("舰队指挥官", person.getPost());

		person.setImportanceAndVoice(PersonImportance.VERY_LOW, new Random(1));
		// With seed 1 and VERY_LOW importance, the voice picked is spacer.
		assertEquals("spacer", person.getVoice());
		person.setVoice("captain");
		person.setImportanceAndVoice(PersonImportance.MEDIUM, new Random(1));
		// A voice that is already set survives a later setImportanceAndVoice, and only the
		// importance changes.
		assertEquals("captain", person.getVoice());
		assertEquals(PersonImportance.MEDIUM, person.getImportance());
		person.setVoice(null);
		assertNull(person.getVoice());

		person.addTag("trade");
		person.addTag("unknown");
		person.addTag("military");
		// The tag with no display text is left out, and the other two come back sorted rather than
		// in the order they were added.
		assertEquals(Arrays.asList("军方", "贸易"), person.getSortedContactTagStrings());
		person.clearTags();
		person.getTags().add("lost");
		// Adding to the list from getTags does not reach the person, so the test expects a list
		// detached from its tags.
		assertFalse(person.hasTag("lost"));

		person.decrWantsToContactReasons();
		person.incrWantsToContactReasons();
		// A decrement from zero followed by one increment still leaves the person wanting contact,
		// so the count is expected not to go below zero.
		assertTrue(person.wantsToContactPlayer());
	}

	@Test
	public void savingDropsANeutralRelationshipAndLoadingRestoresDefaults() {
		Person person = new Person();
		Relationship rel = person.getRelToPlayer();
		assertSame(rel, person.getRelToPlayer());
		person.writeReplace();
		// writeReplace drops the neutral relationship, so the next getRelToPlayer builds a fresh
		// one.
		assertNotSame(rel, person.getRelToPlayer());

		person.setImportance(null);
		person.readResolve();
		// readResolve fills a null importance with VERY_LOW and gives a person made without
		// arguments the steady personality.
		assertEquals(PersonImportance.VERY_LOW, person.getImportance());
		assertEquals("steady", person.getPersonality().getId());
	}

	@Test
	public void personalityClampsBraveryAndDefaultsAffinity() {
		Personality aggressive = SpecStore.getSpec(Personality.class, "aggressive");
		assertEquals(1.5f, aggressive.getAffinity(CombatTaskType.ASSAULT), 0f);
		// RECON has no value for aggressive in the data, so it falls back to 1.
		assertEquals(1f, aggressive.getAffinity(CombatTaskType.RECON), 0f);
		Personality p = new Personality("test");
		p.setBravery(12);
		// Bravery is clamped to the range 0..10: 12 becomes 10 and -1 becomes 0.
		assertEquals(10f, p.getBravery(), 0f);
		p.setBravery(-1);
		assertEquals(0f, p.getBravery(), 0f);
	}
}
