/*
 * Names three shapes, square, diamond and circle, as plain constants.
 */
package com.fs.starfarer.renderers;

public enum IndicatorShape {
	SQUARE, DIAMOND, CIRCLE
}
