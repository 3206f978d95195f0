/* Stand-in for the maker's modding API: the panel of gameplay hints in the campaign UI. */
package com.fs.starfarer.api.ui;

public interface HintPanelAPI {
}
