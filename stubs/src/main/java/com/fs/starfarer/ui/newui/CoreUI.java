/* Plain stand-in for the core UI screens (fleet, cargo, map, intel tabs). */
package com.fs.starfarer.ui.newui;

public class CoreUI {
}
