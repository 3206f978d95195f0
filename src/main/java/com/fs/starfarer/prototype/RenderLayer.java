package com.fs.starfarer.prototype;

/**
 * The prototype's drawing layers, drawn in this order.
 */
public enum RenderLayer {
	/**
	 * Layers added after this one are drawn over it.
	 */
	SHIP_LAYER,
}
