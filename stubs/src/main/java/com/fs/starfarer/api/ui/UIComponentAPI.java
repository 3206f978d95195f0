/* Stand-in for the maker's modding API: a piece of the UI that can be put in a panel. */
package com.fs.starfarer.api.ui;

public interface UIComponentAPI {
}
