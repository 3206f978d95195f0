/* Plain stand-in for the campaign UI's hint panel. Its member names are the ones its one caller
 * (CampaignUIPersistentData, saving the shown hints) uses: a hint is an "o" whose o00000()
 * brings its saved form Ó00000 up to date. */
package com.fs.starfarer.ui.newui;

import com.fs.starfarer.api.ui.HintPanelAPI;

import java.util.ArrayList;
import java.util.List;

public class HintPanel implements HintPanelAPI {

	/** The saved form of one shown hint. */
	public static class SavedHintData {
	}

	/** One shown hint. */
	public static class o {
		public SavedHintData Ó00000;

		public void o00000() {
			if (Ó00000 == null) Ó00000 = new SavedHintData();
		}
	}

	private List<o> hints = new ArrayList<o>();

	public List<o> getHints() {
		return hints;
	}
}
