/* Stand-in for the maker's modding API: one rule of rules.csv. */
package com.fs.starfarer.api.campaign.rules;

public interface RuleAPI {
}
