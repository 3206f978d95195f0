package com.fs.starfarer.launcher;

import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.combat.ai.BasicShipAI;
import com.fs.starfarer.combat.entities.Ship;

/**
 * The launcher's mod manager: for now the version strings that LauncherPanel parses.
 */
public class ModManager {

	/**
	 * A version string such as "0.9.1a-RC8": major, minor, the rest of the patch part and the
	 * release candidate number (0 when there is none).
	 */
	public static class VersionInfo {
		private String major = "0";
		private String minor = "0";
		private String patch = "";
		private int rc = 0;

		public VersionInfo(String version) {
			String main = version.trim();
			// Matched without regard to case, so "-rc8" is found too.
			int rcIndex = main.toUpperCase().indexOf("-RC");
			if (rcIndex >= 0) {
				// All text after "-RC" must be a whole number: "0.9.1a-RC" or "-RC8b" throws
				// NumberFormatException.
				rc = Integer.parseInt(main.substring(rcIndex + 3));
				main = main.substring(0, rcIndex);
			}
			// The limit of 3 keeps later dots in the patch: "0.9.1a.2-RC3" gives major 0, minor 9,
			// patch "1a.2", RC 3. Missing parts keep "0", "0" and "".
			String[] parts = main.split("\\.", 3);
			major = parts[0];
			if (parts.length > 1) minor = parts[1];
			if (parts.length > 2) patch = parts[2];
		}

		@Override
		public String toString() {
			return "major: " + major + ", minor: " + minor + ", patch: " + patch + ", RC: " + rc;
		}
	}

	/**
	 * Created once when the class loads; every caller shares it.
	 */
	private static ModManager instance = new ModManager();

	/** Ids of the mods the launcher enabled; this build ships none. */
	private java.util.Set<String> enabledMods = new java.util.HashSet<String>();

	public static ModManager getInstance() {
		return instance;
	}

	/** The AI that flies a ship: the engine's ship AI (no mod supplies another). */
	public ShipAIPlugin pickShipAIPlugin(FleetMemberAPI member, ShipAPI ship) {
		// The ship must be a Ship, or the cast throws ClassCastException.
		return new BasicShipAI((Ship) ship);
	}

	public boolean isModEnabled(String id) {
		return enabledMods.contains(id);
	}
}
