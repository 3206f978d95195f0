package com.fs.starfarer.campaign.accidents;

/**
 * One loss listed in an accident report: a short headline and a detail line.
 */
public interface AccidentEffect {
	/**
	 * getHeadline is the short line, and getDetail is shown beneath it.
	 */
	String getHeadline();
	String getDetail();
}
