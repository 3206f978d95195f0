/* Stand-in for the maker's modding API: the variants the player saved for autofitting. */
package com.fs.starfarer.api.campaign;

public interface AutofitVariantsAPI {
}
