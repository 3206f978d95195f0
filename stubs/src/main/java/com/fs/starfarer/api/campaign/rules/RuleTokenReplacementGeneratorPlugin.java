/* Stand-in for the maker's modding API: supplies token values ("$name" -> text) for rule text. */
package com.fs.starfarer.api.campaign.rules;

import com.fs.starfarer.api.campaign.SectorEntityToken;

import java.util.Map;

public interface RuleTokenReplacementGeneratorPlugin {
	Map<String, String> getTokenReplacements(String ruleId, SectorEntityToken entity, Map<String, MemoryAPI> memoryMap);
}
