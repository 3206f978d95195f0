package com.fs.starfarer.util;

/**
 * A vertex handed to the GLU tessellator: x, y, z, then r, g, b.
 */
public class TessVertex {
	/**
	 * Six values: x, y, z at 0 to 2, then r, g, b at 3 to 5, as TessCallback reads them.
	 */
	public final double[] data;

	public TessVertex(double[] data) {
		this.data = data;
	}
}
