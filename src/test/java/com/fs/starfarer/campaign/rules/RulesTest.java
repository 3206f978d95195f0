/*
 * Loads the rules table and checks that rules are grouped by trigger, parsed into text and
 * options, and picked by best score against the "local" memory. pick wraps Rules.pickBestRule with
 * an empty first argument and returns the rule id, or null when no rule matches. Rules keeps
 * static state: loadRules replaces the table and Rules.random drives tie-breaking. Each test
 * therefore reloads before using the table, and the typo test reloads the default assets in
 * finally so that later tests see the normal rules.
 */
package com.fs.starfarer.campaign.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;

public class RulesTest {

	private static String pick(String trigger, Memory local) {
		Map<String, MemoryAPI> map = new HashMap<String, MemoryAPI>();
		map.put("local", local);
		Rule rule = Rules.pickBestRule("", trigger, null, map);
		return rule == null ? null : rule.getId();
	}

	@Test
	public void loadsRulesCsvAndPicksTheBestScoringMatch() throws Exception {
		// With null the rules load from the default assets, where OpenInteractionDialog has three
		// rules; the second is the relay greeting, with two text entries and a first option "scan"
		// at order 10.
		Rules.loadRules(null);
		List<Rule> greetings = Rules.getRulesForTrigger("OpenInteractionDialog");
		assertEquals(3, greetings.size());
		Rule relay = greetings.get(1);
		assertEquals(2, relay.getText().size());
		assertEquals(10f, relay.getOptions().get(0).order, 0f);
		assertEquals("scan", relay.getOptions().get(0).id);

		Memory local = new Memory();
		assertEquals("greeting", pick("OpenInteractionDialog", local));
		// Setting the tag makes relayGreeting outscore the plain greeting; raising
		// $timesSeenPlayer to 11 then lets relayKnownPlayer outscore both.
		local.set("$tag:comm_relay", true);
		assertEquals("relayGreeting", pick("OpenInteractionDialog", local));
		local.set("$timesSeenPlayer", 11);
		assertEquals("relayKnownPlayer", pick("OpenInteractionDialog", local));
		Map<String, MemoryAPI> map = new HashMap<String, MemoryAPI>();
		map.put("local", local);
		// With every condition met, all three rules match; passing "greeting" as the first
		// argument narrows the result to two.
		assertEquals(3, Rules.getMatchingRules("", "OpenInteractionDialog", null, map).size());
		assertEquals(2, Rules.getMatchingRules("greeting", "OpenInteractionDialog", null, map).size());
		assertEquals(null, pick("NoSuchTrigger", local));

		// the script of the picked rule runs against the same memories
		for (RuleExpression line : relay.getScript()) line.execute(relay.getId(), null, map);
		// The relay rule's script raised $timesSeenPlayer from 11 to 12.
		assertEquals(12f, local.getFloat("$timesSeenPlayer"), 0f);
	}

	@Test
	public void rulesTiedOnScoreArePickedAtRandomAndASeedRepeatsThePick() throws Exception {
		Rules.loadRules(null);
		// Adding to the list returned by getRulesForTrigger makes the new rules pickable, and with
		// empty conditions the two rules tie, so pickBestRule has to break the tie.
		Rules.getRulesForTrigger("Tie").add(new Rule("a", "Tie", ""));
		Rules.getRulesForTrigger("Tie").add(new Rule("b", "Tie", ""));
		Set<String> seeded = new HashSet<String>();
		Set<String> unseeded = new HashSet<String>();
		for (int i = 0; i < 40; i++) {
			// Only the pick made right after seeding must repeat across all 40 rounds; the pick
			// that follows it is expected to produce both a and b over those rounds.
			Rules.random = new Random(5);
			seeded.add(pick("Tie", new Memory()));
			unseeded.add(pick("Tie", new Memory()));
		}
		assertEquals(1, seeded.size());
		assertEquals(2, unseeded.size());
	}

	@Test
	public void loadingRefusesLikelyTypos() throws Exception {
		// Each body must make loadRules throw: an assignment in the conditions column, a
		// comparison in the script column, an option in the form $opt:Text, and a duplicated id.
		String[] bad = {
			"x,T,$a = 1,,,",
			"x,T,,$a == 1,,",
			"x,T,,,,$opt:Text",
			"x,T,,,,\nx,T,,,,",
		};
		File dir = Files.createTempDirectory("rules").toFile();
		new File(dir, "data/campaign").mkdirs();
		String old = System.getProperty("com.fs.starfarer.assets");
		// The assets property points loading at the temporary directory that holds
		// data/campaign/rules.csv; finally restores the previous value, or clears the property if
		// it had none.
		System.setProperty("com.fs.starfarer.assets", dir.getPath());
		try {
			for (String rows : bad) {
				Files.write(new File(dir, "data/campaign/rules.csv").toPath(),
						("id,trigger,conditions,script,text,options\n" + rows + "\n").getBytes(StandardCharsets.UTF_8));
				try {
					Rules.loadRules(null);
					fail(rows);
				} catch (RuntimeException e) {
				}
			}
		} finally {
			if (old == null) System.clearProperty("com.fs.starfarer.assets");
			else System.setProperty("com.fs.starfarer.assets", old);
			Rules.loadRules(null);
		}
	}
}
