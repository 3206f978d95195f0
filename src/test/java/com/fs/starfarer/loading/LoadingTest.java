/*
 * Loads all resources once for the class, then checks the loaded specs and loading helpers against
 * the test data: faction variant tables and doctrine, name generation and star system positions,
 * sound collection picks, scripts compiled from the data folder into plugins, refusal of bad spec
 * JSON, blowback parsing with the weighted picker, and CSV parsing. The CSV test points the assets
 * system property at a temporary directory and, in finally, restores the earlier value or clears
 * it when there was none.
 */
package com.fs.starfarer.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.api.campaign.events.CampaignEventPlugin;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.loading.FleetVariantTable.VariantGroup;
import com.fs.starfarer.loading.specs.BlowbackSpec;
import com.fs.starfarer.loading.specs.CampaignEventSpec;
import com.fs.starfarer.loading.specs.FactionDoctrine;
import com.fs.starfarer.loading.specs.HullModSpec;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.ProjectileEffectSpec;
import com.fs.starfarer.loading.specs.SoundCollectionSpec;
import com.fs.starfarer.loading.specs.SoundSpec;
import com.fs.starfarer.loading.specs.WeightedSpecPicker;

public class LoadingTest {

	@BeforeClass
	public static void load() throws Exception {
		// Every test in the class reads specs from the store this single load fills.
		ResourceLoaderState.loadAll();
	}

	@Test
	public void factionShipRolesTakeInTheDefaultGroupsAndTheirFallbacks() {
		FactionSpec hegemony = SpecStore.getSpec(FactionSpec.class, "hegemony");
		VariantGroup combat = hegemony.getVariantTable().getGroups().get("combatSmall");
		// The small combat group holds 2 listed variants, and its fallback names the wolf variant.
		assertEquals(2, combat.getVariants().size());
		assertEquals("wolf_Strike", combat.getFallback().getName());
		VariantGroup carriers = hegemony.getVariantTable().getGroups().get("carrierSmall");
		assertEquals(1, carriers.getVariants().size());
		assertEquals(2f, carriers.getFallback().getWeight2(), 0f);
		assertNull(carriers.getFallback2());
		// listed variants by hull, each once; default entries are not listed
		assertEquals(Arrays.asList("wolf_Strike"), hegemony.getVariantTable().getHullVariantIds().getList("wolf"));
		// The first combat variant's FP cost is 6; the default table, reached through a static
		// accessor, prices its first interceptor variant at 3.
		assertEquals(6f, combat.getVariants().get(0).getFPCost(), 0f);
		assertEquals(3f, FactionSpec.getDefaultVariantTable().getGroups().get("interceptor").getVariants().get(0).getFPCost(), 0f);

		FactionDoctrine doctrine = hegemony.getDoctrine();
		assertEquals(3, doctrine.getShipQuality());
		assertEquals(0.5f, doctrine.getShipQualityContribution(), 1e-6f);
		assertEquals(9, doctrine.getTotalStrengthPoints());
		// A fresh doctrine is unequal to the loaded one, but equal after copyTo, and clone is
		// equal too, so equals compares values rather than identity.
		FactionDoctrine copy = new FactionDoctrine();
		assertFalse(copy.equals(doctrine));
		doctrine.copyTo(copy);
		assertEquals(doctrine, copy);
		assertEquals(doctrine, doctrine.clone());
	}

	@Test
	public void namesComeFromTheFactionsCategoriesWithDifferentFirstAndLastNames() throws Exception {
		List<String> pirates = Arrays.asList("Rook", "Sable", "Crow");
		FactionSpec spec = SpecStore.getSpec(FactionSpec.class, "pirates");
		// A fixed seed makes the 20 draws repeatable across runs.
		Random random = new Random(7);
		for (int i = 0; i < 20; i++) {
			FullName name = PersonNameStore.generateNameFromSpec(spec, FullName.Gender.FEMALE, random);
			assertTrue(pirates.contains(name.getFirst()));
			assertTrue(pirates.contains(name.getLast()));
			// Each draw takes both names from the pirates' list and never uses the same name twice
			// in one person.
			assertFalse(name.getFirst().equals(name.getLast()));
		}
		// female first names only; an unknown category takes one that has names
		FactionSpec unknown = new FactionSpec(new JSONObject("{\"id\": \"x\", \"names\": {\"none\": 1}}"));
		// The spec here is built straight from a JSON object holding only an id and a names map
		// with the category none.
		for (int i = 0; i < 20; i++) {
			FullName name = PersonNameStore.generateNameFromSpec(unknown, FullName.Gender.FEMALE, random);
			// Only membership in this pooled list is checked, so the test does not fix which
			// category was taken.
			assertTrue(Arrays.asList("Anna", "Maria", "Ada", "Vance", "Rook", "Sable", "Crow").contains(name.getFirst()));
		}

		// Askonia resolves to (2500, -6000), and an unknown system returns null instead of
		// throwing.
		assertEquals(2500f, StarSystemLocations.getLocation("Askonia").x, 0f);
		assertEquals(-6000f, StarSystemLocations.getLocation("Askonia").y, 0f);
		assertNull(StarSystemLocations.getLocation("Nowhere"));
	}

	@Test
	public void soundGroupsFilterTheSoundsAndStackTheirPitchAndVolume() {
		SoundCollectionSpec engine = SpecStore.getSpec(SoundCollectionSpec.class, "engine_loop");
		// Picking for context combat and frigate size gives the small engine loop, with pitch 1.32
		// where the stored sound, checked below, keeps 1.1, so the pick returns adjusted values
		// without changing the stored entry.
		SoundSpec frigate = engine.pickSound("combat", HullSize.FRIGATE);
		assertEquals("sounds/ships/engine_small.ogg", frigate.getFileName());
		assertEquals(1.32f, frigate.getPitch(), 1e-5f);
		assertEquals(0.8f, frigate.getVolume(), 1e-5f);
		// A null context is accepted, and the capital size selects the large loop.
		SoundSpec capital = engine.pickSound(null, HullSize.CAPITAL_SHIP);
		assertEquals("sounds/ships/engine_large.ogg", capital.getFileName());
		assertEquals(0.9f, capital.getVolume(), 1e-5f);
		// the stored sound is unchanged
		assertEquals(1.1f, engine.getSounds().get(0).getPitch(), 1e-5f);
	}

	@Test
	public void scriptsAreCompiledFromTheDataFolderAndInstantiated() throws Exception {
		CampaignEventSpec spec = SpecStore.getSpec(CampaignEventSpec.class, "supply_convoy");
		// The event comes from a class compiled from the data scripts, and each call to
		// createEventPlugin gives a new instance.
		CampaignEventPlugin event = spec.createEventPlugin(null);
		assertEquals("data.scripts.events.SupplyConvoyEvent", event.getClass().getName());
		assertEquals("supply_convoy", event.getEventType());
		assertNotSame(event, spec.createEventPlugin(null));
		assertEquals(-1, spec.getMaxOngoing());

		JSONObject effects = new JSONObject("{\"onHitEffect\": \"data.scripts.weapons.IonDischargeOnHit\"}");
		// A custom explosion type whose JSON names only an on-hit script yields an on-hit effect
		// and no explosion effect.
		ProjectileEffectSpec projectile = new ProjectileEffectSpec(ProjectileEffectSpec.ExplosionType.CUSTOM, effects);
		assertNotNull(projectile.createOnHitEffect());
		assertNull(projectile.createExplosionEffect());

		LoadingResourceFinder finder = new LoadingResourceFinder();
		// The finder resolves a source path under data/scripts and returns null for a file that is
		// not there.
		assertNotNull(finder.findResource("data/scripts/weapons/IonDischargeOnHit.java"));
		assertNull(finder.findResource("data/scripts/weapons/Missing.java"));
		try {
			// A script class that does not exist fails already in the constructor, with a
			// RuntimeException.
			new ProjectileEffectSpec(ProjectileEffectSpec.ExplosionType.CUSTOM, new JSONObject("{\"onHitEffect\": \"data.scripts.Missing\"}"));
			fail();
		} catch (RuntimeException e) {
		}
	}

	@Test
	public void badSpecDataIsRefused() throws Exception {
		JSONObject hull = LoadingUtils.loadJSON("data/hulls/wolf.ship");
		// Without the hullSize key the HullSpec constructor throws JSONException.
		hull.remove("hullSize");
		try {
			new HullSpec(hull);
			fail();
		} catch (JSONException e) {
		}
		try {
			// A hull mod naming a script class that does not exist is refused with a
			// RuntimeException.
			new HullModSpec(new JSONObject("{\"id\": \"x\", \"cost\": {}, \"script\": \"data.scripts.hullmods.Missing\"}"));
			fail();
		} catch (RuntimeException e) {
		}
		try {
			// Blowback JSON holding only one of its keys throws JSONException, while a null object
			// returns null.
			BlowbackSpec.fromJson(new JSONObject("{\"particleSizeMin\": 1}"));
			fail();
		} catch (JSONException e) {
		}
		assertNull(BlowbackSpec.fromJson(null));
		// getSpec returns null for an unknown id, while findSpec with false throws instead.
		assertNull(SpecStore.getSpec(HullSpec.class, "nope"));
		try {
			SpecStore.findSpec(HullSpec.class, "nope", false);
			fail();
		} catch (RuntimeException e) {
		}
	}

	@Test
	public void blowbackAndPickerRules() throws Exception {
		// All ten blowback keys are given; the three-value particleColor array becomes an opaque
		// colour with alpha 255.
		BlowbackSpec blowback = BlowbackSpec.fromJson(new JSONObject("{\"particleSizeMin\": 2, \"particleSizeRange\": 3, "
				+ "\"cloudParticleCount\": 4, \"cloudDuration\": 5, \"cloudRadius\": 6, \"blowbackParticleCount\": 7, "
				+ "\"blowbackDuration\": 8, \"blowbackLength\": 9, \"blowbackSpread\": 10, \"particleColor\": [1, 2, 3]}"));
		assertEquals(7, blowback.getBlowbackParticleCount());
		assertEquals(10f, blowback.getBlowbackSpread(), 0f);
		assertEquals(new Color(1, 2, 3, 255), blowback.getParticleColor());
		// The clone holds the very same Color object, not a copy.
		assertSame(blowback.getParticleColor(), blowback.clone().getParticleColor());

		WeightedSpecPicker picker = new WeightedSpecPicker("test");
		SpecEntry a = new SpecEntry();
		SpecEntry b = new SpecEntry();
		picker.add(a);
		// With a as the only entry, pickExcluding(a) still returns a, so exclusion gives way when
		// nothing else is left.
		assertSame(a, picker.pickExcluding(a));
		picker.add(b);
		// Once b is added, twenty picks excluding a all return b.
		for (int i = 0; i < 20; i++) {
			assertSame(b, picker.pickExcluding(a));
		}
	}

	@Test
	public void csvCellsMayBeQuotedAcrossLinesAndRowsWithoutKeysAreSkipped() throws Exception {
		File dir = Files.createTempDirectory("csv").toFile();
		// The file mixes CRLF and LF endings and has a quoted cell with a comma, doubled quotes
		// and a newline, a blank line, a row with an empty id and a row with an empty text.
		Files.write(new File(dir, "t.csv").toPath(), ("id,text\r\n"
				+ "a,\"one, \"\"two\"\"\nthree\"\r\n"
				+ "\n"
				+ ",orphan\n"
				+ "b,\n").getBytes("UTF-8"));
		String old = System.getProperty("com.fs.starfarer.assets");
		System.setProperty("com.fs.starfarer.assets", dir.getPath());
		try {
			// With true, only rows a and b remain out of the four data lines.
			JSONArray rows = LoadingUtils.loadCSV(Arrays.asList("id"), "t.csv", true);
			assertEquals(2, rows.length());
			// Doubled quotes turn into one quote, and the newline inside the quotes stays in the
			// cell.
			assertEquals("one, \"two\"\nthree", rows.getJSONObject(0).getString("text"));
			assertEquals("", rows.getJSONObject(1).getString("text"));
			// With false three rows come back, one more than with true.
			assertEquals(3, LoadingUtils.loadCSV(Arrays.asList("id"), "t.csv", false).length());
			try {
				// A key column, name, that the header lacks makes loading throw JSONException.
				LoadingUtils.loadCSV(Arrays.asList("name"), "t.csv", true);
				fail();
			} catch (JSONException e) {
			}
		} finally {
			// The property is put back whether or not the test passed.
			if (old == null) System.clearProperty("com.fs.starfarer.assets");
			else System.setProperty("com.fs.starfarer.assets", old);
		}
	}
}
