/* Stand-in for the maker's modding API: a rules.csv command, looked up by its class name. */
package com.fs.starfarer.api.campaign.rules;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.util.Misc.Token;

import java.util.List;
import java.util.Map;

public interface CommandPlugin {
	boolean execute(String ruleId, InteractionDialogAPI dialog, List<Token> params, Map<String, MemoryAPI> memoryMap);
	boolean doesCommandAddOptions();
	int getOptionOrder(List<Token> params, Map<String, MemoryAPI> memoryMap);
}
