/*
 * Loads dialogue rules from data/campaign/rules.csv into a static map keyed by trigger, then
 * selects rules whose conditions all hold against a memory map. loadRules has to run before
 * selection, because it clears and refills rulesByTrigger from the CSV rows, parsing each rule's
 * conditions, text variants, options and script lines. getMatchingRules returns every passing
 * rule. pickBestRule keeps only the top-scoring passing rules and draws one, using the static
 * random field for that single draw. getRulesForTrigger creates an empty list on demand, so
 * callers never get null.
 */
package com.fs.starfarer.campaign.rules;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.ExpressionAPI.Operator;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.campaign.rules.Option;
import com.fs.starfarer.api.campaign.rules.RuleAPI;
import com.fs.starfarer.api.impl.campaign.DebugFlags;
import com.fs.starfarer.api.impl.campaign.rulecmd.DumpMemory;
import com.fs.starfarer.api.util.CountingMap;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.loading.scripts.ScriptStore;
import com.fs.starfarer.settings.StarfarerSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rules {

	public static final String ALWAYS_BEST_MATCH = "ALWAYS_BEST_MATCH";
	
	private static Logger log = Logger.getLogger(Rules.class);



	/**
	 * Shared by every method here; an entry appears for any trigger ever looked up, including
	 * triggers no CSV row uses, because getRulesForTrigger inserts an empty list.
	 */
	private static Map<String, List<Rule>> rulesByTrigger = new HashMap<String, List<Rule>>();
	

	/**
	 * Returns, in load order, every rule for the trigger whose conditions are all true, skipping
	 * any rule whose id equals id; a null id skips nothing since equals returns false.
	 */
	public static List<RuleAPI> getMatchingRules(String id, String trigger, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
		List<RuleAPI> matches = new ArrayList<RuleAPI>();
		
		StarfarerSettings.isDevMode();
		boolean debug = DebugFlags.PRINT_RULES_DEBUG_INFO;
		
		List<Rule> rules = getRulesForTrigger(trigger);

		if (debug) log.info("Looking for all matches");
		if (debug) {
			log.info("Memory:");
			new DumpMemory().execute(null, null, null, memoryMap);
		}

		if (debug) log.info("Found " + rules.size() + " rules for trigger [" + trigger + "]");
		for (Rule r : rules) {
			if (r.getId().equals(id)) continue;
			if (debug) log.info("Checking rule: " + r.getId());
			if (debug) log.info("Conditions: " + r.getConditionsText());
			boolean fail = false;
			// Stops at the first false condition, so later conditions of that rule are never
			// evaluated.
			for (RuleExpression c : r.getConditions()) {
				if (!c.isTrueFor(r.getId(), dialog, memoryMap)) {
					if (debug) log.info("Failed condition: " + c.getString());
					fail = true;
					break;
				}
			}
			if (!fail) {
				if (debug) log.info("All conditions passed");
				matches.add(r);
			}
		}

		if (debug) log.info("Number of matches: " + matches.size());
		return matches;
	}

	/**
	 * Score is the sum of getScore over all conditions plus the rule's bonus, and only rules whose
	 * score equals the running best are kept. Because best starts at 0, a rule whose total is
	 * negative is never kept. Example: A scores 3, B 5, C 5; A is added, B clears it and sets best
	 * to 5, C ties and is added, so B or C is picked.
	 */
	public static Rule pickBestRule(String id, String trigger, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
		WeightedRandomPicker<Rule> picker = new WeightedRandomPicker<Rule>();
		int best = 0;
		
		StarfarerSettings.isDevMode();
		boolean debug = DebugFlags.PRINT_RULES_DEBUG_INFO;
		
		List<Rule> rules = getRulesForTrigger(trigger);

		if (debug) log.info("Looking for best match");
		if (debug) {
			log.info("Memory:");
			new DumpMemory().execute(null, null, null, memoryMap);
		}

		if (debug) log.info("Found " + rules.size() + " rules for trigger [" + trigger + "]");
		for (Rule r : rules) {
			if (r.getId().equals(id)) continue;
			if (debug) log.info("Checking rule: " + r.getId());
			if (debug) log.info("Conditions: " + r.getConditionsText());

			boolean fail = false;
			int score = 0;
			for (RuleExpression c : r.getConditions()) {
				if (c.isTrueFor(r.getId(), dialog, memoryMap)) {
					score += c.getScore();
				} else {
					if (debug) log.info("Failed condition: " + c.getString());
					fail = true;
					break;
				}
			}
			
			if (!fail) {
				score += r.getScoreBonus();
				if (debug) log.info("All conditions passed, score " + score);
				
				// A rule with no conditions passes and scores only its bonus.
				if (score == best) {
					picker.add(r);
				} else if (score > best) { // new best!
					picker.clear();
					picker.add(r);
					best = score;
				}
			}
		}

		if (picker.getItems().size() > 0) {
			if (debug) log.info("Number of matches with same score: " + picker.getItems().size() + ", picking one randomly.");
		} else {
			if (debug) log.info("No matches");
		}
		
		
		// Returns null when no rule qualified; the debug log below guards against that.
		Rule pick = null;
		if (random != null) {
			pick = picker.pick(random);
		} else {
			pick = picker.pick();
		}
		// Reset on every call, even with no match, so a seeded Random set by a caller affects
		// exactly one pick.
		random = null;
		if (pick != null && debug) {
			log.info("Picked: " + pick.getId());
		}
		return pick;
	}



	/**
	 * Mutates rulesByTrigger on a miss; loadRules relies on this to create each trigger's list
	 * before adding to it.
	 */
	public static List<Rule> getRulesForTrigger(String triggerId) {
		List<Rule> result = rulesByTrigger.get(triggerId);
		if (result == null) {
			result = new ArrayList<Rule>();
			rulesByTrigger.put(triggerId, result);
		}
		return result;
	}
	
	public static void loadRules(ResourceLoaderState loader) throws IOException, JSONException {
		// Cleared first so a second load does not stack rules onto the old lists.
		rulesByTrigger.clear();
		
		log.info("Loading rules.csv");
		List<String> keyColumns = new ArrayList<String>();
		keyColumns.add("id");
		JSONArray data = LoadingUtils.loadCSV(keyColumns, "data/campaign/rules.csv", true);
		Map<String, String> lastTokenToRule = new LinkedHashMap<String, String>();
		CountingMap<String> counters = new CountingMap<String>();
		for (int i = 0; i < data.length(); ++i) {
			JSONObject row = data.getJSONObject(i);
			String id = row.getString("id");
			// Rows whose id begins with # are skipped entirely.
			if (id.startsWith("#")) continue;
			
			String trigger = row.getString("trigger");
			
			log.info("Loading rule: " + id);
			
			// Carriage returns are stripped so CRLF cells split cleanly on \n; the stored
			// condition text joins lines with spaces for debug output.
			String conds = row.getString("conditions").replaceAll("\\r", "").trim();
			Rule rule = new Rule(id, trigger, conds.replaceAll("\\n", " "));
			String [] condStr = conds.split("\\n");
			for (String s : condStr) {
				// Blank lines and lines starting with # inside a cell are ignored.
				if (s.isEmpty() || s.trim().startsWith("#")) continue;
				RuleExpression cond = new RuleExpression(s.trim());
				rule.getConditions().add(cond);
				
				if (cond.getOperatorEnum() == Operator.ASSIGNMENT) {
					throw new RuntimeException("rule [" + id + "] has = ('assignment') operator in its conditions, this is most likely an error");
				}
				
				// Counts each variable reference after removing every "entity." substring, so
				// "$entity.foo" and "$foo" count as one key; lastTokenToRule keeps the last rule
				// id seen per key.
				if (cond.getFirst() != null && cond.getFirst().isVariable()) {
					String var = cond.getFirst().string.replace("entity.", "");
					counters.add(var);
					lastTokenToRule.put(var, id);
				}
				if (cond.getSecond() != null && cond.getSecond().isVariable()) {
					String var = cond.getSecond().string.replace("entity.", ""); 
					counters.add(var);
					lastTokenToRule.put(var, id);
				}
				if (cond.getCommandParams() != null) {
					for (Misc.Token t : cond.getCommandParams()) {
						if (t.isVariable()) {
							String var = t.string.replace("entity.", "");
							counters.add(var);
							lastTokenToRule.put(var, id);
						}
					}
				}
			}
			
			
			String text = row.optString("text", null);
			if (text != null) {
				// Trailing whitespace is trimmed, then the cell splits on lines holding only OR,
				// e.g. "Hi\nOR\nHello" gives two variants.
				String [] textStr = text.replaceAll("\\s+$", "").split("\nOR\n");
				for (String s : textStr) {
					rule.getText().add(s);
				}
			}
			
			String opts = row.getString("options").replaceAll("\\r", "").trim();
			String [] optStr = opts.split("\\n");
			for (String s : optStr) {
				if (s.isEmpty() || s.trim().startsWith("#")) continue;
				// Two parts mean order 0, e.g. "leave:Leave"; otherwise the first part is parsed
				// as the order, e.g. "10:leave:Leave" gives order 10. A colon inside the text adds
				// a part, so "leave:Say: hi" tries to parse "leave" as a float and throws; a line
				// with no colon has too few parts and also throws.
				String [] optParts = s.split(Pattern.quote(":"));
				Option opt = new Option();
				if (optParts.length == 2) {
					opt.order = 0f;
					opt.id = optParts[0];
					opt.text = optParts[1];
				} else {
					opt.order = Float.parseFloat(optParts[0]);
					opt.id = optParts[1];
					opt.text = optParts[2];
				}
				if (opt.id.startsWith("$")) {
					throw new RuntimeException("Option id starts with $ for rule [" + id + "], this is likely a typo");
				}
				rule.getOptions().add(opt);
			}
			
			// Script lines follow the same CR stripping, splitting and comment skipping as
			// conditions.
			String scr = row.getString("script").replaceAll("\\r", "").trim();
			String [] scrStr = scr.split("\\n");
			for (String s : scrStr) {
				if (s.isEmpty() || s.trim().startsWith("#")) continue;
				RuleExpression cmd = new RuleExpression(s.trim());
				rule.getScript().add(cmd);
				
				if (cmd.getOperatorEnum() == Operator.EQUAL) {
					throw new RuntimeException("rule [" + id + "] has == ('equals') operator in its script, this is most likely an error");
				}
				
				// Each command class named in a script is registered with ScriptStore during
				// loading.
				if (cmd.getCommandClass() != null) {
					ScriptStore.addClass(cmd.getCommandClass());
				}
				if (cmd.getFirst() != null && cmd.getFirst().isVariable()) {
					String var = cmd.getFirst().string.replace("entity.", "");
					counters.add(var);
					lastTokenToRule.put(var, id);
				}
				if (cmd.getSecond() != null && cmd.getSecond().isVariable()) {
					String var = cmd.getSecond().string.replace("entity.", "");
					counters.add(var);
					lastTokenToRule.put(var, id);
				}
				if (cmd.getCommandParams() != null) {
					for (Misc.Token t : cmd.getCommandParams()) {
						if (t.isVariable()) {
							String var = t.string.replace("entity.", "");
							counters.add(var);
							lastTokenToRule.put(var, id);
						}
					}				
				}
			}
			
			// The duplicate check only covers the same trigger; one id reused under a different
			// trigger is accepted.
			for (Rule existing : getRulesForTrigger(trigger)) {
				if (existing.getId().equals(rule.getId())) {
					throw new RuntimeException("Duplicate rule id: " + rule.getId());
				}
			}
			
			getRulesForTrigger(trigger).add(rule);
		}
		
		// Keys are sorted so warnings print alphabetically; keys containing "tag:" or
		// "$market.mc:" are exempt from the single-use warning, which goes to standard output
		// rather than the logger.
		List<String> keys = new ArrayList<String>(counters.keySet());
		Collections.sort(keys);
		for (String key : keys) {
			if (key.contains("tag:")) continue;
			if (key.contains("$market.mc:")) continue;
			
			int count = counters.getCount(key);
			if (count == 1) {
				System.out.println("WARNING: variable [" + key + "] only used once; rule id: [" + lastTokenToRule.get(key) + "]");
			}
		}
	}
	
	
	// used for the next pick only, then cleared
	public static Random random = null;
	
}
