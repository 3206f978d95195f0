/* Stand-in for the maker's modding API: a dialog option that a rule adds ("[order:]id:text"). */
package com.fs.starfarer.api.campaign.rules;

public class Option {
	public float order;
	public String id;
	public String text;
}
