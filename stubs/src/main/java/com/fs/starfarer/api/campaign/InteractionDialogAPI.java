/* Stand-in for the maker's modding API: the dialog shown while the player interacts with an
 * entity. */
package com.fs.starfarer.api.campaign;

public interface InteractionDialogAPI {
	TextPanelAPI getTextPanel();
}
