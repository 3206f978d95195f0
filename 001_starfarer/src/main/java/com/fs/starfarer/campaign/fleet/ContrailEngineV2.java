/*
 * Keeps one fading ribbon trail per source object and moves it forward in time. initContrail
 * registers a trail. addPoint appends sample positions. advance ages, widens and drifts the points
 * and prunes them. render draws each trail as a textured quad strip whose alpha comes from each
 * point's brightness, age and overlap fading. Trails end through removeContrail, or through
 * autoCleanup once every point has expired.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.graphics.DisplayList;
import com.fs.graphics.GraphicsFactory;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.combat.entities.ContrailEngine;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;
import com.fs.util.GeometryUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class ContrailEngineV2 implements DoNotObfuscate {

	
	/**
	 * One sample of a trail. It records where the sample sits, the unit perpendicular used to
	 * offset its two edge vertices, its drift velocity and its ageing and fading state.
	 */
	public static class ContrailPoint implements DoNotObfuscate {
		public Vector2f point;
		public Vector2f dirToNext;
		public Vector2f perp;
		public Vector2f vel;
		public float width;
		public float duration = 3f;
		public float maxWidth;
		public float maxBrightness;
		public float elapsed = 0;
		public float progress = 0;
		public float distToPrev;
		public float texCoord = 0f;
		public boolean fadeOut = false;
		public float origMax = 1f;
		public float lastProximityMult = 1f;
		/**
		 * The default 1000 is far beyond normal durations, so render does not cap elapsed until an
		 * overlap sets this to the age at which fading began.
		 */
		public float elapsedWhenFadeOut = 1000;
		// rounds values to two decimals before serialization
		Object writeReplace() {
			float a = 100;
			width = (int) (width * a)/a;
			duration = (int) (duration * a)/a;
			maxWidth = (int) (maxWidth * a)/a;
			maxBrightness = (int) (maxBrightness * a)/a;
			elapsed = (int) (elapsed * a)/a;
			progress = (int) (progress * a)/a;
			distToPrev = (int) (distToPrev * a)/a;
			origMax = (int) (origMax * a)/a;
			lastProximityMult = (int) (lastProximityMult * a)/a;
			elapsedWhenFadeOut = (int) (elapsedWhenFadeOut * a)/a;
			point.x = (int) (point.x * a)/a;
			point.y = (int) (point.y * a)/a;
			if (dirToNext != null) {
				dirToNext.x = (int) (dirToNext.x * a)/a;
				dirToNext.y = (int) (dirToNext.y * a)/a;
			}
			if (perp != null) {
				perp.x = (int) (perp.x * a)/a;
				perp.y = (int) (perp.y * a)/a;
			}
			if (vel != null) {
				vel.x = (int) (vel.x * a)/a;
				vel.y = (int) (vel.y * a)/a;
			}
			return this;
		}
	}
	
	public static class Contrail implements DoNotObfuscate {
		/**
		 * Transient, so it is not serialized and readResolve has to rebuild it after loading.
		 */
		public transient DisplayList tex;
		/**
		 * Key under which the engine stores this trail; advance uses it to remove the map entry.
		 */
		public Object source;
		public boolean remove = false;
		public List<ContrailPoint> points = new ArrayList<ContrailPoint>();
		public float totalLength = 0;
		public Vector2f lastPoint;

		public Color color;
		public float width;
		public float duration;
		public float minSegLength;
		public float maxSegLength;
		public float widthMultiplier;
		public ContrailEngine.ContrailWidthMode mode;
		public EngineSlot.BlendMode blendMode;
		
		public boolean autoCleanup = false;
		
		/**
		 * Deserialization hook that recreates the texture the transient field left null.
		 */
		Object readResolve() {
			tex =  GraphicsFactory.createTexture("graphics/fx/contrail64b.png");
			return this;
		}
		
		/**
		 * totalLength is the running sum of every point's distToPrev, so removals must subtract
		 * the matching distance.
		 */
		public void addPoint(ContrailPoint point) {
			totalLength += point.distToPrev;
			points.add(point);
		}
		
		/**
		 * Needs at least three points, because it reads indices 0 to 2; advance calls it only
		 * under that guard. The head is dropped only once the first three points have all reached
		 * their duration. The new head's distToPrev is then subtracted and zeroed, which keeps
		 * totalLength consistent. Otherwise the head's brightness is forced to 0, so the strip
		 * always starts transparent.
		 */
		public boolean removeFirstIfNecessary() {
			ContrailPoint first = points.get(0);
			ContrailPoint second = points.get(1);
			ContrailPoint third = points.get(2);
			if (first.elapsed >= first.duration && second.elapsed >= second.duration && third.elapsed >= third.duration) {
				points.remove(0);
				totalLength -= second.distToPrev;
				second.distToPrev = 0;
				return true;
			} else {
				first.maxBrightness = 0;
			}
			return false;
		}
	}
	
	private static final float THRESHOLD = 0.5f;
	private static final float FULL_BRIGHTNESS_LENGTH = 50f;
	
	/**
	 * Keyed by source through HashMap equals, so a source equal to a registered one finds the same
	 * trail.
	 */
	private Map<Object, Contrail> contrails = new HashMap<Object, Contrail>();
	
	public ContrailEngineV2() {
	}
	
	/**
	 * Replaces any trail already stored for an equal source, which discards its points.
	 */
	public void initContrail(Object source, Color color, float width, float duration,
			float minSegLength, float maxSegLength, float widthMultiplier, ContrailEngine.ContrailWidthMode mode,
			EngineSlot.BlendMode blendMode, boolean autoCleanup) {
		Contrail c = new Contrail();
		c.source = source;
		c.tex = GraphicsFactory.createTexture("graphics/fx/contrail64b.png");
		c.blendMode = blendMode;
		c.color = color;
		c.width = width;
		c.minSegLength = minSegLength;
		c.maxSegLength = maxSegLength;
		c.duration = duration;
		c.mode = mode;
		c.widthMultiplier = widthMultiplier;
		c.autoCleanup = autoCleanup;
		contrails.put(source, c);
	}
	
	/**
	 * Existing points keep the width, maxWidth and duration copied at their creation. Only points
	 * added later pick up the new values. Unknown sources are ignored.
	 */
	public void updateContrail(Object source, Color color, float width, float duration,
			float minSegLength, float maxSegLength, float widthMultiplier, ContrailEngine.ContrailWidthMode mode,
			EngineSlot.BlendMode blendMode) {
		Contrail c = contrails.get(source);
		if (c == null) return;
		
		c.source = source;
		
		
		c.blendMode = blendMode;
		c.color = color;
		c.width = width;
		c.minSegLength = minSegLength;
		c.maxSegLength = maxSegLength;
		c.duration = duration;
		c.mode = mode;
		c.widthMultiplier = widthMultiplier;
	}

	/**
	 * Setting remove makes advance stop the drift and age the points 4/3 as fast. It also lets the
	 * trail be dropped once it is short and fully expired.
	 */
	public void removeContrail(Object source) {
		Contrail c = contrails.get(source);
		if (c == null) return;
		c.remove = true;
		terminateContrail(source);
	}
	
	public void terminateContrail(Object source) {
		Contrail c = contrails.get(source);
		if (c == null) return;
		// Needs two points, because prev.dirToNext is only set once a later point exists.
		if (c.points.size() < 2) return;
		
		// extend the trail a bit past its last point
		ContrailPoint last = c.points.get(c.points.size() - 1);
		ContrailPoint prev = c.points.get(c.points.size() - 2);
		Vector2f loc = new Vector2f(prev.dirToNext);
		loc.scale(20f);
		Vector2f.add(loc, last.point, loc);
		// The extra point is 20 units ahead with brightness 0 and goes through the normal addPoint
		// checks, so a minSegLength above 20 rejects it.
		addPoint(c.source, loc, last.vel, 0f);
	}
	
	public boolean hasContrail(Object source) {
		return contrails.get(source) != null ? true : false;
	}
	
	public Map<Object, Contrail> getContrails() {
		return contrails;
	}

	/**
	 * Samples closer than minSegLength to the last stored point are dropped. The first point gets
	 * a default perpendicular. Each later point takes its direction from the previous point, so
	 * each point's perp is derived from the segment that leads into it. texCoord grows by
	 * distance/256, so a 128-unit segment advances it by 0.5.
	 */
	public void addPoint(Object source, Vector2f loc, Vector2f vel, float maxBrightness) {
		Contrail c = contrails.get(source);
		if (c == null) return;
		
		if (!c.points.isEmpty() && Utils.squaredDistance(c.points.get(c.points.size() - 1).point, loc) < c.minSegLength * c.minSegLength) {
			return;
		}
		
		Vector2f lastForInsert = null;
		if (c.lastPoint != null) {
			lastForInsert = new Vector2f(c.lastPoint);
		}
		// lastPoint is updated before the third branch can still return early. render uses it as
		// the tail tip.
		c.lastPoint = new Vector2f(loc);
		
		ContrailPoint cp = new ContrailPoint();
		cp.point = new Vector2f(loc);
		cp.width = c.width;
		cp.maxWidth = c.width;

		cp.maxBrightness = maxBrightness;
		// Stores the caller's vector itself, so later changes the caller makes to it move this
		// point in advance.
		cp.vel = vel;
		cp.duration = c.duration;
		
		if (c.points.isEmpty()) {
			cp.perp = new Vector2f(0, 1);
			// The first two points get brightness 0, so the strip fades in from nothing.
			cp.maxBrightness = 0;
			cp.distToPrev = 0;
			cp.texCoord = 0f; 
			c.addPoint(cp);			
		} else if (c.points.size() == 1) {
			ContrailPoint prev = c.points.get(c.points.size() - 1);
			Vector2f dir = Vector2f.sub(loc, prev.point, new Vector2f());
			cp.distToPrev = dir.length();
			Utils.normalize(dir);
			Vector2f perp = Utils.getPerpendicular(dir);
			prev.dirToNext = dir;
			cp.perp = perp;
			cp.texCoord = prev.texCoord + cp.distToPrev / 256f; 
			cp.maxBrightness = 0;
			c.addPoint(cp);			
		} else {
			ContrailPoint prev = c.points.get(c.points.size() - 1);
			ContrailPoint prevPrev = c.points.get(c.points.size() - 2);
			
			float prevStep = Utils.getDistance(prev.point, loc);
			
			if (prevStep < c.minSegLength) return;
			
			Vector2f matchingSpot = new Vector2f(prev.point);
			matchingSpot.x += prevPrev.dirToNext.x * prevStep;
			matchingSpot.y += prevPrev.dirToNext.y * prevStep;
			
			float distToPrev = Utils.getDistance(prevPrev.point, prev.point);
			float distToNew = Utils.getDistance(cp.point, prev.point);
			if (!(distToPrev > c.maxSegLength)) {
				Utils.getDistance(matchingSpot, cp.point);
			}
			
			Vector2f dir = Vector2f.sub(cp.point, prev.point, new Vector2f());
			cp.distToPrev = dir.length();
			Utils.normalize(dir);
			Vector2f perp = Utils.getPerpendicular(dir);
			prev.dirToNext = dir;
			cp.perp = perp;
			cp.texCoord = prev.texCoord + cp.distToPrev / 256f; 

			// large jump: insert invisible points so the gap is not drawn
			if (distToNew > c.maxSegLength) {
				if (lastForInsert != null) {
					ContrailPoint np = new ContrailPoint();
					np.point = new Vector2f(lastForInsert);
					np.width = prev.width * 0.5f;
					np.maxWidth = prev.width * 0.5f;
					np.maxBrightness = 0;
					np.vel = new Vector2f(prev.vel);
					np.duration = prev.duration;
					np.distToPrev = 0;
					np.perp = new Vector2f(prev.perp);
					np.dirToNext = new Vector2f(prev.dirToNext);
					np.texCoord = prev.texCoord;
					c.addPoint(np);
				}
				
				ContrailPoint np = new ContrailPoint();
				np.point = new Vector2f(loc);
				np.width = c.width;
				np.maxWidth = c.width;
				np.maxBrightness = 0;
				np.vel = new Vector2f(prev.vel);
				np.duration = c.duration;
				np.distToPrev = 0;
				np.perp = new Vector2f(perp);
				np.dirToNext = new Vector2f(prev.dirToNext);
				c.addPoint(np);
			}
			
			c.addPoint(cp);
		}
	}
	
	/**
	 * amount is elapsed time in the same units as duration.
	 */
	public void advance(float amount) {
		List<Object> toRemove = new ArrayList<Object>();
		for (Contrail c : contrails.values()) {
			float a4 = amount * 0.25f;
			float j = 0f;
			for (ContrailPoint cp : c.points) {
				j += 1f;
				cp.elapsed += amount;
				if (c.remove) cp.elapsed += amount / 3f;
				// The clamp keeps progress within 0 to 1 and lets removeFirstIfNecessary test for
				// expiry with >=.
				if (cp.elapsed > cp.duration) cp.elapsed = cp.duration;
				cp.progress = cp.elapsed / cp.duration; 
				
				if (cp.fadeOut) {
					// A point that is fading loses 2 brightness per time unit, so a brightness of
					// 1 is gone after 0.5.
					cp.maxBrightness -= amount * 2f;
					if (cp.maxBrightness < 0) cp.maxBrightness = 0f;
				}
				
				if (c.mode == ContrailEngine.ContrailWidthMode.WIDEN) {
					// With widthMultiplier 2, a point at progress 0.5 is drawn 2 times its
					// starting width. In NARROW mode the width shrinks linearly to a quarter, so
					// the same point is 0.625 times its start. Any other mode leaves width
					// unchanged.
					cp.width = cp.maxWidth * (1f + cp.progress * c.widthMultiplier);
				} else if (c.mode == ContrailEngine.ContrailWidthMode.NARROW) {
					cp.width = cp.maxWidth * (0.25f + (1f - cp.progress) * 0.75f);
				}
				
				if (!c.remove) {
					cp.point.x += cp.vel.x * amount;
					cp.point.y += cp.vel.y * amount;
				}
			}
			if (c.points.size() >= 3) {
				while (c.points.size() >= 3 && c.removeFirstIfNecessary());
			}
			
			// An empty list counts as all at end, so an empty trail is dropped as soon as it is
			// flagged.
			if ((c.remove || c.autoCleanup) && c.points.size() < 3) {
				
				boolean allAtEnd = true;
				for (ContrailPoint cp : c.points) {
					if (cp.elapsed < cp.duration) allAtEnd = false;
				}
				
				if (allAtEnd) {
					toRemove.add(c.source);
				}
			}
		}
		
		// Removal is done after the loop, because changing the map while iterating its values
		// would throw ConcurrentModificationException.
		for (Object obj : toRemove) {
			contrails.remove(obj);
		}
	}
	
	public void render() {
		render(1f);
	}
	
	/**
	 * levelOverride scales every point's alpha; the no-argument overload passes 1.
	 */
	public void render(float levelOverride) {
		float level = levelOverride;
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);

		int num = 0;
		boolean bound = false;

		ContrailPoint lastFade = null;
		for (Contrail c : contrails.values()) {
			// GLOW uses additive blending; every other mode uses ordinary alpha blending.
			if (c.blendMode == EngineSlot.BlendMode.GLOW) {
				GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			} else {
				GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			}
			
			num += c.points.size();
		
			if (c.points.size() > 1) {
				if (!bound) {
					c.tex.bind();
					bound = true;
				}

				GL11.glBegin(GL11.GL_QUAD_STRIP);
			
				ContrailPoint last = null;
				ContrailPoint curr = null;
				
				float i = 0;
				for (ContrailPoint cp : c.points) {
					i++;
					
					ContrailPoint next = null;
					// i counts points from 1, so as an index it selects the point after cp.
					if (c.points.size() > i) {
						next = c.points.get((int) i); 
					}
					float f = 0;
					float ahead = 0.1f;
					float elapsed = cp.elapsed;
					if (elapsed > cp.elapsedWhenFadeOut) elapsed = cp.elapsedWhenFadeOut;
					
					// fade in over "ahead" seconds, then fade out over the rest of the duration
					if (ahead > cp.duration/2f) ahead = cp.duration/2f;
					if (elapsed < ahead) {
						f = (elapsed) / ahead; 
					} else {
						// With duration 3 and ahead 0.1, elapsed 0.05 gives f = 0.5 and elapsed
						// 1.55 gives (3 - 1.55)/2.9 = 0.5.
						f = (cp.duration - elapsed) / (cp.duration - ahead);
					}
					if (f > 1) f = 1f;
					f *= level;
					
					Color color = c.color;
					
					// fade out points whose segment overlaps a neighbouring one or folds back
					if (next != null) {
						Vector2f nextPerp = new Vector2f(cp.perp);
						// Each cross segment is 1.5 times the point's width. If the cross segments
						// of neighbouring points intersect, the ribbon would fold over itself
						// there.
						nextPerp.scale(cp.width/2f * 1.5f);
						Vector2f p1 = Vector2f.add(cp.point, nextPerp, new Vector2f());
						Vector2f p2 = Vector2f.sub(cp.point, nextPerp, nextPerp);
						
						nextPerp = new Vector2f(next.perp);
						nextPerp.scale(next.width/2f * 1.5f);
						Vector2f p3 = Vector2f.add(next.point, nextPerp, new Vector2f());
						Vector2f p4 = Vector2f.sub(next.point, nextPerp, nextPerp);
						
					    Vector2f inter = GeometryUtil.segmentIntersection(p2, p1, p4, p3);
					    if (inter != null) {
					    	if (!cp.fadeOut) {
					    		cp.origMax = cp.maxBrightness;
					    		cp.elapsedWhenFadeOut = cp.elapsed;
					    	}
					    	cp.fadeOut = true;
						} else if (last != null) {
							Vector2f lastPerp = new Vector2f(last.perp);
							lastPerp.scale(last.width/2f * 1.5f);
							Vector2f p5 = Vector2f.add(last.point, lastPerp, new Vector2f());
							Vector2f p6 = Vector2f.sub(last.point, lastPerp, lastPerp);
						    inter = GeometryUtil.segmentIntersection(p2, p1, p6, p5);
						    if (inter != null) {
						    	if (!cp.fadeOut) {
						    		cp.origMax = cp.maxBrightness;
						    		cp.elapsedWhenFadeOut = cp.elapsed;
						    	}
						    	cp.fadeOut = true;
							}
						    // A positive dot product means the directions to the previous and the
						    // next point are less than 90 degrees apart, which is a sharp hairpin.
						    if (f > 0 && Vector2f.dot(Vector2f.sub(last.point, cp.point, new Vector2f()), Vector2f.sub(next.point, cp.point, new Vector2f())) > 0) {
					    		if (!cp.fadeOut) {
					    			cp.origMax = cp.maxBrightness;
					    			cp.elapsedWhenFadeOut = cp.elapsed;
					    		}
					    		cp.fadeOut = true;
						    }
						}
					}
					
					if (i == 1) {
						f = 0f;
					}
					if (cp.fadeOut) {
						lastFade = cp;
					}
					if (lastFade != null) {
						// dim points near the last fading point
						float dist = Utils.getDistance(cp.point, lastFade.point);
						float beg = FULL_BRIGHTNESS_LENGTH;
						float lastMax = 1;
						if (lastFade.origMax > 0) {
							// lastMax is the fraction of its brightness the last fading point has
							// already lost. A point inside 50 units is dimmed by that much, scaled
							// by how close it is. With half the brightness lost and a distance of
							// 25, mult = 1 - 0.5 + 0.5 * 0.5 = 0.75.
							lastMax = lastFade.maxBrightness / lastFade.origMax;
							lastMax = 1f - lastMax;
						}
						
						float mult = 1f - lastMax + lastMax * Math.min(1f, dist / beg);
						// The multiplier is kept per point and can only fall, so a point never
						// brightens back once dimmed.
						if (mult > cp.lastProximityMult) mult = cp.lastProximityMult;
						cp.lastProximityMult = mult;
						
						f *= mult ;
					}
					
					// The GL colour is set from the shared Color, with alpha scaled by brightness and
					// fade.
					ColorUtil.setGlColor(color, (int)(color.getAlpha() * cp.maxBrightness * f));
					GL11.glTexCoord2f(cp.texCoord, 0.01f);
					// Each point emits two edge vertices, half the width to each side along perp.
					// Texture v runs across the ribbon and u along it.
					GL11.glVertex2f(cp.point.x - cp.perp.x * cp.width/2f, cp.point.y - cp.perp.y * cp.width/2f);
					
					GL11.glTexCoord2f(cp.texCoord, 0.99f);
					GL11.glVertex2f(cp.point.x + cp.perp.x * cp.width/2f, cp.point.y + cp.perp.y * cp.width/2f);
					
					last = cp;
				}
				
				// The tail ends at the latest sampled position with alpha 0 and half the normal
				// width, so the strip tapers out.
				if (c.lastPoint != null && last != null) {
					ColorUtil.setGlColor(c.color, 0);
					GL11.glTexCoord2f(last.texCoord, 0.01f);
					GL11.glVertex2f(c.lastPoint.x - last.perp.x * last.width/4f, c.lastPoint.y - last.perp.y * last.width/4f);
					
					GL11.glTexCoord2f(last.texCoord, 0.99f);
					GL11.glVertex2f(c.lastPoint.x + last.perp.x * last.width/4f, c.lastPoint.y + last.perp.y * last.width/4f);
				}
				
				GL11.glEnd();
			} else {
				for (ContrailPoint cp : c.points) {
					// A trail with one point draws nothing, and its point's brightness is set to
					// 0.
					cp.maxBrightness = 0;
				}
			}
		}
	}

	public static void main(String[] args) {
		ContrailEngineV2 e = new ContrailEngineV2();
		Object test = new Object();
		String one = "x_1";
		String two = "x_2";
		String three = "x_1";
		e.initContrail(one, Color.black, 0f, 0f, 0, 0, 0, ContrailEngine.ContrailWidthMode.WIDEN, EngineSlot.BlendMode.GLOW, true);
		e.initContrail(two, Color.black, 0f, 0f, 0, 0, 0, ContrailEngine.ContrailWidthMode.WIDEN, EngineSlot.BlendMode.GLOW, true);
		
		System.out.println(e.hasContrail(one));
		System.out.println(e.hasContrail(two));
		// HashMap lookup uses equals, so three, being equal to one, reports true.
		System.out.println(e.hasContrail(three));
	}

	public void clear() {
		contrails.clear();
	}
}
