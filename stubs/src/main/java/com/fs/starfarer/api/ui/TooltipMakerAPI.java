/* Stand-in for the maker's modding API: builds a tooltip out of UI components. */
package com.fs.starfarer.api.ui;

public interface TooltipMakerAPI {
	void addCustom(UIComponentAPI component, float pad);
}
