/*
 * Checks RuleExpression by parsing expression strings and evaluating them against a map of named
 * memories. The eval helper builds a fresh expression for each call and passes null for the first
 * two arguments of isTrueFor, so every result depends only on the memory map. The tests cover the
 * printed output of the console main, comparison and assignment with type coercion, the score
 * suffix, command lookup, and the refusal of malformed input when an expression is constructed.
 */
package com.fs.starfarer.campaign.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.RuleException;

public class RuleExpressionTest {

	private static boolean eval(String expr, Map<String, MemoryAPI> memoryMap) {
		return new RuleExpression(expr).isTrueFor(null, null, memoryMap);
	}

	@Test
	public void mainPrintsTheTenResults() throws Exception {
		// System.out is swapped for a UTF-8 buffer and restored in finally, so a failing main
		// cannot leave later tests writing into the buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			RuleExpression.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Runs of whitespace collapse to single spaces, so the check holds whether main prints its
		// results on one line or on several.
		assertEquals("true true true false true true true false true false",
				out.toString("UTF-8").trim().replaceAll("\\s+", " "));
	}

	@Test
	public void operatorsCoerceNumbersTextAndUnsetValues() {
		Memory local = new Memory();
		Memory entity = new Memory();
		Map<String, MemoryAPI> map = new HashMap<String, MemoryAPI>();
		map.put("local", local);
		map.put("entity", entity);
		local.set("$int", 10);
		local.set("$text", "10");
		local.set("$flag", true);
		entity.set("$name", "relay");

		assertTrue(eval("$int == 10", map));
		// The text "10" equals the number 10, so a string of digits is compared as a number.
		assertTrue(eval("$text == 10", map));
		assertFalse(eval("$int != 10", map));
		assertFalse(eval("$text != 10", map));
		assertTrue(eval("$int != 11", map));
		// $unset was never set, yet it equals false and is less than 1, so an unset variable reads
		// as false or zero.
		assertTrue(eval("$unset == false", map));
		assertTrue(eval("$unset < 1", map));
		assertTrue(eval("$flag == true", map));
		assertTrue(eval("$entity.name == relay", map));
		assertFalse(eval("!$flag", map));

		// These calls change the local memory: $int goes from 10 to 11, the unset $count goes from
		// zero to -1, and $text takes the string value of $entity.name.
		eval("$int++", map);
		eval("$count--", map);
		eval("$text = $entity.name", map);
		assertEquals(11f, local.getFloat("$int"), 0f);
		assertEquals(-1f, local.getFloat("$count"), 0f);
		assertEquals("relay", local.getString("$text"));
		assertEquals(7, new RuleExpression("$int > 3 score:7").getScore());
	}

	@Test
	public void commandsRunAndBadExpressionsAreRefused() {
		Map<String, MemoryAPI> map = new HashMap<String, MemoryAPI>();
		map.put("local", new Memory());
		assertTrue(eval("DumpMemory", map));
		assertFalse(eval("!DumpMemory", map));
		assertEquals("com.fs.starfarer.api.impl.campaign.rulecmd.DumpMemory", RuleExpression.getCommandClass("DumpMemory"));

		// The constructor must throw RuleException for each case: an empty string, a chained
		// comparison, a command used in a comparison, and a name that matches no command.
		for (String bad : new String[] {"", "$a == 1 == 2", "DumpMemory == 1", "NoSuchCommand"}) {
			try {
				new RuleExpression(bad);
				fail(bad);
			} catch (RuleException e) {
			}
		}
	}
}
