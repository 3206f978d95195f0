package com.fs.starfarer.util;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLUtessellatorCallbackAdapter;

/**
 * Draws the triangles the GLU tessellator makes, each vertex in its colour.
 */
public class TessCallback extends GLUtessellatorCallbackAdapter {

	@Override
	public void begin(int type) {
		GL11.glBegin(type);
	}

	@Override
	public void vertex(Object vertexData) {
		double[] d = ((TessVertex) vertexData).data;
		// Colour first: GL takes the current colour at the time glVertex is called.
		GL11.glColor3d(d[3], d[4], d[5]);
		GL11.glVertex3d(d[0], d[1], d[2]);
	}

	@Override
	public void end() {
		GL11.glEnd();
	}

	/** A vertex where edges cross: its place, and its colour mixed from the four by weight. */
	@Override
	public void combine(double[] coords, Object[] data, float[] weight, Object[] outData) {
		// Colour slots start at 0 so the weighted sum below builds them up.
		double[] d = new double[6];
		d[0] = coords[0];
		d[1] = coords[1];
		d[2] = coords[2];
		for (int i = 0; i < data.length; i++) {
			// The tessellator may pass fewer than four vertices and leave the rest null.
			if (data[i] == null) continue;
			double[] other = ((TessVertex) data[i]).data;
			for (int c = 3; c < 6; c++) {
				// GLU weights sum to 1; two vertices at 0.5 each give the mean of their colours.
				d[c] += weight[i] * other[c];
			}
		}
		outData[0] = new TessVertex(d);
	}
}
