package com.fs.starfarer.campaign.accidents;

/**
 * One kind of accident: how severe it would be now, and the report of the accident it causes.
 */
public interface AccidentRisk {

	/**
	 * Ordered from no accident up to the worst. With NONE, createAccident returns null.
	 */
	public static enum AccidentSeverity {
		NONE,
		MINOR,
		MAJOR,
		CRITICAL,
	}

	/**
	 * The fleet's state that the fleet and cargo do not hold themselves.
	 */
	public static class AccidentContext {
		/**
		 * Counts days without supplies, starting at 0.
		 */
		public float daysWithoutSupplies = 0f;
	}

	/**
	 * @return null when the severity is NONE
	 */
	AccidentReport createAccident(AccidentContext context);

	AccidentSeverity computeSeverity(AccidentContext context);

	String getTitle(AccidentContext context);

	String getDescription(AccidentContext context);
}
