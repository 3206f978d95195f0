/* Plain stand-in for the engine's campaign game state (the screen that shows the sector and its
 * UI): it keeps the messages it is given and whether the UI is hidden, and each frame has its music
 * selector pick the music for what the player's fleet is heading to. As the campaign's listener
 * it takes the player fleet's encounters: with no dialog to open, each is told in a message, and a
 * hostile fleet fights it out in a battle on the map. As the engine's campaign UI it records the
 * messages and accident reports shown to the player; what a UI would draw (noise, dialogs, core
 * screens, hints, intel icons) does nothing. */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.comm.CommMessageAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.combat.BattleCreationContext;
import com.fs.starfarer.api.ui.HintPanelAPI;
import com.fs.starfarer.CampaignStart;
import com.fs.starfarer.String.CampaignMusicSelector;
import com.fs.starfarer.campaign.accidents.AccidentReport;
import com.fs.starfarer.campaign.comms.MessageList;
import com.fs.starfarer.campaign.fleet.Battle;
import com.fs.starfarer.coreui.map.CourseWidget;
import com.fs.starfarer.ui.DialogParent;
import com.fs.starfarer.ui.UIDialog;
import com.fs.starfarer.ui.newui.CoreUI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class CampaignState implements CampaignListener, CampaignEngine.CampaignUI {

	/** The kind of dialog the campaign screen is showing. */
	public static enum DialogType {
	}

	private boolean hideUI = false;
	private List<String> messages = new ArrayList<String>();
	private CampaignMusicSelector music = new CampaignMusicSelector(null, "music_campaign");
	private CourseWidget courseWidget = new CourseWidget();
	private DialogType dialogType;
	private boolean followingDirectCommand = false;

	public void advance(float amount) {
		music.setCampaignStateToken(CampaignEngine.getInstance().getPlayerFleet().getInteractionTarget());
		music.refresh();
	}

	public boolean isHideUI() {
		return hideUI;
	}

	public void addMessage(String message) {
		messages.add(message);
	}

	public void addMessage(String message, Color color) {
		messages.add(message);
	}

	public void clearMessages() {
		messages.clear();
	}

	/** The report's headline, what happened and what was lost. */
	public void showAccidentReport(AccidentReport report) {
		addMessage(report.getSummary());
		addMessage(report.buildAffectedList());
		addMessage(report.buildLossSummary());
	}

	public void followEntity(SectorEntityToken entity, boolean removeFormationFleets) {
		CampaignEngine.getInstance().getPlayerFleet().setInteractionTarget(entity);
	}

	public void setMovementDestination(float worldX, float worldY) {
		CampaignEngine.getInstance().getPlayerFleet().setMoveDestination(worldX, worldY);
	}

	public float getZoomFactor() {
		return CampaignStart.ZOOM;
	}

	public CourseWidget getCourseWidget() {
		return courseWidget;
	}

	public void setDialogType(DialogType type) {
		dialogType = type;
	}

	public DialogType getDialogType() {
		return dialogType;
	}

	public boolean isFollowingDirectCommand() {
		return followingDirectCommand;
	}

	public void setFollowingDirectCommand(boolean follow) {
		followingDirectCommand = follow;
	}

	// the state opens no dialogs, core screens or combat, and plays and draws nothing itself
	public boolean isShowingDialog() { return false; }
	public void dialogDismissed(UIDialog dialog, int action) {}
	public DialogParent getDialogParent() { return null; }
	public MessageList getMessageList() { return null; }
	public CoreUI getCore() { return null; }
	public HintPanelAPI getHintPanel() { return null; }
	public void addMessage(IntelInfoPlugin message, CommMessageAPI.MessageClickAction action, java.lang.Object actionData) {}
	public void startBattle(BattleCreationContext context) {}
	public void showNoise(float x, float y, float duration) {}
	public void suppressMusic(float seconds) {}
	public void setDisallowPlayerInteractionsForOneFrame() {}
	// the state reaches the engine through CampaignEngine.getInstance()
	public void setEngine(CampaignEngine engine) {}

	public void startEncounterInvolvingPlayerFleet(CampaignFleetAPI playerFleet, SectorEntityToken other) {
		if (playerFleet.getBattle() != null) return;
		playerFleet.setInteractionTarget(null);
		addMessage(other.getName());
		if (other instanceof CampaignFleetAPI) {
			CampaignFleetAPI fleet = (CampaignFleetAPI) other;
			if (fleet.getBattle() == null && fleet.getAI() != null && fleet.getAI().isHostileTo(playerFleet)) {
				new Battle(playerFleet, fleet);
			}
		}
	}
}
