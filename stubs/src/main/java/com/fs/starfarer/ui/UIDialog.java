/* Plain stand-in for a UI dialog. */
package com.fs.starfarer.ui;

public class UIDialog {
}
