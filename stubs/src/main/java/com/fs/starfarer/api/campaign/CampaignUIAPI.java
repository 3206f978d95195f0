/* Stand-in for the maker's modding API: the campaign UI as scripts see it. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.comm.CommMessageAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.ui.HintPanelAPI;

public interface CampaignUIAPI {
	void addMessage(IntelInfoPlugin message, CommMessageAPI.MessageClickAction action, Object actionData);
	HintPanelAPI getHintPanel();
}
