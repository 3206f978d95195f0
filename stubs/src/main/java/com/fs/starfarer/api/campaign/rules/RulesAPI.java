/* Stand-in for the maker's modding API: the rules facade that picks the rules matching a
 * trigger and fills in text tokens. */
package com.fs.starfarer.api.campaign.rules;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;

import java.util.List;
import java.util.Map;

public interface RulesAPI {
	RuleAPI getBestMatching(String content, String condition, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap);
	List<RuleAPI> getAllMatching(String content, String condition, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap);
	void addTokenReplacementGenerator(RuleTokenReplacementGeneratorPlugin generator);
	String performTokenReplacement(String ruleId, String str, SectorEntityToken entity, Map<String, MemoryAPI> memoryMap);
}
