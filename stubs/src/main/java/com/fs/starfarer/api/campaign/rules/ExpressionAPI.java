/* Stand-in for the maker's modding API: one parsed rules.csv condition or script line. */
package com.fs.starfarer.api.campaign.rules;

public interface ExpressionAPI {

	public static enum Operator {
		IS,
		NOT,
		ASSIGNMENT,
		EQUAL,
		NOT_EQUAL,
		LESS_THAN,
		GREATER_THAN,
		LT_EQUAL,
		GT_EQUAL,
		INCR,
		DECR,
	}
}
