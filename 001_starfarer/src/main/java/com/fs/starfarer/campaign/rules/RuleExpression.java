/*
 * Parses one rule string into either a memory operation on a variable (test, negate, compare,
 * assign, increment, decrement) or a call to a command plugin, and evaluates it against a map of
 * named memories. The constructor tokenizes the text, strips an optional trailing score and finds
 * the single recognized operator. It then fills first, second and expireToken, or commandClass and
 * commandParams. execute later reads and writes memory through those fields or passes the
 * parameters to the plugin, and isTrueFor turns that result into a boolean. Command names become
 * full class names by searching configured packages, and found names are kept in a shared static
 * cache.
 */
package com.fs.starfarer.campaign.rules;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.CommandPlugin;
import com.fs.starfarer.api.campaign.rules.ExpressionAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.Misc.Token;
import com.fs.starfarer.api.util.Misc.VarAndMemory;
import com.fs.starfarer.api.util.RuleException;
import com.fs.starfarer.loading.scripts.ScriptStore;
import com.fs.starfarer.settings.StarfarerSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;

public class RuleExpression implements ExpressionAPI{
	
	@SuppressWarnings("unused")
	private static Logger logger = Logger.getLogger(RuleExpression.class);
	
	/**
	 * Only the constructor sets this, and only when the leading token (or the one after '!') is
	 * not a variable; execute uses it to choose between the memory path and the plugin path.
	 */
	private boolean isCommand = false;
	private String commandClass = null;

	private Operator operator = null;
	private Token first = null;
	private Token second = null;
	/**
	 * The constructor's own token list after the command name (and any '!') has been removed from
	 * it.
	 */
	private List<Misc.Token> commandParams = null;
	
	/**
	 * Optional token after the operand of =, ++ or --; execute parses it as a float and passes it
	 * to expire for the written key.
	 */
	private Token expireToken = null;
	private String expression;
	
	/**
	 * Stays 1 unless the last token is a literal "score:N", e.g. "$x > 3 score:5" gives 5.
	 */
	private int score = 1;

	/**
	 * Filled once by the static initializer; its order decides which package wins when several
	 * hold a class with the same name.
	 */
	private static final List<String> commandPackages = new ArrayList<String>();
	private static Map<String, String> commandClassCache = null;
	
	/**
	 * Checks the packages listed under "ruleCommandPackages" in the settings;
	 * returns the full ("real") classname of the class where the supplied command plugin
	 * has been found. ("com.fs.starfarer.api.impl...etc.")
	 */
	public static String getCommandClass(String cmdName) {
		// Only successful lookups are cached, so an unknown name searches every package again on
		// each call.
		if (commandClassCache.containsKey(cmdName)) {
			return commandClassCache.get(cmdName);
		}
		
		// Collected only so the error message can list every package tried.
		String packagesChecked = "";
		for (String pkg : commandPackages) {
			packagesChecked += pkg + "\n";
			String className = pkg + "." + cmdName;
			try {
				// A package matches only if the class loads through the parent of the script class
				// loader and a no-argument instance can be made; any exception, including a
				// missing class, moves on to the next package.
				Object obj = Class.forName(className, false, ScriptStore.getScriptClassLoader().getParent()).newInstance();
			} catch (Exception e) {
				continue;
			}
			commandClassCache.put(cmdName, className);
			return className;
		}
		// Also reached when the package list is empty.
		throw new RuntimeException("Command [" + cmdName + "] not found in packages:\n" + packagesChecked);
	}
	
	static {
		try {
			// Packages are copied in settings order; if reading fails partway, those already added
			// stay and the default package is appended after them.
			JSONArray array = StarfarerSettings.getSettingsJson().getJSONArray("ruleCommandPackages");
			for (int i = 0; i < array.length(); i++) {
				String pkg = array.getString(i);
				commandPackages.add(pkg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			commandPackages.add("com.fs.starfarer.api.impl.campaign.rulecmd");
		}
		// getCommandClass depends on this map, so it only works after the static initializer has
		// run.
		commandClassCache = new HashMap<String, String>();
	}

	public Operator getOperatorEnum() {
		return operator;
	}

	public Token getFirst() {
		return first;
	}

	public Token getSecond() {
		return second;
	}
	
	public List<Token> getCommandParams() {
		return commandParams;
	}
	
	public void setCommandParams(List<Token> commandParams) {
		this.commandParams = commandParams;
	}

	public RuleExpression(String str) {
		this.expression = str.trim();
		List<Token> tokens = Misc.tokenize(expression);
		
		// Nothing to classify, so the constructor fails before any field is set.
		if (tokens.isEmpty()) throw new RuleException("No tokens found in string: [" + expression + "]");
		
		Token lastToken = tokens.get(tokens.size() - 1);
		// substring(6) skips the "score:" prefix. A remainder that is not a number throws
		// NumberFormatException here, before the try block, so it is not wrapped in RuleException.
		if (lastToken.isLiteral() && lastToken.string.startsWith("score:")) {
			score = Integer.parseInt(lastToken.string.substring(6));
			tokens.remove(lastToken);
		}
		
		// Operator tokens that parseOperator does not know are ignored, while a second recognized
		// operator is an error.
		for (Token t : tokens) {
			if (t.isOperator()) {
				Operator op = parseOperator(t.string);
				if (op != null && operator == null) {
					operator = op;
				} else if (op != null) {
					throw new RuleException("Multiple operators in string: [" + expression + "]");
				}
			}
		}
		
		try {
			// This branch assumes '!' is token 0 and its operand token 1. A non-variable operand
			// is a command name, so removing index 0 twice drops both '!' and the name, e.g.
			// "!SomeCmd a b" leaves params [a, b].
			if (operator == Operator.NOT) {
				second = null;
				if (!tokens.get(1).isVariable()) {
					commandClass = getCommandClass(tokens.get(1).string);
					tokens.remove(0);
					tokens.remove(0);
					commandParams = tokens;
					isCommand = true;
				} else {
					first = tokens.get(1);
				}
			} else if (!tokens.get(0).isVariable()){
				if (operator != null) {
					throw new RuleException("Operators (except for '!') not allowed in command invocations; " +
									"operations must involve at least one variable and it must be first: [" + 
									expression + "]");
				}
				commandClass = getCommandClass(tokens.get(0).string);
				tokens.remove(0);
				commandParams = tokens;
				isCommand = true;
			} else {
				if (operator != null) {
					// For "$n ++ 30", index 0 is the variable and index 2, after the operator, is
					// the expiry.
					if (operator == Operator.INCR || operator == Operator.DECR) {
						first = tokens.get(0);
						if (tokens.size() > 2) {
							expireToken = tokens.get(2);
						} else {
							expireToken = null;
						}
					}
					else {
						// This assumes the layout variable, operator, operand. Only = reads an
						// expiry at index 3, so "$met = true 30" stores the text "true" and
						// expires it after 30.
						first = tokens.get(0);
						second = tokens.get(2);
						if (operator == Operator.ASSIGNMENT && tokens.size() > 3) {
							expireToken = tokens.get(3);
						} else {
							expireToken = null;
						}
					}
				} else { // no operator, implied "is", so just need a variable reference
					// A bare variable becomes IS, whose value isTrueFor then interprets.
					operator = Operator.IS;
					first = tokens.get(0);
				}
			}
		} catch (RuntimeException e) {
			throw new RuleException(e);
		}
	}
	
	public int getScore() {
		return score;
	}
	
	/**
	 * Returns null for unrecognized text; matching is exact, so "!=" never matches the "!" case.
	 */
	private Operator parseOperator(String op) {
		Operator operator = null;
		if (op.equals("=")) operator = Operator.ASSIGNMENT;
		else if (op.equals("!")) operator = Operator.NOT;
		else if (op.equals("!=")) operator = Operator.NOT_EQUAL;
		else if (op.equals("==")) operator = Operator.EQUAL;
		else if (op.equals(">=")) operator = Operator.GT_EQUAL;
		else if (op.equals("<")) operator = Operator.LESS_THAN;
		else if (op.equals("<=")) operator = Operator.LT_EQUAL;
		else if (op.equals(">")) operator = Operator.GREATER_THAN;
		else if (op.equals("++")) operator = Operator.INCR;
		else if (op.equals("--")) operator = Operator.DECR;
		return operator;
	}
	
	/**
	 * Returns true only when the result is Boolean.TRUE or a string reading "true" after
	 * lowercasing and trimming; null, numbers and any other value give false.
	 */
	public boolean isTrueFor(String ruleId, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
		Object result = execute(ruleId, dialog, memoryMap);
		if (result == null) return false;
		if (result instanceof String) {
			if (((String)result).toLowerCase().trim().equals("true")) return true;
		} else if (result instanceof Boolean && (Boolean)result == Boolean.TRUE) {
			return true;
		}
		return false;
	}

	/**
	 * Memory expressions never add options; for commands the answer comes from the plugin instance
	 * that ScriptStore returns for commandClass.
	 */
	public boolean doesCommandAddOptions() {
		if (!isCommand) return false;
		
		CommandPlugin cmd = (CommandPlugin) ScriptStore.getScriptInstance(commandClass);
		return cmd.doesCommandAddOptions();
	}
	
	public int getOptionOrder(Map<String, MemoryAPI> memoryMap) {
		// Memory expressions report order 0; commands ask the plugin, passing their parameters and
		// the memories.
		if (!isCommand) return 0;
		
		CommandPlugin cmd = (CommandPlugin) ScriptStore.getScriptInstance(commandClass);
		return cmd.getOptionOrder(commandParams, memoryMap);
	}
	
	/**
	 * On the memory path this returns the stored value for IS, a Boolean for comparisons, or null
	 * for writes; on the command path it returns the plugin's Boolean, inverted when the
	 * expression began with '!'.
	 */
	public Object execute(String ruleId, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
		try {
			if (!isCommand) {
				String firstKey = null;
				String secondKey = null;
				MemoryAPI firstMem = null, secondMem = null;
				
				// A variable token names both the key and which memory in memoryMap holds it.
				if (first != null && first.isVariable()) {
					VarAndMemory v = first.getVarNameAndMemory(memoryMap);
					firstKey = v.name;
					firstMem = v.memory;
				}
				if (second != null && second.isVariable()) {
					VarAndMemory v = second.getVarNameAndMemory(memoryMap);
					secondKey = v.name;
					secondMem = v.memory;
				}
				
				if (operator == Operator.IS) { // single argument, no operator
					if (!first.isVariable()) throw new RuleException("Expression without an operator must be a variable (" + expression + ")");
					return firstMem.get(firstKey);
				} else if (operator == Operator.NOT) {
					if (!first.isVariable()) throw new RuleException("Operand of a ! (not) operator must be a variable (" + expression + ")");
					// getBoolean supplies the value to negate; how it treats an unset key is left
					// to the memory.
					return !firstMem.getBoolean(firstKey);
				} else if (operator == Operator.INCR) {
					// Reads the current value as a float and stores one more; any expiry is
					// applied again on each increment.
					firstMem.set(firstKey, firstMem.getFloat(firstKey) + 1);
					if (expireToken != null) {
						float expire = Float.parseFloat(expireToken.string);
						firstMem.expire(firstKey, expire);
					}
					return null;
				} else if (operator == Operator.DECR) {
					firstMem.set(firstKey, firstMem.getFloat(firstKey) - 1);
					if (expireToken != null) {
						float expire = Float.parseFloat(expireToken.string);
						firstMem.expire(firstKey, expire);
					}
					return null;
				}
				
				// For binary operators, a literal contributes its own text and a variable
				// contributes its stored value.
				Object v1, v2;
				v2 = null;
				if (second.isLiteral()) {
					v2 = second.string;
				} else if (second.isVariable()) {
					v2 = secondMem.get(secondKey);
				} else if (second.isOperator()) {
					throw new RuleException("Right side of an operation can not be another operator (" + expression + ")");
				}
				v1 = null;
				if (first.isLiteral()) {
					v1 = first.string;
				} else if (first.isVariable()) {
					v1 = firstMem.get(firstKey);
				} else if (first.isOperator()) {
					throw new RuleException("Left side of an operation can not be another operator (" + expression + ")");
				}
				if (operator == Operator.ASSIGNMENT) {
					if (!first.isVariable()) throw new RuleException("Left side of an assignment must be a variable (" + expression + ")");
					// Stores v2, which is either the literal text or the value of another
					// variable, never a number parsed from it.
					firstMem.set(firstKey, v2);
					if (expireToken != null) {
						float expire = Float.parseFloat(expireToken.string);
						firstMem.expire(firstKey, expire);
					}
					return null;
				}
				
				// A missing value on one side counts as 0. With $credits unset, "$credits < 2000"
				// compares 0 with 2000 and is true.
				if (operator == Operator.EQUAL || 
					operator == Operator.LESS_THAN ||
					operator == Operator.GREATER_THAN ||
					operator == Operator.LT_EQUAL ||
					operator == Operator.GT_EQUAL
					) {
					if (v1 == null && v2 != null) v1 = 0;
					if (v2 == null && v1 != null) v2 = 0;
				}
				// When both values are missing, only == is true; != lands here too and gives
				// false.
				if (v1 == null && v2 == null) {
					if (operator == Operator.EQUAL) return true;
					return false;
				}
				if (v1 != null && v2 != null) {
					switch (operator) {
						case EQUAL: {
							// Integers are widened to Float so that stored 11 and literal "11"
							// become 11.0 and 11.0, whose string forms match.
							if (v1 instanceof Integer) {
								v1 = new Float((Integer)v1);
							}
							if (v2 instanceof Integer) {
								v2 = new Float((Integer)v2);
							}
							// Matches a value counted as 0 against the text "false", so "$flag ==
							// false" with $flag unset is true.
							if (v1.equals(0f) && v2.equals("false")) {
								return true;
							}
							if (v2.equals(0f) && v1.equals("false")) {
								return true;
							}
							if ((v1 instanceof String || v1 instanceof Boolean || v1 instanceof Float) &&
								(v2 instanceof String || v2 instanceof Boolean || v2 instanceof Float)) {
								if (v1 instanceof Float || v2 instanceof Float) {
									if (v1 instanceof Float && v2 instanceof String) {
										try {
											v2 = new Float(Memory.parseFloat((String)v2));
										} catch (Throwable e) {}
									}
									if (v2 instanceof Float && v1 instanceof String) {
										try {
											v1 = new Float(Memory.parseFloat((String)v1));
										} catch (Throwable e) {}
									}
								}
								// Mixed strings, booleans and floats compare by string form after
								// the conversions above.
								return v1.toString().equals(v2.toString());
							}
							// Any other value types fall back to equals.
							return v1.equals(v2);
						}
						case NOT_EQUAL: {
							// Numbers compare by value, as with ==, so 10, 10.0 and "10" are equal.
							if (v1 instanceof Number || v2 instanceof Number) {
								try {
									return Memory.parseFloat(v1.toString()) != Memory.parseFloat(v2.toString());
								} catch (Throwable e) {}
							}
							if ((v1 instanceof String || v1 instanceof Boolean || v1 instanceof Float) &&
								(v2 instanceof String || v2 instanceof Boolean || v2 instanceof Float)) {
								return !v1.toString().equals(v2.toString());
							}
							return !v1.equals(v2);
						}
						case LESS_THAN: {
							// Ordering compares the float readings of both string forms; a value
							// that cannot be read as a number throws and is handled by the outer
							// catch.
							if (Memory.parseFloat(v1.toString()) < Memory.parseFloat(v2.toString())) return true;
							return false; 
						}
						case GREATER_THAN: {
							if (Memory.parseFloat(v1.toString()) > Memory.parseFloat(v2.toString())) return true;
							return false; 
						}
						case LT_EQUAL: {
							if (Memory.parseFloat(v1.toString()) <= Memory.parseFloat(v2.toString())) return true;
							return false; 
						}
						case GT_EQUAL: {
							if (Memory.parseFloat(v1.toString()) >= Memory.parseFloat(v2.toString())) return true;
							return false; 
						}
					}
					return null;
				} else {
					if (operator == Operator.NOT_EQUAL) { // if one of the values is null, and the other isn't, not equal returns trues
						if (v2 != null && v2.toString().toLowerCase().equals("null")) return false;
						if (v1 != null && v1.toString().toLowerCase().equals("null")) return false;
						return true;
					}
				}
				return false;
			} else { // it's a command
				
				try {
					// The plugin instance comes from ScriptStore for each call; '!' simply inverts
					// the plugin's boolean.
					CommandPlugin cmd = (CommandPlugin) ScriptStore.getScriptInstance(commandClass);
					
					boolean result = cmd.execute(ruleId, dialog, commandParams, memoryMap);
					if (operator == Operator.NOT) {
						result = !result;
					}
					return result;
				} catch (RuntimeException e) {
					// With a dialog, the error is shown as a highlighted paragraph and null is
					// returned, so isTrueFor gives false. Without a dialog it is rethrown, reaches
					// the outer catch and is logged again.
					logger.warn("Problem with command of class " + commandClass + ": " + e.getMessage(), e);
					if (dialog != null) {
						dialog.getTextPanel().addParagraph(e.getClass().getSimpleName() + ": " + e.getMessage(), Misc.getNegativeHighlightColor());
						return null;
					} else {
						throw e;
					}
				}
			}
			
		} catch (RuntimeException e) {
			// The same handling covers failures on the memory path, such as an unparsable expiry
			// or comparison value.
			logger.warn("Problem with command of class " + commandClass + ": " + e.getMessage(), e);
			if (dialog != null) {
				dialog.getTextPanel().addParagraph(e.getClass().getSimpleName() + ": " + e.getMessage(), Misc.getNegativeHighlightColor());
				return null;
			} else {
				throw e;
			}
		}
	}
	
	public String getCommandClass() {
		return commandClass;
	}
	
	public static void main(String[] args) {
		// Builds one "local" memory and prints several sample evaluations. The assignment samples
		// print false because execute returns null for writes, while "$timesSeenPlayer > 10"
		// prints true for the stored 11.
		Map<String, MemoryAPI> memoryMap = new HashMap<String, MemoryAPI>();
		MemoryAPI mem = new Memory();
		mem.set("$trigger", "OpenInteractionDialog");
		mem.set("$tag:comm_relay", "true");
		mem.set("$timesSeenPlayer", 11);
		memoryMap.put("local", mem);
		RuleExpression expr = new RuleExpression("$tag:comm_relay");
		boolean result = expr.isTrueFor(null, null, memoryMap);
		System.out.println(result);
		
		expr = new RuleExpression("!$commSnifferInstalled");
		result = expr.isTrueFor(null, null, memoryMap);
		System.out.println(result);
		
		expr = new RuleExpression("$timesSeenPlayer > 10");
		result = expr.isTrueFor(null, null, memoryMap);
		System.out.println(result);
		
		expr = new RuleExpression("$playerFleetPoints >=10");
		result = expr.isTrueFor(null, null, memoryMap);
		System.out.println(result);
		
		expr = new RuleExpression("$credits < 2000");
		result = expr.isTrueFor(null, null, memoryMap);
		System.out.println(result);
		
		expr = new RuleExpression("$supplies != 10");
		result = expr.isTrueFor(null, null, memoryMap);
		System.out.println(result);
		
		expr = new RuleExpression("$crew<=310");
		result = expr.isTrueFor(null, null, memoryMap);
		System.out.println(result);
		
		expr = new RuleExpression("$shipsInFleet = \"310\"");
		result = expr.isTrueFor(null, null, memoryMap);
		System.out.println(result);
		
		expr = new RuleExpression("$shipsInFleet==310");
		result = expr.isTrueFor(null, null, memoryMap);
		System.out.println(result);
		
		expr = new RuleExpression("$timesSeen=2");
		result = expr.isTrueFor(null, null, memoryMap);
		System.out.println(result);
	}

	public String getString() {
		return expression;
	}
}
