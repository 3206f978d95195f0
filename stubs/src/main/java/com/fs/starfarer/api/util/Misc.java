/* Stand-in for the maker's modding API: the grab bag of static helpers that scripts use
 * (ids, distances and angles, rules.csv tokens, colours). */
package com.fs.starfarer.api.util;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.api.campaign.econ.ImmigrationPlugin;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.api.impl.campaign.population.CoreImmigrationPluginImpl;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import org.lwjgl.util.vector.Vector2f;

public class Misc {

	public static Random random = new Random();

	private static final AtomicLong uidCounter = new AtomicLong(System.currentTimeMillis());

	/**
	 * A new id on each call, unique within the running program.
	 */
	public static String genUID() {
		return Long.toHexString(uidCounter.getAndIncrement());
	}

	public static float getDistance(SectorEntityToken from, SectorEntityToken to) {
		return getDistance(from.getLocation(), to.getLocation());
	}

	public static float getDistance(Vector2f from, Vector2f to) {
		return Utils.getDistance(from, to);
	}

	public static float getAngleInDegrees(Vector2f from, Vector2f to) {
		return Utils.getAngle(from, to);
	}

	public static Color getNegativeHighlightColor() {
		return new Color(255, 85, 85);
	}

	/**
	 * The memory a rules.csv variable names, and the variable's key in it: "$x" is "$x" in the
	 * "local" memory, "$entity.x" is "$x" in the "entity" memory (any prefix that names a memory
	 * of the map works the same way).
	 */
	public static class VarAndMemory {
		public String name;
		public MemoryAPI memory;
	}

	/**
	 * One token of a rules.csv line: a variable ("$..."), an operator, or a literal (a word or a
	 * quoted string, quotes removed).
	 */
	public static class Token {
		public static enum TokenType {
			VARIABLE,
			OPERATOR,
			LITERAL,
		}

		public String string;
		public TokenType type;

		public Token(String string, TokenType type) {
			this.string = string;
			this.type = type;
		}

		public boolean isVariable() {
			return type == TokenType.VARIABLE;
		}

		public boolean isOperator() {
			return type == TokenType.OPERATOR;
		}

		public boolean isLiteral() {
			return type == TokenType.LITERAL;
		}

		public VarAndMemory getVarNameAndMemory(Map<String, MemoryAPI> memoryMap) {
			VarAndMemory result = new VarAndMemory();
			result.name = string;
			result.memory = memoryMap.get("local");
			int dot = string.indexOf('.');
			if (dot > 1) {
				String prefix = string.substring(1, dot);
				if (memoryMap.containsKey(prefix)) {
					result.memory = memoryMap.get(prefix);
					result.name = "$" + string.substring(dot + 1);
				}
			}
			return result;
		}

		public String toString() {
			return string;
		}
	}

	private static boolean isOperatorChar(char c) {
		return c == '=' || c == '!' || c == '<' || c == '>';
	}

	private static boolean isIncrOrDecr(String str, int i) {
		return i + 1 < str.length() && (str.startsWith("++", i) || str.startsWith("--", i));
	}

	/**
	 * Splits a rules.csv line into tokens. Whitespace separates tokens; a quoted string is one
	 * literal; a run of = ! < > is one operator, as are "++" and "--", with or without spaces
	 * around them ("$crew<=310" gives three tokens).
	 */
	public static List<Token> tokenize(String str) {
		List<Token> tokens = new ArrayList<Token>();
		int i = 0;
		int n = str.length();
		while (i < n) {
			char c = str.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '"') {
				int end = str.indexOf('"', i + 1);
				if (end < 0) end = n;
				tokens.add(new Token(str.substring(i + 1, end), Token.TokenType.LITERAL));
				i = end + 1;
			} else if (isOperatorChar(c)) {
				int start = i;
				while (i < n && isOperatorChar(str.charAt(i))) i++;
				tokens.add(new Token(str.substring(start, i), Token.TokenType.OPERATOR));
			} else if (isIncrOrDecr(str, i) && (i + 2 >= n || Character.isWhitespace(str.charAt(i + 2)))) {
				tokens.add(new Token(str.substring(i, i + 2), Token.TokenType.OPERATOR));
				i += 2;
			} else {
				int start = i;
				while (i < n && !Character.isWhitespace(str.charAt(i)) && !isOperatorChar(str.charAt(i))
						&& !(i > start && isIncrOrDecr(str, i))) {
					i++;
				}
				String word = str.substring(start, i);
				Token.TokenType type = word.startsWith("$") ? Token.TokenType.VARIABLE : Token.TokenType.LITERAL;
				tokens.add(new Token(word, type));
			}
		}
		return tokens;
	}

	/**
	 * Replaces each "$name" or "$memory.name" in the text by the value that the memory map holds
	 * for it; tokens with no value are left as they are.
	 */
	public static String replaceTokensFromMemory(String text, Map<String, MemoryAPI> memoryMap) {
		StringBuilder result = new StringBuilder();
		int i = 0;
		int n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			if (c != '$') {
				result.append(c);
				i++;
				continue;
			}
			int end = i + 1;
			while (end < n && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_' ||
					(text.charAt(end) == '.' && end + 1 < n && Character.isLetterOrDigit(text.charAt(end + 1))))) {
				end++;
			}
			String name = text.substring(i, end);
			VarAndMemory v = new Token(name, Token.TokenType.VARIABLE).getVarNameAndMemory(memoryMap);
			if (v.memory != null && v.memory.contains(v.name)) {
				result.append(v.memory.getString(v.name));
			} else {
				result.append(name);
			}
			i = end;
		}
		return result.toString();
	}

	/** Whether the angle lies within the arc of the given width centred on direction (degrees). */
	public static boolean isInArc(float direction, float arc, float angle) {
		return Utils.angleDifference(direction, angle) <= arc / 2f;
	}

	/** A variant id is its hull id, "_", and the variant's name: "wolf_Strike" gives "wolf". */
	public static String getHullIdForVariantId(String variantId) {
		int index = variantId.lastIndexOf('_');
		return index > 0 ? variantId.substring(0, index) : variantId;
	}

	public static float getUnitsPerLightYear() {
		return StarfarerSettings.getFloat("unitsPerLightYear");
	}

	/** Ship quality follows stability: 0 at stability 0, 1 at stability 10. */
	public static float getShipQuality(MarketAPI market) {
		return market.getStabilityValue() / 10f;
	}

	/** The plugin of the market's local resources submarket, or null. */
	public static SubmarketPlugin getLocalResources(MarketAPI market) {
		SubmarketAPI sub = market.getSubmarket("local_resources");
		if (sub == null) return null;
		return sub.getPlugin();
	}

	public static ImmigrationPlugin getImmigrationPlugin(MarketAPI market) {
		return new CoreImmigrationPluginImpl(market);
	}

	/** The market's industry that is not yet functional, or null. */
	public static Industry getCurrentlyBeingConstructed(MarketAPI market) {
		for (Industry ind : market.getIndustries()) {
			if (!ind.isFunctional()) return ind;
		}
		return null;
	}

	public static Vector2f getUnitVectorAtDegreeAngle(float degrees) {
		return Utils.getUnitVector(degrees);
	}

	/** Scales the vector to length 1 in place; a zero vector stays zero. */
	public static Vector2f normalise(Vector2f v) {
		return Utils.normalize(v);
	}

	/** A uniformly random point in the circle around the centre. */
	public static Vector2f getPointWithinRadius(Vector2f center, float radius) {
		Vector2f p = getUnitVectorAtDegreeAngle(random.nextFloat() * 360f);
		p.scale(radius * (float) Math.sqrt(random.nextFloat()));
		return Vector2f.add(p, center, p);
	}

	public static interface FleetFilter {
		boolean accept(CampaignFleetAPI fleet);
	}

	/** The fleets in the token's location within range (centre to centre) that pass the filter. */
	public static List<CampaignFleetAPI> findNearbyFleets(SectorEntityToken from, float range, FleetFilter filter) {
		List<CampaignFleetAPI> result = new ArrayList<CampaignFleetAPI>();
		if (from.getContainingLocation() == null) return result;
		for (CampaignFleetAPI fleet : from.getContainingLocation().getFleets()) {
			if (fleet == from) continue;
			if (getDistance(fleet.getLocation(), from.getLocation()) > range) continue;
			if (filter == null || filter.accept(fleet)) result.add(fleet);
		}
		return result;
	}

	public static List<MarketAPI> getMarketsInLocation(LocationAPI location) {
		List<MarketAPI> result = new ArrayList<MarketAPI>();
		for (MarketAPI market : Global.getSector().getEconomy().getMarkets()) {
			if (market.getPrimaryEntity() != null && market.getPrimaryEntity().getContainingLocation() == location) {
				result.add(market);
			}
		}
		return result;
	}

	/** Markets in the entity's location, hostile to the faction, within maxDist of the entity. */
	public static int getNumHostileMarkets(FactionAPI faction, SectorEntityToken from, float maxDist) {
		int count = 0;
		for (MarketAPI market : getMarketsInLocation(from.getContainingLocation())) {
			if (market.getFaction() == null || !market.getFaction().isHostileTo(faction)) continue;
			if (getDistance(market.getPrimaryEntity().getLocation(), from.getLocation()) > maxDist) continue;
			count++;
		}
		return count;
	}

	/** The player fleet, or the combined fleet of a battle side that the player leads. */
	public static boolean isPlayerOrCombinedPlayerPrimary(CampaignFleetAPI fleet) {
		if (fleet.isPlayerFleet()) return true;
		BattleAPI battle = fleet.getBattle();
		return battle != null && battle.isPlayerPrimary() && battle.getPlayerCombined() == fleet;
	}

	/** The member's own strength estimate, which already weighs its loadout and CR. */
	public static float getMemberStrength(FleetMemberAPI member, boolean withHull, boolean withQuality, boolean withCaptain) {
		// This stub ignores withHull, withQuality and withCaptain and always returns the member's
		// own estimate, unlike the game's version, which uses these flags to choose what goes into
		// the strength.
		return member.getMemberStrength();
	}

	/** A ship that needs no crew: its variant carries the "automated" hull mod. */
	public static boolean isAutomated(FleetMemberAPI member) {
		return member.getVariant() != null && member.getVariant().hasHullMod("automated");
	}

	/** A captain that cannot be taken off the ship (tagged "unremovable"). */
	public static boolean isUnremovable(PersonAPI person) {
		return person != null && person.hasTag("unremovable");
	}

	/** The named bonus of every member of the fleet, each applied to base, added up. */
	public static float getFleetwideTotalMod(CampaignFleetAPI fleet, String dynamicMemberStatId, float base) {
		float total = 0f;
		for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
			total += member.getStats().getDynamic().getMod(dynamicMemberStatId).computeEffective(base);
		}
		return total;
	}

	/** The strings joined as a list: "a", "a 和 b", "a, b, 和 c". */
	public static String getAndJoined(List<String> strings) {
		if (strings.isEmpty()) return "";
		if (strings.size() == 1) return strings.get(0);
		if (strings.size() == 2) return strings.get(0) + " 和 " + strings.get(1);
		String result = "";
		for (int i = 0; i < strings.size() - 1; i++) {
			result += strings.get(i) + ", ";
		}
		return result + "和 " + strings.get(strings.size() - 1);
	}

	private static com.fs.starfarer.api.campaign.MusicPlayerPlugin musicPlayerPlugin =
			new com.fs.starfarer.api.impl.campaign.MusicPlayerPluginImpl();

	public static com.fs.starfarer.api.campaign.MusicPlayerPlugin getMusicPlayerPlugin() {
		return musicPlayerPlugin;
	}

	/** A station supports a battle of a fleet within 1000 units of it, edge to edge. */
	public static boolean isStationInSupportRange(CampaignFleetAPI fleet, CampaignFleetAPI station) {
		return getDistance(fleet, station) - fleet.getRadius() - station.getRadius() < 1000f;
	}

	/** Whether the entity's market, or someone at it, is flagged $missionImportant. */
	public static boolean doesMarketHaveMissionImportantPeopleOrIsMarketMissionImportant(SectorEntityToken entity) {
		MarketAPI market = entity.getMarket();
		if (market == null) return false;
		if (market.getMemoryWithoutUpdate().getBoolean("$missionImportant")) return true;
		for (PersonAPI person : market.getPeopleCopy()) {
			if (person.getMemoryWithoutUpdate().getBoolean("$missionImportant")) return true;
		}
		return false;
	}

	/** Gives a planet without a market a market that holds only its conditions. */
	public static void initConditionMarket(com.fs.starfarer.api.campaign.PlanetAPI planet) {
		if (planet.getMarket() != null) return;
		MarketAPI market = Global.getFactory().createConditionMarket(planet.getId(), planet.getName(), 0);
		market.setPrimaryEntity(planet);
		planet.setMarket(market);
	}

	/**
	 * Stand-in for the maker's planet condition generator, which is not here: planets keep the
	 * conditions they were given.
	 */
	public static void generatePlanetConditions(com.fs.starfarer.api.campaign.StarSystemAPI system,
			com.fs.starfarer.api.impl.campaign.procgen.StarAge age) {
	}

	/** From one colour (f = 0) to the other (f = 1), alpha too. */
	public static Color interpolateColor(Color from, Color to, float f) {
		return com.fs.graphics.util.ColorUtil.blend(from, to, f);
	}

	public static Color setAlpha(Color color, int alpha) {
		return com.fs.graphics.util.ColorUtil.withAlpha(color, alpha);
	}
}
