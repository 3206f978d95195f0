package com.fs.starfarer.util;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.combat.entity.ExactBounds;
import com.fs.util.GeometryUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.lwjgl.util.glu.GLU;
import org.lwjgl.util.glu.tessellation.GLUtessellatorImpl;
import org.lwjgl.util.vector.Vector2f;

/**
 * Tesselates polygons into slightly offset irregular cut hulls.
 */
public class Tesselator {

	/**
	 * The maximum distance between points.
	 */
	public static float maxStep = 20f;
	
	public static float baseSpacing = 10f;
	
	/**
	 * If the points are nearer than this value, they are treated as the same point.
	 */
	public static float epsilon = 0.1f;
	
	/**
	 * When false, the random generator is reseeded from the clock.
	 */
	public static boolean deterministic = true;
	
	/**
	 * The pseudo-random number generator used for splitting the polygon.
	 */
	private static Random random = new Random();
	
	/**
	 * Set by tesselate from the shape's size and read by splitAlongLine and smoothSides, so those
	 * depend on tesselate having run first for the same shape. Like random and pendingPoints, it
	 * is shared static state, so tesselation runs must not overlap.
	 */
	private static float spacingScale = 1f;
	
	/**
	 * The angle of the last successful cut.
	 */
	private static float lastAngle = 0f;
	
	/**
	 * Describes the boundaries of a polygon.
	 */
	public static class Bounds {
		public float minX;
		public float minY;
		public float maxX;
		public float maxY;
		public float width;
		public float height;
		public float centerX;
		public float centerY;
		
		/**
		 * Gets an approximation for a bounding radius, that for many shapes should contain the entire shape.
		 */
		public float getBoundingRadius() {
			// Every point lies within this distance of the centre before the 20-unit padding. For
			// example, x from 0 to 100 with centre 30 gives 70, and y from 0 to 40 with centre 20
			// gives 20, so the radius is about 72.8 + 20 = 92.8.
			float radius = Math.max(Math.abs(centerX - minX), Math.abs(maxX - centerX));
			float altRadius = Math.max(Math.abs(centerY - minY), Math.abs(maxY - centerY));
			Vector2f biggerRadius = new Vector2f(radius, altRadius);
			return biggerRadius.length() + 20f;
		}
		
		@Override
		public String toString() {
			return String.format("w: %.2f h: %.2f " +
					"minX: %.2f minY: %.2f " +
					"maxX: %.2f maxY: %.2f " +
					"cx: %.2f cy: %.2f",
					this.width, this.height,
					this.minX, this.minY,
					this.maxX, this.maxY,
					this.centerX, this.centerY);
		}
	}
	
	/**
	 * A polygonal chunk of what used to be one large polygon. 
	 */
	public static class Piece {
		/**
		 * The points lying on the cut line of this fragment.
		 */
		public List<Vector2f> cutPoints = new ArrayList<Vector2f>();
		
		/**
		 * The outline, border points of this fragment. 
		 */
		public List<Vector2f> outline = new ArrayList<Vector2f>();
		
		/**
		 * A copy of the outline that gets perturbed.
		 */
		public List<Vector2f> rawOutline = new ArrayList<Vector2f>(); 
		
		public List<Vector2f> altOutline = new ArrayList<Vector2f>();
		
		public float depth;
		
		public List<Vector2f> shapePoints = new ArrayList<Vector2f>();
		
		public List<Vector2f> fallbackPoints = new ArrayList<Vector2f>();
				
		public ExactBounds getOutlineSegments() {
			return Tesselator.toSegments(outline);
		}
		
		public ExactBounds getRawSegments() {
			return Tesselator.toSegments(rawOutline);
		}
		
		public ExactBounds getSegments() {
			// altOutline takes priority when it has points; otherwise the perturbed rawOutline is
			// used.
			if (altOutline.isEmpty()) {
				return getRawSegments();
			} else {
				return Tesselator.toSegments(altOutline);
			}
		}
	}
	
	/**
	 * Various parameters used when calculating how to split and shift the shape pieces.
	 */
	public static class Params {
		
		/**
		 * The size of the ship the pieces will be used on. 
		 */
		public ShipAPI.HullSize hullSize = ShipAPI.HullSize.DESTROYER;
				
		/**
		 * The untransformed points, paired by index with the target points.
		 */
		public List<Vector2f> sourcePoints = null;
		
		/**
		 * The transformed points, paired by index with the source points.
		 */
		public List<Vector2f> targetPoints = null;
		
		public Vector2f anchor = null;
		
		public boolean closed = false;
		
		public float offset = 0f;
	}

	public static List<Piece> tesselate(ExactBounds orig, Params params) {
		
		if (!deterministic) {
			// Whole seconds are multiplied by 13*17*23*29 = 147407, so the seed changes only once
			// per second and calls within the same second get the same seed.
			long time = System.nanoTime()/1000000000L * 13L * 17L * 23L * 29L;
			random = new Random(time);
		}
		
		List<Piece> pieces = new ArrayList<Piece>();
				
		List<Vector2f> points = getPoints(orig);
		// subdivide the whole outline into evenly spaced points
		points = subdivide(points, null, maxStep);

		// get these bounds pre-modification to scale the amount we shift pieces to the size of the shape in-game
		Bounds bounds = getBounds(orig);
		
		// For a 300 x 120 shape, 120 / 15 = 8, so spacingScale = 8 / 10 = 0.8. A 30-unit side
		// gives 2, raised to 5, so 0.5. A 300-unit side gives 20, a scale of 2, capped at 1.
		float sideDim = Math.min(bounds.width, bounds.height);
		sideDim = sideDim / 15f;
		if (sideDim < 5f) sideDim = 5f;
		spacingScale = sideDim / baseSpacing;
		if (spacingScale > 1f) spacingScale = 1f;
		
		int iters = 8;
		// Hull sizes declared at or before DESTROYER get 12 random tries; larger ones get 8.
		if (params.hullSize.ordinal() <= ShipAPI.HullSize.DESTROYER.ordinal()) iters = 12;
		// The smaller side must start with 20% to 50% of the outline's points; findCutLine relaxes
		// the lower bound on later tries.
		List<Vector2f> cutPoints = findCutLine(points, params, 0.2f, .5f, iters);
		
		if (cutPoints != null && cutPoints.size() >= 2) {
			// create the two polygonal slices based on the cut
			List<Piece> splitPogs = splitAlongLine(points, cutPoints.get(0), cutPoints.get(1), params);

			// pass the source and target points along with each piece
			splitPogs.get(0).shapePoints = params.sourcePoints;
			// Both pieces hold the same source and target list objects.
			splitPogs.get(0).fallbackPoints = params.targetPoints;
			splitPogs.get(1).shapePoints = params.sourcePoints;
			splitPogs.get(1).fallbackPoints = params.targetPoints;
			
			pieces.addAll(splitPogs);
		} else {
			// no valid cut was found, keep the whole shape as one piece
			Piece p = new Piece();
			// Here outline and rawOutline are the same list, so a change to one shows in the
			// other.
			p.outline = points;
			p.rawOutline = points;
			pieces.add(p);
		}
		
		return pieces;
	}
	
	/**
	 * Finds a line that cuts the polygon into two pieces.
	 * @param polygon the polygon
	 * @param params various parameters on how to split the polygon up
	 * @param minCutRatio the minimum cut ratio
	 * @param maxCutRatio the maximum cut ratio
	 * @param maxTries the number of tries with a random angle
	 * @return the points where the cut line meets the polygon, or <code>null</code> if no valid cut was found.
	 */
	public static List<Vector2f> findCutLine(List<Vector2f> polygon, 
						Params params, float minCutRatio, float maxCutRatio, int maxTries) {
		
		// Tries maxTries random lines through a jittered centre. It then makes up to four more
		// tries through the exact centre at 90, 180, 45 and 135 degrees, in random order, each
		// jittered by up to 15 degrees. The loop runs while either budget remains, so it makes at
		// most maxTries + 4 passes.
		Bounds bounds = computeBounds(polygon);
		Set<Vector2f> nearbyPoints = findCloseVertices(polygon);
		
		Random random = Tesselator.random;
		
		WeightedRandomPicker<Float> picker = new WeightedRandomPicker<Float>(random);
		picker.add(90f);
		picker.add(180f);
		picker.add(45f);
		picker.add(135f);
		
		// The lower ratio limit shrinks by 10% each try but never below a third of its start. From
		// 0.2 it goes 0.18, 0.162 and so on, and it hits the 0.066 floor when tries reaches 11.
		float minCutRatioFinal = minCutRatio * .33f;
		
		int maxTriesOrig = maxTries;
		
		for (int tries = 0; tries < maxTries || !picker.isEmpty(); tries++) {
			if (tries > 0) {
				minCutRatio *= 0.9f;
			}
			if (minCutRatio < minCutRatioFinal) minCutRatio = minCutRatioFinal;
			
			if (!deterministic) {
				long time = System.nanoTime()/1000000000L * 13L * 17L * 23L * 29L;
				// Mixing in the try number and polygon size gives each try within the same second
				// its own seed.
				random = new Random(time * (tries + 1 + polygon.size()));
			}
			
			// compute a random angle to cut the polygon by
			float angle = random.nextFloat() * 360f;
			// The start is the vertex average, shifted by up to 0.375 of the width and height on
			// each axis.
			Vector2f cutLineStart = new Vector2f(bounds.centerX, bounds.centerY);
			float randMod = 0.75f;
			
			// Shift the center of the cut line slightly
			cutLineStart.x += ((0.5f - random.nextFloat())  * bounds.width * randMod); 
			cutLineStart.y += ((0.5f - random.nextFloat()) * bounds.height * randMod);
			
			// after the random tries, cut through the center at one of a few fixed angles
			if (tries >= maxTriesOrig) {
				cutLineStart = new Vector2f(bounds.centerX, bounds.centerY);
				angle = picker.pickAndRemove() + (15f - 30f * random.nextFloat());
			}
						
			// extends the intersection line way past the bounding box
			Vector2f cutLine = Misc.getUnitVectorAtDegreeAngle(angle);
			// Each half of the line is twice the larger box side, so both ends lie beyond the
			// bounding box from any start position.
			cutLine.scale(Math.max(bounds.width, bounds.height) * 2);
			Vector2f lineEndA = Vector2f.add(cutLineStart, cutLine, new Vector2f());
			Vector2f lineEndB = Vector2f.sub(cutLineStart, cutLine, new Vector2f());

			List<Vector2f> lineHits = new ArrayList<Vector2f>();
			List<Integer> indexes = new ArrayList<Integer>();
			
			// calculate all the points where the cut line intersects with our polygon
			// intersections are detected when the line crosses one of the polygon's edges
			for (int ax = 0; ax < polygon.size() - 1; ax++) {
				Vector2f p1 = polygon.get(ax);
				Vector2f p2 = polygon.get(ax + 1);
				
				// get the intersection point between the cut line and the edge
				Vector2f intersection = GeometryUtil.segmentIntersection(lineEndA, lineEndB, p1, p2);
				
				// if it lies on a polygon edge, add the nearer end point to our list of potential cut points
				if (intersection != null) {
					// An intersection within epsilon of the edge's first point is left to the
					// previous edge, which ends there, so that vertex is not recorded twice.
					if (Math.abs(intersection.x - p1.x) >= epsilon || 
							Math.abs(intersection.y - p1.y) >= epsilon) {
						
						// if the cut line crosses the edge itself, we have to get a new angle
						if (GeometryUtil.segmentsCross(lineEndA, lineEndB, p1, p2)) {
							lineHits.clear();
							break;
						}
						
						float dist1 = com.fs.starfarer.prototype.Utils.getDistance(intersection, p1);
						float dist2 = com.fs.starfarer.prototype.Utils.getDistance(intersection, p2);
						
						// Each hit snaps to an end of its edge so the cut runs between existing
						// vertices. If p2 is nearer but lies within 2 units of another vertex, p1
						// is used instead. If p1 is such a vertex, the whole angle is dropped.
						if (dist1 > dist2 && !nearbyPoints.contains(p2)) {
							lineHits.add(p2);
							indexes.add(ax + 1);
						} else {
							// if the point is really close to another point, try another cut
							if (nearbyPoints.contains(p1)) {
								lineHits.clear();
								break;
							}
							lineHits.add(p1);
							indexes.add(ax);
						}
					}
				}
			}
			if (lineHits.isEmpty()) continue;
			
			// sort the intersection points so that nearer ones are earlier in the list
			Collections.sort(lineHits, new Comparator<Vector2f>() {
				// Hits are ordered by distance from lineEndA, so entries 2k and 2k+1 bound one
				// stretch of the line.
				public int compare(Vector2f o1, Vector2f o2) {
					float d1 = Misc.getDistance(lineEndA, o1);
					float d2 = Misc.getDistance(lineEndA, o2);
					return (int) Math.signum(d1 - d2);
				}
			});
			
			// the cut needs an even, non-zero number of hits
			if (lineHits.size() % 2 != 0 || lineHits.isEmpty()) continue;

			// Picks one stretch: with 6 hits the pairs are (0,1), (2,3) and (4,5).
			int randIx = random.nextInt(lineHits.size()/2);
			
			Vector2f cutLineStart2 = new Vector2f(lineHits.get(randIx * 2));
			Vector2f cutLineEnd = new Vector2f(lineHits.get(randIx * 2 + 1));

			// Piece sizes are index distances between the two hits of the chosen stretch. For
			// example, with 40 points and hits at indexes 5 and 17, the sides count 12 and 28
			// points, giving a ratio of 12 / 40 = 0.3.
			int startInd = polygon.indexOf(lineHits.get(randIx * 2));
			int endInd = polygon.indexOf(lineHits.get(randIx * 2 + 1));
			
			if (startInd > endInd) {
				int temp = startInd;
				startInd = endInd;
				endInd = temp;
			}
			
			float totalSize = polygon.size();
			float secondSize = endInd - startInd;
			float firstSize = totalSize - secondSize;
			
			// Each side needs at least 3 points to remain a polygon.
			if (secondSize < 3 || firstSize < 3) continue;
			
			float cutRatio = Math.min(secondSize, firstSize)/totalSize;
			if (cutRatio < minCutRatio || cutRatio > maxCutRatio) continue;
			
			// reject cuts that run too close to the outline, allowing less distance near the cut's ends
			float maxDist = 20f;
			
			// The chosen stretch must meet no edge except at its own ends. A vertex of an edge
			// that does not meet it may come no closer than maxDist * sqrt(1 - 2|0.5 - u|), where
			// u is the vertex's clamped position along the stretch. That limit is 20 at the
			// middle, about 14.1 at u = 0.25 and 0 at either end.
			boolean failed = false;
			for (int ax = 0; ax < polygon.size() - 1; ax++) {
				Vector2f p1 = polygon.get(ax);
				Vector2f p2 = polygon.get(ax + 1);
				
				// get the intersection point between the cut line and the edge
				Vector2f intersection = GeometryUtil.segmentIntersection(cutLineStart2, cutLineEnd, p1, p2);
				if (intersection == null) {
					// edges touching the cut's end points are allowed
					if (Math.abs(cutLineStart2.x - p1.x) < epsilon && Math.abs(cutLineStart2.y - p1.y) < epsilon) {
						continue;
					}
					if (Math.abs(cutLineEnd.x - p1.x) < epsilon && Math.abs(cutLineEnd.y - p1.y) < epsilon) {
						continue;
					}
					if (Math.abs(cutLineStart2.x - p2.x) < epsilon && Math.abs(cutLineStart2.y - p2.y) < epsilon) {
						continue;
					}
					if (Math.abs(cutLineEnd.x - p2.x) < epsilon && Math.abs(cutLineEnd.y - p2.y) < epsilon) {
						continue;
					}
					
					// check to see if the line is nearly adjacent to an edge
					Vector2f cutLine2 = Vector2f.sub(cutLineEnd, cutLineStart2, new Vector2f());
					float lineLen = cutLine2.length();
					float ax1Dist = lineLen * lineLen;
					// A zero-length stretch fails the test instead of dividing by zero.
					if (ax1Dist <= 0f) {
						failed = true;
						break;
					}
					
					float pointClose = GeometryUtil.distanceToLine(cutLineStart2, cutLineEnd, p1);
					float u = ((p1.x - cutLineStart2.x) * (cutLineEnd.x - cutLineStart2.x) + 
        					(p1.y - cutLineStart2.y) * (cutLineEnd.y - cutLineStart2.y)) / ax1Dist;
	                if (u < 0) u = 0;
	                if (u > 1) u = 1;
					
					if (pointClose < maxDist * (float) Math.sqrt(1 - 2 * Math.abs(0.5f - u))) {
						failed = true;
						break;
					}
					
					pointClose = GeometryUtil.distanceToLine(cutLineStart2, cutLineEnd, p2);
	                u = ((p2.x - cutLineStart2.x) * (cutLineEnd.x - cutLineStart2.x) + 
	    					(p2.y - cutLineStart2.y) * (cutLineEnd.y - cutLineStart2.y)) / ax1Dist;
	                if (u < 0) u = 0;
	                if (u > 1) u = 1;
					if (pointClose < maxDist * (float) Math.sqrt(1 - 2 * Math.abs(0.5f - u))) {
						failed = true;
						break;
					}
					
				} else {
					// an intersection at the edge's first point is allowed
					if (Math.abs(intersection.x - p1.x) < epsilon && 
			    	    Math.abs(intersection.y - p1.y) < epsilon) {
						continue;
					}
					
					// so is one at either end of the cut
					if (intersection != null && 
							   ((Math.abs(intersection.x - cutLineStart2.x) < epsilon && 
						         Math.abs(intersection.y - cutLineStart2.y) < epsilon ) || 
							    (Math.abs(intersection.x - cutLineEnd.x) < epsilon && 
						         Math.abs(intersection.y - cutLineEnd.y) < epsilon))) {
						continue;
					}
				
					if (intersection != null) {
						failed = true;
						break;
					}
					
				}
			}
			
			if (failed) continue;
			
			Vector2f cutLine3 = Vector2f.sub(cutLineEnd, cutLineStart2, new Vector2f());
			com.fs.starfarer.prototype.Utils.normalize(cutLine3);
			// A point one unit along the stretch from its start must lie inside the polygon;
			// otherwise the stretch runs outside the shape. This returns null at once rather than
			// trying another angle.
			if (!GeometryUtil.isInside(Vector2f.add(cutLineStart2, cutLine3, new Vector2f()), polygon)) {
				return null;
			}
			
			// all tests passed, cut line should be valid!
			lastAngle = angle;
			// the chosen stretch goes first, since the caller cuts along the first two hits
			Collections.swap(lineHits, 0, randIx * 2);
			Collections.swap(lineHits, 1, randIx * 2 + 1);
			return lineHits;
		}
		return null;
	}
	
	/**
	 * Returns every vertex within 2 units of another. The last point is left out of both loops, so
	 * a closing point equal to the first does not count as a near pair. All pairs are compared, so
	 * cost grows with the square of the count.
	 */
	public static Set<Vector2f> findCloseVertices(List<Vector2f> vertices) {
		Set<Vector2f> set = new HashSet<Vector2f>();
		float maxDist = 2f;
		for (int i = 0; i < vertices.size() - 1; i++) {
			Vector2f p1 = vertices.get(i);
			for (int j = i + 1; j < vertices.size() - 1; j++) {
				Vector2f p2 = vertices.get(j);
				if (com.fs.starfarer.prototype.Utils.getDistance(p1, p2) <= maxDist) {
					set.add(p1);
					set.add(p2);
				}
			}
		}
		return set;
	}
	
	/**
	 * Splits a polygon along a cut line defined by two points.
	 * @param polygon the polygon
	 * @param cutStart the first point of the cut line
	 * @param cutEnd the second point of the cut line
	 */
	public static List<Piece> splitAlongLine(List<Vector2f> polygon, Vector2f cutStart, Vector2f cutEnd, 
											 Params params) {
		// Cut ends are matched by coordinate within epsilon. If several vertices match, the last
		// wins; if none matches, the index stays 0.
		List<Piece> segmentation = new ArrayList<Piece>();
		
		// firstly we need to split up the polygon into two pieces, so we find the
		// indexes that correspond to the start and end of our cut line
		int firstVertex = 0;
		int lastVertex = 0;
		for (int i = 0; i < polygon.size(); i++) {
			if (Math.abs(polygon.get(i).x - cutStart.x) < epsilon && 
			    Math.abs(polygon.get(i).y - cutStart.y) < epsilon) {
				firstVertex = i;
			}
			
			if (Math.abs(polygon.get(i).x - cutEnd.x) < epsilon && 
				Math.abs(polygon.get(i).y - cutEnd.y) < epsilon) {
				lastVertex = i;
			}
		}
		
		// flip the values if we have gotten them mixed up
		if (lastVertex < firstVertex) {
			int temp = lastVertex;
			lastVertex = firstVertex;
			firstVertex = temp;
		}
		
		// divide the polygon into its two halves
		List<Vector2f> poly1 = new ArrayList<Vector2f>();
		List<Vector2f> poly2 = new ArrayList<Vector2f>();
		for (int i = 0; i < polygon.size(); i++) {
			Vector2f srcPt = new Vector2f(polygon.get(i));
			// Both cut vertices belong to both halves. For example, with 20 points and a cut at 4
			// and 12, poly1 gets indexes 0-4 and 12-19 (13 points), and poly2 gets 4-12 (9 points)
			// plus a closing copy of point 4.
			if (i <= firstVertex || i >= lastVertex) poly1.add(srcPt);
			if (i >= firstVertex && i <= lastVertex) poly2.add(srcPt);
		}
		// add the first point to close off the polygon
		poly2.add(new Vector2f(poly2.get(0)));
		
		// only the edge between the cut's end points gets subdivided
		List<Vector2f> anchors = new ArrayList<Vector2f>();
		// In each half only the edge joining these two anchors is subdivided, which creates the
		// new points along the cut.
		anchors.add(cutStart);
		anchors.add(cutEnd);
		
		float actualBaseSpacing = baseSpacing * spacingScale;
		float lineLen = com.fs.starfarer.prototype.Utils.getDistance(cutStart, cutEnd);
		float minMaxEstimate = 7f;
		// The cut is split into at least 7 parts. A 42-unit cut at spacing 10 would give 4.2
		// parts, so spacing becomes 42 / 7 = 6.
		if (lineLen/actualBaseSpacing < minMaxEstimate) {
			actualBaseSpacing = lineLen/minMaxEstimate;
		}
		
		
		Piece pog1 = new Piece();
		List<Vector2f> polyy1 = subdivide(poly1, anchors, actualBaseSpacing);
		// pendingPoints is static and cleared by every subdivide call, so each piece must copy it
		// right after its own subdivide. Moving this copy below the next subdivide would give both
		// pieces the second half's cut points.
		pog1.cutPoints.addAll(pendingPoints);
		pog1.outline = polyy1;
		
		Piece pog2 = new Piece();
		List<Vector2f> polyy2 = subdivide(poly2, anchors, actualBaseSpacing);
		pog2.cutPoints.addAll(pendingPoints);
		pog2.outline = polyy2;
		
		if (!deterministic) {
			long time = System.nanoTime()/1000000000L * 13L * 17L * 23L * 29L;
			random = new Random(time);
		}
		// smoothSides must run before the raw copies are made so the bent cut appears in both
		// outline and rawOutline. perturbPoints then changes only the copies.
		smoothSides(pog1, pog2);
		
		// make a copy
		for (Vector2f p : pog1.outline) pog1.rawOutline.add(new Vector2f(p));
		for (Vector2f p : pog2.outline) pog2.rawOutline.add(new Vector2f(p));
		
		// Cut points stay fixed during perturbation, so both pieces still meet along the same bent
		// line.
		perturbPoints(pog1.rawOutline, pog1.cutPoints, params);
		perturbPoints(pog2.rawOutline, pog2.cutPoints, params);
		
		segmentation.add(pog1);
		segmentation.add(pog2);
		
		return segmentation;
	}
	
	
	/**
	 * Checks if the centroid of this polygon is outside of it.
	 */
	public static boolean isCentroidOutside(List<Vector2f> polygon) {
		Bounds bounds = computeBounds(polygon);
		Vector2f centroid = new Vector2f(bounds.centerX, bounds.centerY);
		return !GeometryUtil.isInside(centroid, polygon);
	}
	
	/**
	 * Gets the points that make up an exact bounding shape.
	 * @param orig an exact bounding shape
	 * @return the points
	 */
	public static List<Vector2f> getPoints(ExactBounds orig) {
		List<Vector2f> points = new ArrayList<Vector2f>();
		// n segments give n + 1 copied points: the first segment's start, then each segment's end.
		// At least one segment is required.
		points.add(new Vector2f(orig.origSegments.get(0).p1));
		
		for (ExactBounds.PathSegment s : orig.origSegments) {
			Vector2f p = s.p2; 
			points.add(new Vector2f(p));
		}
		
		return points;
	}
	
	/**
	 * Removes duplicate points from the list.
	 * @param points list of points
	 */
	public static void removeDuplicates(List<Vector2f> points) {
		Vector2f prevP = null;
		for (int i = 0; i < points.size(); i++) {
			Vector2f curP = points.get(i);
			if (prevP == null) {
				prevP = curP;
			} else {
				if (Math.abs(prevP.x - curP.x) < epsilon &&
					Math.abs(prevP.y - curP.y) < epsilon) {
					points.remove(i--);
				} else {
					prevP = curP;
				}
			}
		}
	}
	
	/**
	 * The points added on the subdivided segments by the last call to subdivide.
	 */
	private static List<Vector2f> pendingPoints = new ArrayList<Vector2f>();
	
	/**
	 * Subdivides a polygon calculating extra points at equal spacing from one another.
	 * @param pts the list of points making up the polygon
	 * @param anchors the end points of the segments to subdivide, or null to subdivide every segment
	 * @param baseSpacing the maximum distance that will be between the points
	 * @return a new, subdivided list of points that describe the shape's outline
	 */
	public static List<Vector2f> subdivide(List<Vector2f> pts, List<Vector2f> anchors, float baseSpacing) {
		// Recorded cut points are the interior points of anchored segments, which are the same
		// objects as in the result. They also include anchors at either end of unanchored
		// segments, which are the input's objects. The last point's segment wraps to the first.
		// For example, a 45-unit segment at spacing 20 gets ceil(45 / 20) = 3 parts of 15 units.
		// Only its start and interior points are emitted; its end comes from the next segment.
		pendingPoints.clear();
		
		List<Vector2f> outPts = new ArrayList<Vector2f>();
		Vector2f lastPt = null;
		
		int count = 0;
		for (int ix = 0; ix < pts.size(); ix++)	{
			Vector2f p1 = pts.get(ix);
			
			Vector2f p2;
			if (ix < pts.size() - 1) p2 = pts.get(ix + 1);
			else p2 = pts.get(0);
			
			// only segments between two anchors are subdivided
			if (anchors != null) {
				boolean match1 = false;
				boolean match2 = false;
				for (Vector2f anchor : anchors) {
					if (Math.abs(anchor.x - p1.x) < epsilon &&
						Math.abs(anchor.y - p1.y) < epsilon) {
						match1 = true;
					}
					
					if (Math.abs(anchor.x - p2.x) < epsilon &&
							Math.abs(anchor.y - p2.y) < epsilon) {
							match2 = true;
					}
				}
				
				if (!match1 || !match2) {
					outPts.add(new Vector2f(p1));
					if (match2) pendingPoints.add(p2);
					if (match1) pendingPoints.add(p1);
					continue;
				}
				count++;
			}
			
			// compute the number of segmentations to use between the
			// two points, count should be large enough to keep all segments
			// below the max step size
			Vector2f dir = Vector2f.sub(p2, p1, new Vector2f());
			float length = dir.length();
			float segmentSize = length;
			float count1 = 1;
			// A zero-length segment, such as a closing point that repeats the first, still emits
			// its start point once.
			if (length > 0) {
				dir.scale(1f / length);
				count1 = (float) Math.ceil((float) length / baseSpacing);
				segmentSize = length / count1;
			}
			
			// for each sub-segment, add it to the output array
			for (float ix2 = 0; ix2 < count1; ix2 += 1) {
				float dist = ix2 * segmentSize;
				Vector2f pt = new Vector2f(p1.x + dir.x * dist,
										   p1.y + dir.y * dist);
				outPts.add(pt);
				if (ix2 > 0) pendingPoints.add(pt);
			}
		}

		if (lastPt != null) pts.add(new Vector2f(lastPt));
		
		return outPts;
	}
	
	/**
	 * Creates a series of line segments out of a list of points.
	 * @param polygon a list of points describing a shape's perimeter
	 * @return a shape made of line segments connecting all the points together
	 */
	public static ExactBounds toSegments(List<Vector2f> polygon) {
		ExactBounds newSegments = new ExactBounds();
		
		// The first segment needs two points; with fewer, an empty shape is returned.
		if (polygon.size() < 2) return newSegments;
		
		newSegments.addSegment(polygon.get(0).x, polygon.get(0).y, polygon.get(1).x, polygon.get(1).y);
		for (int i = 2; i < polygon.size(); i++) {
			newSegments.addSegment(polygon.get(i).x, polygon.get(i).y);
		}
		
		return newSegments;
	}
	
	/**
	 * Finds the boundaries of an exact bounding shape.
	 * @param orig the exact bounding shape
	 * @return the boundaries of the exact bounding shape
	 */
	public static Bounds getBounds(ExactBounds orig) {
		return computeBounds(getPoints(orig));
	}
	
	/**
	 * Moves a set of points a set amount.
	 * @param points the set of points
	 * @param dx how far to move the points along the x axis
	 * @param dy how far to move the points along the y axis
	 */
	public static void translatePoints(List<Vector2f> points, float dx, float dy) {
		for (Vector2f p : points) {
			p.x += dx;
			p.y += dy;
		}
	}
	
	/**
	 * Moves the segments in a shape.
	 * @param orig the shape to move
	 * @param dx how far to move the shape along the x axis
	 * @param dy how far to move the shape along the y axis
	 */
	public static void translateSegments(ExactBounds orig, float dx, float dy) {
		// Both the scalar fields and the p1/p2 vectors are updated so they stay in agreement.
		for (ExactBounds.PathSegment s : orig.origSegments) {
			s.x1 += dx;
			s.y1 += dy;
			s.x2 += dx;
			s.y2 += dy;
			s.p1.set(s.x1, s.y1);
			s.p2.set(s.x2, s.y2);
		}
	}
		
	
	
	/**
	 * Checks if a polygon is drawn in a counter-clockwise direction.
	 * @param path the points defining the polygon
	 * @return <code>true</code> if the polygon is drawn counter-clockwise
	 */
	public static boolean isCounterClockwise(List<Vector2f> path) {
		// A positive sum is treated as counter-clockwise. No closing edge is added, so the path
		// should repeat its first point. For example, (0,0),(1,0),(1,1),(0,1),(0,0) sums to -2.
		float sum = 0f;
		for (int i = 0; i < path.size() - 1; i++) {
			Vector2f cur = path.get(i);
			Vector2f next = path.get(i + 1);
			sum += (next.x - cur.x) * (next.y + cur.y);
		}
		return sum > 0;
	}
	
	/**
	 * Gives each point a perturbation using its normal vector, so the shapes no longer
	 * have straight edges running through them.
	 * @param points the points
	 * @param fixedPoints the points on the polygon cut
	 */
	public static void perturbPoints(List<Vector2f> points, List<Vector2f> fixedPoints, Params params) {
		if (points.size() < 3) return;
		
		// Neighbour roles swap with winding, so computeNormal gets them in the same rotational
		// order either way.
		boolean ccw = Tesselator.isCounterClockwise(points);
		
		// shift all points based on their orientation
		int shiftedPoints = 0;
		for (int ix = 0; ix < points.size(); ix++) {
			Vector2f v = points.get(ix);
			
			// points on the cut stay in place
			if (containsPoint(fixedPoints, v)) {
				shiftedPoints++;
				continue;
			}
			
			// With target points set, each point is moved by its mapped offset, if one is found,
			// instead of a random push.
			if (params.targetPoints != null) {
				Vector2f offset = findOffset(v, params);
				if (offset != null) {
					Vector2f.add(v, offset, v);
				}
				continue;
			}
			
			// get the adjacent points
			Vector2f vPrev = null;
			Vector2f vNext = null;
			if (ix > 0) {
				if (ccw) vPrev = points.get(ix - 1);
				else vNext = points.get(ix - 1);
			}
			if (ix < points.size() - 1) {
				if (ccw) vNext = points.get(ix + 1);
				else vPrev = points.get(ix + 1);
			}
			
			// check if adjacent to a point lying on the cut line
			boolean adjacent = false;
			adjacent |= (vPrev != null && containsPoint(fixedPoints, vPrev));
			adjacent |= (vNext != null && containsPoint(fixedPoints, vNext));
			adjacent |= (vPrev == null && vNext == null);
			
			if (adjacent) {
				shiftedPoints++;
				continue;
			}
			
			// push the point a random amount along its normal
			Vector2f normal = computeNormal(vPrev, v, vNext);
			// Pushes the point up to 10 units along its normal.
			normal.scale(10 * random.nextFloat());
			Vector2f.add(v, normal, v);
		}
		
		// Resets the last point to the first to keep the ring closed; this assumes the list
		// repeats its first point at the end.
		Vector2f back = points.get(points.size() - 1);
		back.set(points.get(0));
	}
	
	public static boolean containsPoint(List<Vector2f> points, Vector2f p) {
		for (Vector2f q : points)
			if (Math.abs(q.x-p.x) < epsilon && Math.abs(q.y-p.y) < epsilon) return true;
		return false;
	}
	
	/**
	 * Bends the shared cut line of two pieces using a random profile.
	 * @param pog1 the first polygon
	 * @param pog2 the second polygon
	 */
	public static void smoothSides(Piece pog1, Piece pog2) {
		// The profile length is a power of two at least the cut point count. For example, 9 points
		// use 16 entries, and point ix reads entry ix * 16 / 9. The first and last cut points
		// never move.
		int size = pog1.cutPoints.size();
		if (size <= 2) return;
		int pwrOfTwo = nextPowerOfTwo(size);
		float roughness = 0.7f;
		float[] profile = createProfile(pwrOfTwo, roughness);
		
		// find the normal we'll shift the segments by
		Vector2f normal = computeNormal(pog1.cutPoints.get(0),
				pog1.cutPoints.get(pog1.cutPoints.size() - 1), null);
		
		// shift the matching cut points of both polygons together
		for (int ix = 1; ix < size - 1; ix++) {
			// Interior cut points of pog1 are the same objects as the points in its outline (see
			// subdivide), so moving them here bends the outline. pog2's matching point is found by
			// coordinate and moved by the same vector, so the two pieces keep sharing the cut.
			Vector2f pt1 = pog1.cutPoints.get(ix);
			Vector2f pt2 = null;
			for (Vector2f pt : pog2.cutPoints) {
				if (Math.abs(pt.x - pt1.x) < epsilon && Math.abs(pt.y - pt1.y) < epsilon) {
					pt2 = pt;
					break;
				}
			}
			if (pt2 == null) continue;
			
			int ixf = (int) ((float) ix * pwrOfTwo / size) ;
			if (ixf < 0) ixf = 0;
			if (ixf > profile.length - 1) ixf = profile.length - 1;
			// Profile values 0 to 1 map to shifts from +10 to -10, with 0.5 giving 0, then scaled
			// by spacingScale. Positive shifts are capped at the distance to the previous cut
			// point.
			float amt = (1f - profile[ixf]) * 20f - 10f;
			amt *= spacingScale;
			
			float maxAmt = com.fs.starfarer.prototype.Utils.getDistance(pt1, pog1.cutPoints.get(ix - 1));
			if (amt > maxAmt) amt = maxAmt;
			
			Vector2f normalAmt = new Vector2f(normal);
			normalAmt.scale(amt);
			
			Vector2f.add(pt1, normalAmt, pt1);
			Vector2f.add(pt2, normalAmt, pt2);
		}
	}
	
	/**
	 * Computes the surface normal at a point.
	 * @param prevPoint the point before the current. Can be null.
	 * @param point the point to calculate the surface normal for
	 * @param nextPoint the point after the current. Can be null.
	 * @return the point's surface normal
	 */
	public static Vector2f computeNormal(Vector2f prevPoint, Vector2f point, Vector2f nextPoint) {
		// n1 is the direction to the previous point turned by -90 degrees, and n2 the direction to
		// the next point turned by +90. When both exist, the angle of their sum is used. At least
		// one neighbour must be non-null, and both callers ensure this.
		Vector2f n1 = null;
		Vector2f n2 = null;
		if (prevPoint != null) {
			float angle1 = com.fs.starfarer.prototype.Utils.getAngle(point, prevPoint);
			n1 = com.fs.starfarer.prototype.Utils.getUnitVector(angle1 - 90f);
		}
		if (nextPoint != null) {
			float angle2 = com.fs.starfarer.prototype.Utils.getAngle(point, nextPoint);
			n2 = com.fs.starfarer.prototype.Utils.getUnitVector(angle2 + 90f);
		}

		if (n1 == null && n2 != null) {
			return n2;
		} else if (n2 == null && n1 != null) {
			return n1;
		} else {
			float averageAngle = com.fs.starfarer.prototype.Utils.getAngle(Vector2f.add(n1, n2, new Vector2f()));
			return com.fs.starfarer.prototype.Utils.getUnitVector(averageAngle);
		}
	}
	
	/**
	 * Gets the smallest power of two, at least 2, that is greater than or equal to the input value.
	 * @param val the input value
	 * @return the next largest  power of two
	 */
	public static int nextPowerOfTwo(int val) {
		// 1 or 2 give 2, 5 gives 8, and 8 gives 8.
		int pwr = 2;
		while (pwr < val) pwr *= 2;
		return pwr;
	}
	
	/**
	 * Calculates the boundaries of a polygon.
	 * @param polygon the points of the polygon
	 * @return the polygon's bounds
	 */
	public static Bounds computeBounds(List<Vector2f> polygon) {
		// The centre is the mean of the vertices, not the box centre, and a repeated closing point
		// counts twice. An empty list gives a NaN centre (0/0) and a width and height of negative
		// infinity.
		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		
		float maxX = -Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		
		float centerX = 0f;
		float centerY = 0f;
		
		for (Vector2f pt : polygon) {
			if (pt.x < minX) minX = pt.x;
			if (pt.y < minY) minY = pt.y;
			
			if (pt.x > maxX) maxX = pt.x;
			if (pt.y > maxY) maxY = pt.y;
			
			centerX += pt.x;
			centerY += pt.y;
		}
				
		// use the average for the shape's center
		centerX /= (float) polygon.size();
		centerY /= (float) polygon.size();
		
		float width = (maxX - minX);
		float height = (maxY - minY);

		Bounds b = new Bounds();
		b.minX = minX;
		b.minY = minY;
		b.maxX = maxX;
		b.maxY = maxY;
		b.centerX = centerX;
		b.centerY = centerY;
		b.width = width;
		b.height = height;
		return b;
	}
	
	/**
	 * Creates a random shape profile using the midpoint displacement method.
	 * @param n the number of points the profile should consist of
	 * @param roughness how much the random displacement shrinks at each level
	 * @return the shape profile
	 */
	public static float[] createProfile(int n, float roughness) {
			// -1 marks unset entries. With n = 8, midpoints are filled in the order 3, 1, 2, 5, 4,
			// 6, so every entry gets set.
			float profile[] = new float[n];
			Arrays.fill(profile, -1f);
			
			// first and last must be set
			profile[0] = 1;
			profile[profile.length - 1] = 1;
			midpointDisplace(profile, 0, profile.length - 1, 1, roughness);
			
			normalizeRange(profile, 0f, 1f);
			return profile;
	}
	
	/**
	 * Generates a set of random values using the midpoint displacement method.
	 * @param nums an array of numbers generated so far
	 * @param ix1 the starting point index within the array
	 * @param ix2 the ending point index within the array
	 * @param level the level of recursion we're on
	 * @param roughness how much the random displacement shrinks at each level
	 */
	public static void midpointDisplace(float[] nums, int ix1, int ix2, int level, float roughness) {
		if ((ix1 + 1) >= ix2) return;
		
		// set the midpoint
		int midpoint = (ix1 + ix2) / 2;
		setMidpoint(nums, midpoint, ix1, ix2, level, roughness);
		
		// recursively process the two sub-divisions
		midpointDisplace(nums, ix1, midpoint, level + 1, roughness);
		midpointDisplace(nums, midpoint, ix2, level + 1, roughness);
	}
	
	/**
	 * Scales an array of floating point numbers to fit within a particular range.
	 * @param nums the numbers to be scaled
	 * @param low the lower bound
	 * @param high the upper bound
	 */
	private static void normalizeRange(float[] nums, float low, float high) {
		// Entries still at -1 are skipped when finding the range, then copied from the left
		// neighbour, or the right one for the first entry. If all set values are equal, the array
		// is returned unchanged, including any -1 entries.
		float maxVal = -Float.MAX_VALUE;
		float minVal = Float.MAX_VALUE;
		
		for (int ix = 0; ix < nums.length; ix++) {
			if (nums[ix] == -1) continue;
			if (nums[ix] > maxVal) maxVal = nums[ix];
			if (nums[ix] < minVal) minVal = nums[ix];
		}
		if (minVal >= maxVal) return;
		
		float valRange = maxVal - minVal;
		for (int ix = 0; ix < nums.length; ix++) {
			if (nums[ix] != -1) {
				nums[ix] = low + ((nums[ix] - minVal)/valRange) * (high - low);
			} else {
				// fill in any unused values in the array
				if (ix > 0) nums[ix] = nums[ix - 1];
				else if (ix < nums.length - 1) nums[ix] = nums[ix + 1];
				else nums[ix] = 0.5f;
			}
		}
	}
	
	/**
	 * Sets a mid point, checks if the index has been used yet.
	 * @param nums the values generated so far
	 * @param midpoint the index to set
	 * @param ix1 the starting point index
	 * @param ix2 the ending point index
	 * @param level the level of recursion
	 * @param roughness how much the random displacement shrinks at each level
	 */
	private static void setMidpoint(float[] nums, int midpoint, int ix1, int ix2, int level, float roughness) {
		// check if the midpoint was already used
		if (nums[midpoint] != -1) return;
		
		// calculate the midpoint height
		float halfHeight = (nums[ix1] + nums[ix2]) / 2f;
		
		// With roughness 0.7 the offset is within ±0.35 at level 1 and ±0.245 at level 2.
		float randAmt = (float) Math.pow(roughness, level);
		randAmt *= (random.nextFloat() - 0.5f);
		nums[midpoint] = halfHeight + randAmt;
	}
	
	/**
	 * Looks for the amount a point should be shifted in the final set of points.
	 * @param a a point
	 * @param params the source and final points, paired together by index
	 * @return the offset the point should be shifted by
	 */
	public static Vector2f findOffset(Vector2f a, Params params) {
		// The first source point within epsilon wins. A source index past the end of targetPoints
		// is skipped. The result is target minus source, or null.
		for (int ix = 0; ix < params.sourcePoints.size(); ix++) {
			Vector2f pt = params.sourcePoints.get(ix);
			if (Math.abs(pt.x - a.x) < epsilon && Math.abs(pt.y - a.y) < epsilon) {
				if (ix >= params.targetPoints.size()) continue;
				Vector2f target = params.targetPoints.get(ix);
				return Vector2f.sub(target, pt, new Vector2f());
			}
		}
		return null;
	}
	
	/**
	 * Triangulates an exact bounds shape.
	 * @param bounds the shape to triangulate
	 * @param r the red component passed with each vertex
	 * @param g the green component passed with each vertex
	 * @param b the blue component passed with each vertex
	 */
	public static void triangulate(ExactBounds bounds, float r, float g, float b) {
		// Each vertex passes x, y, z = 0 and r, g, b as six doubles in its own array. The odd
		// winding rule fills regions enclosed an odd number of times.
		GLUtessellatorImpl tobj = 
			(GLUtessellatorImpl) GLU.gluNewTess();
		TessCallback callback = new TessCallback();
		
		tobj.gluTessCallback(GLU.GLU_TESS_VERTEX, callback);
		tobj.gluTessCallback(GLU.GLU_TESS_BEGIN, callback);
		tobj.gluTessCallback(GLU.GLU_TESS_END, callback);
		tobj.gluTessCallback(GLU.GLU_TESS_COMBINE, callback);
		tobj.gluTessProperty(GLU.GLU_TESS_WINDING_RULE, GLU.GLU_TESS_WINDING_ODD);

		tobj.gluTessBeginPolygon(null);
		tobj.gluTessBeginContour();
		
		List<Vector2f> points = getPoints(bounds);
		
		double[][] vdata = new double[points.size()][6];
		for (int ix = 0; ix < points.size(); ix++) {
			Vector2f p = points.get(ix);
			vdata[ix][0] = p.x;
			vdata[ix][1] = p.y;
			vdata[ix][2] = 0;
			vdata[ix][3] = r;
			vdata[ix][4] = g;
			vdata[ix][5] = b;
		}
		
		for(int i = 0; i < points.size(); i++) {
			tobj.gluTessVertex(vdata[i], 0, new TessVertex(vdata[i]));
		}

		tobj.gluTessEndContour();
		tobj.gluTessEndPolygon();
		tobj.gluDeleteTess();
	}
}
