/* Stand-in for the maker's modding API: the logic behind an interaction dialog. */
package com.fs.starfarer.api.campaign;

public interface InteractionDialogPlugin {
}
