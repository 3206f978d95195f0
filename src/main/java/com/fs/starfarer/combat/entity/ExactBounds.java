package com.fs.starfarer.combat.entity;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * An outline made of segments joined end to end.
 */
public class ExactBounds implements Cloneable {

	/**
	 * One segment, as end points and as the same coordinates in fields.
	 */
	public static class PathSegment {
		public Vector2f p1;
		public Vector2f p2;
		/**
		 * The fields and the vectors are separate copies; changing one does not update the other.
		 */
		public float x1, y1, x2, y2;

		public PathSegment(float x1, float y1, float x2, float y2) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
			p1 = new Vector2f(x1, y1);
			p2 = new Vector2f(x2, y2);
		}
	}

	public List<PathSegment> origSegments = new ArrayList<PathSegment>();

	public void addSegment(float x1, float y1, float x2, float y2) {
		origSegments.add(new PathSegment(x1, y1, x2, y2));
	}

	/** A segment from the end of the last one to the point. */
	public void addSegment(float x, float y) {
		// Needs at least one segment; on an empty outline, get(-1) throws.
		PathSegment last = origSegments.get(origSegments.size() - 1);
		addSegment(last.x2, last.y2, x, y);
	}

	/** A copy with its own segments. */
	@Override
	public ExactBounds clone() {
		ExactBounds copy = new ExactBounds();
		for (PathSegment seg : origSegments) {
			// The copy is rebuilt from the fields, not p1 and p2, so changes made only to the
			// vectors are not copied.
			copy.addSegment(seg.x1, seg.y1, seg.x2, seg.y2);
		}
		return copy;
	}
}
