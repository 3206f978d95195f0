package com.fs.starfarer.launcher;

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
			int rcIndex = main.toUpperCase().indexOf("-RC");
			if (rcIndex >= 0) {
				rc = Integer.parseInt(main.substring(rcIndex + 3));
				main = main.substring(0, rcIndex);
			}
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
}
