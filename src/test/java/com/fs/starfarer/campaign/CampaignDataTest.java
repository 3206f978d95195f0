/*
 * Tests three campaign data holders. Specs are loaded once for the class and the engine is reset
 * after each test. The first test covers FactionManager's factions and relations. The second
 * covers CommDirectory's ordered entries. The third covers the control groups and ability bars
 * that CampaignUIPersistentData keeps.
 */
package com.fs.starfarer.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.rpg.Person;

public class CampaignDataTest {

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	@Test
	public void factionsComeFromSpecsAndRelationsAreSymmetricAndClamped() {
		FactionManager factions = new FactionManager();
		// The five factions come from the loaded specs, and the player's faction is among them. A
		// faction's relation to itself is 1, while a pair with no set value starts at 0.
		assertEquals(5, factions.getAllFactions().size());
		assertEquals("player", factions.getPlayerFaction().getId());
		assertEquals("pirates", factions.getPirateFaction().getId());
		assertEquals(1f, factions.getRelation("pirates", "pirates").getValue(), 0f);
		FactionManager.Relation relation = factions.getRelation("hegemony", "pirates");
		assertEquals(0f, relation.getValue(), 0f);
		// One Relation object serves both orders of the pair, so a single set changes both views.
		// Values are clamped to -1..1, so -3 becomes -1 and 2 becomes 1.
		assertSame(relation, factions.getRelation("pirates", "hegemony"));
		relation.setValue(-3f);
		assertEquals(-1f, factions.getRelation("pirates", "hegemony").getValue(), 0f);
		relation.setValue(2f);
		assertEquals(1f, relation.getValue(), 0f);
		// A null faction id gives no relation instead of an error.
		assertNull(factions.getRelation(null, "pirates"));
	}

	@Test
	public void theCommDirectoryKeepsPeopleInOrder() {
		CommDirectory directory = new CommDirectory();
		Person a = new Person(), b = new Person(), c = new Person(), d = new Person();
		String idA = directory.addPerson(a);
		directory.addPerson(b);
		// Adding a person who is already present returns the existing entry's id and adds no
		// second entry.
		assertEquals(idA, directory.addPerson(a));
		directory.addPerson(c, 0);
		// an index past the end still inserts before the last entry
		directory.addPerson(d, 10);
		// Trace of the inserts: a, b becomes c, a, b after c goes in at 0. Index 10 then places d
		// before the last entry b, giving c, a, d, b.
		assertEquals(Arrays.asList(c, a, d, b), Arrays.asList(data(directory, 0), data(directory, 1), data(directory, 2), data(directory, 3)));
		assertEquals(idA, directory.getEntryForPerson(a).getId());
		assertNull(directory.getEntryForPerson("nobody"));

		// Entries can be removed by id, by person, or by entry object. After the three removals
		// only d is left, and it moves to index 0.
		directory.removeEntry(idA);
		directory.removePerson(b);
		directory.removeEntry(directory.getEntryForPerson(c));
		assertEquals(1, directory.getEntriesCopy().size());
		assertSame(d, data(directory, 0));
		directory.clear();
		assertTrue(directory.getEntries().isEmpty());
	}

	/**
	 * Returns the data held by the directory entry at index, which in these tests is the Person
	 * that was added.
	 */
	private static Object data(CommDirectory directory, int index) {
		return directory.getEntries().get(index).getEntryData();
	}

	@Test
	public void uiDataKeepsControlGroupsAndAbilityBars() {
		CampaignUIPersistentData data = CampaignEngine.getInstance().getUIData();
		FleetMember one = new FleetMember(0, "wolf_Strike", FleetMemberType.SHIP);
		FleetMember two = new FleetMember(0, "wolf_Strike", FleetMemberType.SHIP);
		CampaignUIPersistentData.ControlGroups groups = data.getControlGroups();
		// A member is in only one group at a time, so adding one to group 3 takes it out of group
		// 1. Group 1 then holds only two's id. A member in no group gives -1.
		groups.addToGroup(1, one);
		groups.addToGroup(1, two);
		groups.addToGroup(3, one);
		assertEquals(Arrays.asList(two.getId()), groups.getGroup(1));
		assertEquals(3, groups.getGroupIndexForFleetMember(one));
		assertEquals(-1, groups.getGroupIndexForFleetMember(new FleetMember(0, "wolf_Strike", FleetMemberType.SHIP)));

		CampaignUIPersistentData.AbilitySlots slots = data.getAbilitySlots();
		// There are five bars. Selecting bar 2 exposes its ten slots, and slot 7 there has id 7
		// and no ability set.
		assertEquals(5, slots.getSlots().length);
		slots.setCurrBarIndex(2);
		assertEquals(10, slots.getCurrSlotsCopy().size());
		assertEquals(7, slots.getCurrSlots()[7].getSlotId());
		assertNull(slots.getCurrSlots()[7].getAbilityId());
	}
}
