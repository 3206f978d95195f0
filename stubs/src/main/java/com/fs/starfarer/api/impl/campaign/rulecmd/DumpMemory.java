/* Stand-in for the maker's modding API: the rules.csv command that logs every memory of the
 * memory map. */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.CommandPlugin;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc.Token;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DumpMemory implements CommandPlugin {

	private static Logger log = Logger.getLogger(DumpMemory.class);

	public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Token> params, Map<String, MemoryAPI> memoryMap) {
		if (memoryMap == null) return true;
		for (String key : memoryMap.keySet()) {
			log.info(key + ": " + memoryMap.get(key));
		}
		return true;
	}

	public boolean doesCommandAddOptions() {
		return false;
	}

	public int getOptionOrder(List<Token> params, Map<String, MemoryAPI> memoryMap) {
		return 0;
	}
}
