/* Plain stand-in for the UI piece that shows dialogs on top of itself. */
package com.fs.starfarer.ui;

public interface DialogParent {
}
