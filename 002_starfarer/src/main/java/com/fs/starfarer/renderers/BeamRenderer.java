/*
 * Draws textured 2D beams between two points in immediate-mode OpenGL. Each beam is a scrolling
 * fringe-texture pass followed by a core-texture pass, and each pass is a body strip with a
 * tapered or fading cap at both ends. BeamState holds the two textures and two scroll offsets that
 * the draw methods read; advancing it between frames slides the textures along the beam, and
 * several beams can share one state. BeamStyle supplies the image path pairs a state loads. The
 * draw methods set texturing, blending and the blend function themselves, and on a normal return
 * they turn texturing off but leave blending on.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;
import com.fs.graphics.util.ColorUtil;
import com.fs.graphics.TextureLoader;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * Renders a beam from one point to another with fringes and a bright core.  Use BeamState to preserve and change
 * texture offsets for fringes and beams; more than one attack beam can use the same texture offsets if desired
 * (just as long as the state is the same!).
 * @see BeamState
 * @see BeamStyle
 */
public class BeamRenderer {
	/**
	 * Draw a beam!
	 * @param state A BeamState object to handle textures/texture offsets
	 * @param fringe Color of the beam fringe
	 * @param core Color of the core
	 * @param layered Whether to layer the core and fringes
	 * @param fringeLayers Number of fringe layers to show if layered
	 * @param additive Number of core layers to show if layered
	 * @param start Start offset
	 * @param end End offset
	 * @param width Width of the beam
	 * @param capFringeSize Factor to increase fringe size for the core pass; 1 means no extra fringe
	 * @param tileSize Amount to tile textures
	 * @param opacity Opacity of the Colors you passed in
	 */
	public static void drawBeam(BeamState state, Color fringe, Color core, boolean layered, int fringeLayers, int additive, Vector2f start, Vector2f end, float width, float capFringeSize, float tileSize, float opacity) {
		// Delegates with swapColor false, so the body and both caps use uniform colors.
		drawBeamDetailed(state, fringe, core, layered, fringeLayers, additive, start, end, width, capFringeSize, tileSize, opacity, false);
	}
	
	/**
	 * Draws a beam with more options.
	 * @param swapColor Colors the beam body per vertex, fading in from the start, and leaves the start cap transparent.
	 */
	public static void drawBeamDetailed(BeamState state, Color fringe, Color core, boolean layered, int fringeLayers, int additive, Vector2f start, Vector2f end, float width, float capFringeSize, float tileSize, float opacity, boolean swapColor) {
		// Only reads the state; the offsets are moved elsewhere through BeamState.advance or
		// advanceWithRatio. Below, the fringe pass scrolls by the core offset and the core pass by
		// the fringe offset.
		Texture fringeTex = state.getFringeTexture();
		Texture coreTex = state.getCoreTexture();
		float fringeOffset = state.getFringeOffset();
		float coreOffset = state.getCoreOffset();
		
		// Fully transparent copies of the input colors, taken before the opacity scaling below,
		// used at cap tips so the beam fades out instead of ending on a hard edge.
		Color fringeFringe = ColorUtil.withAlpha(fringe, 0);
		Color fringeCore = ColorUtil.withAlpha(core, 0);
		
		int opacityGS = (int) (opacity * 0xff);
		
		float fringeAlpha = fringe.getAlpha() / 255f;
		float coreAlpha = core.getAlpha() / 255f;
		
		// Opacity is applied on a square curve, then multiplied by each color's own alpha: opacity
		// 0.5 gives opacityGS 127 and alphagrigus 255*(127/255)^2, about 63, so an opaque fringe
		// ends at alpha 63 and a fringe with alpha 128 at 31.
		int alphagrigus = (int) (0xff * Math.pow(opacityGS / 255f, 2));
		fringe = ColorUtil.withAlpha(fringe, (int) (alphagrigus * fringeAlpha));
		core = ColorUtil.withAlpha(core, (int) (alphagrigus * coreAlpha));
		
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		// Additive blending for the fringe pass, so overlapping layers brighten rather than cover
		// each other.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		
		Vector2f xy = new Vector2f(end.x - start.x, end.y - start.y);
		// A zero-length beam has no direction to normalise, so nothing is drawn; this return comes
		// after texturing and blending were already enabled above.
		if (xy.x == 0 && xy.y == 0.f) return;
		xy.normalise();
		// (x1, y1) is the perpendicular to the beam at half the width, so adding or subtracting it
		// gives the two long edges; (x2, y2) is the same vector scaled by capFringeSize, used for
		// the core pass.
		float x1 = -xy.y * width / 2;
		float y1 = xy.x * width / 2;
		float x2 = -xy.y * width / 2 * capFringeSize;
		float y2 = xy.x * width / 2 * capFringeSize;
		
		// cap is how far the fringe end cap reaches; core_cap is the start cap length and the body
		// inset: width 30 gives core_cap 10, or 22.5 when layered.
		float cap = width;
		float core_cap = width / 3.f;
		
		if (layered) {
			core_cap = width * 0.75f;
		} 
		
		// Texture coordinates repeat once per tileSize*128 units along the beam: a 500-unit beam
		// of width 30 with tileSize 1 spans (500 - 20)/128 = 3.75 repeats over its body.
		final float length_tex = (Vector2f.sub(end, start, new Vector2f()).length() - (core_cap * 2f)) / (tileSize * 128f);
		final float cap_tex = (core_cap * 2) / (tileSize * 128f);
		final float cap_tex2 = (core_cap) / (tileSize * 128f);
		final float width_tex = cap / (tileSize * 128f);
		
		// The body runs from the p1 edge, core_cap past start, to the p2 edge, half a core_cap
		// short of end; suffix 1 is the corner on the minus-perpendicular side, suffix 2 the plus
		// side.
		float p1x1 = start.x - x1 + (xy.x * core_cap);
		float p1x2 = start.x + x1 + (xy.x * core_cap);
		float p1y1 = start.y - y1 + (xy.y * core_cap);
		float p1y2 = start.y + y1 + (xy.y * core_cap);
		float p2x1 = end.x - x1 - (xy.x * core_cap)/2;
		float p2x2 = end.x + x1 - (xy.x * core_cap)/2;
		float p2y1 = end.y - y1 - (xy.y * core_cap)/2;
		float p2y2 = end.y + y1 - (xy.y * core_cap)/2;
		
		fringeTex.bind();
		
		// Unlayered, the fringe is drawn once; layered, it is redrawn fringeLayers times, each
		// additive layer adding brightness, and a fringeLayers of zero or less draws no fringe.
		int max = 1;
		if (layered) max = fringeLayers;
		
		for (int i = 0; i < max; i++) {
			// End cap: reaches from the p2 edge to end + (cap - core_cap) along the beam, fading
			// from fringe to transparent while u advances by width_tex past the body.
			GL11.glBegin(GL11.GL_QUADS);
			ColorUtil.glColor(fringe);
			GL11.glTexCoord2f(coreOffset + length_tex, 0f);
			GL11.glVertex2f(p2x1, p2y1);
			GL11.glTexCoord2f(coreOffset + length_tex, 1);
			GL11.glVertex2f(p2x2, p2y2);
			
			ColorUtil.glColor(fringeFringe);
			GL11.glTexCoord2f(coreOffset + length_tex + width_tex, 1);
			GL11.glVertex2f(p2x2 + (xy.x * (cap - core_cap / 2f)), p2y2 + (xy.y * (cap - core_cap / 2f)));
			GL11.glTexCoord2f(coreOffset + length_tex + width_tex, 0f);
			GL11.glVertex2f(p2x1 + (xy.x * (cap - core_cap / 2f)), p2y1 + (xy.y * (cap - core_cap / 2f)));
			GL11.glEnd();
			
			// Top Bar region
			if (swapColor) ColorUtil.glColor(fringeFringe);
			else ColorUtil.glColor(fringe);
			// With swapColor the start edge is transparent and the end edge full fringe, so the
			// body fades in along its length.
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			GL11.glTexCoord2f(coreOffset, 0f); GL11.glVertex2f(p1x1, p1y1);
			GL11.glTexCoord2f(coreOffset, 1f); GL11.glVertex2f(p1x2, p1y2);
			if (swapColor) ColorUtil.glColor(fringe);
			GL11.glTexCoord2f(coreOffset + length_tex, 0f); GL11.glVertex2f(p2x1, p2y1);
			GL11.glTexCoord2f(coreOffset + length_tex, 1f); GL11.glVertex2f(p2x2, p2y2);
			GL11.glEnd();
			
			// Top Cap.
			if (swapColor) fringe = fringeFringe;
			// Start cap: two triangles sharing the midpoint of the p1 edge and meeting at a point
			// core_cap behind start, forming a pointed tip. With swapColor the fringe variable is
			// first replaced by its transparent copy, so this cap draws invisibly.
			GL11.glBegin(GL11.GL_TRIANGLES);
			ColorUtil.glColor(fringe);
			GL11.glTexCoord2f(coreOffset, 0.f);
			GL11.glVertex2f(p1x1, p1y1);
			GL11.glTexCoord2f(coreOffset, 0.5f);
			GL11.glVertex2f(start.x + (xy.x * (core_cap)), start.y + (xy.y * (core_cap)));
			
			ColorUtil.glColor(fringe);
			GL11.glTexCoord2f(coreOffset - cap_tex, 0f);
			GL11.glVertex2f(start.x - (xy.x * (core_cap)), start.y - (xy.y * (core_cap)));
			
			ColorUtil.glColor(fringe);
			GL11.glTexCoord2f(coreOffset, 1f);
			GL11.glVertex2f(p1x2, p1y2);
			GL11.glTexCoord2f(coreOffset, 0.5f);
			GL11.glVertex2f(start.x + (xy.x * (core_cap)), start.y + (xy.y * (core_cap)));
			
			ColorUtil.glColor(fringe);
			GL11.glTexCoord2f(coreOffset - cap_tex, 1f);
			GL11.glVertex2f(start.x - (xy.x * (core_cap)), start.y - (xy.y * (core_cap)));
			GL11.glEnd();
		}
		
		// Core pass: layered switches to ordinary alpha blending and repeats it additive times;
		// otherwise it stays additive and draws once.
		max = 1;
		
		if (layered) {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			max = additive;
		}
		
		// A capFringeSize other than 1 rebuilds the body corners from the scaled perpendicular, so
		// 1.5 makes the core quads 1.5 times the beam width while their lengthwise positions stay
		// the same.
		if (capFringeSize != 1.0f) {
			p1x1 = start.x - x2 + (xy.x * core_cap);
			p1x2 = start.x + x2 + (xy.x * core_cap);
			p1y1 = start.y - y2 + (xy.y * core_cap);
			p1y2 = start.y + y2 + (xy.y * core_cap);
			p2x1 = end.x - x2 - (xy.x * core_cap)/2;
			p2x2 = end.x + x2 - (xy.x * core_cap)/2;
			p2y1 = end.y - y2 - (xy.y * core_cap)/2;
			p2y2 = end.y + y2 - (xy.y * core_cap)/2;
		}
		
		coreTex.bind();
		for (int i = 0; i < max; i++) {
			// Middle Beam
			GL11.glBegin(GL11.GL_QUADS);
			// Core end cap: reaches core_cap past p2, which is end + core_cap/2, fading from core
			// to transparent across cap_tex2 of texture.
			ColorUtil.glColor(core);
			GL11.glTexCoord2f(fringeOffset + length_tex, 0);
			GL11.glVertex2f(p2x1, p2y1);
			GL11.glTexCoord2f(fringeOffset + length_tex, 1);
			GL11.glVertex2f(p2x2, p2y2);
			
			ColorUtil.glColor(fringeCore);
			GL11.glTexCoord2f(fringeOffset + length_tex + cap_tex2, 1f);
			GL11.glVertex2f(p2x2 + (xy.x * core_cap), p2y2 + (xy.y * core_cap));
			GL11.glTexCoord2f(fringeOffset + length_tex + cap_tex2, 0f);
			GL11.glVertex2f(p2x1 + (xy.x * core_cap), p2y1 + (xy.y * core_cap));
			GL11.glEnd();
			
			if (swapColor) ColorUtil.glColor(fringeCore);
			else ColorUtil.glColor(core);
			// Body strip, fading in from a transparent start edge when swapColor is set, as in the
			// fringe pass.
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			GL11.glTexCoord2f(fringeOffset, 0.f); GL11.glVertex2f(p1x1, p1y1);
			GL11.glTexCoord2f(fringeOffset, 1.f); GL11.glVertex2f(p1x2, p1y2);
			if (swapColor) ColorUtil.glColor(core);
			GL11.glTexCoord2f(fringeOffset + length_tex, 0f); GL11.glVertex2f(p2x1, p2y1);
			GL11.glTexCoord2f(fringeOffset + length_tex, 1f); GL11.glVertex2f(p2x2, p2y2);
			GL11.glEnd();
			
			// Core start cap: a quad reaching core_cap back from p1, so its far edge lies at
			// start, fading to transparent.
			if (swapColor) core = fringeCore;
			GL11.glBegin(GL11.GL_QUADS);
			ColorUtil.glColor(core);
			GL11.glTexCoord2f(fringeOffset, 0);
			GL11.glVertex2f(p1x1, p1y1);
			GL11.glTexCoord2f(fringeOffset, 1);
			GL11.glVertex2f(p1x2, p1y2);
			ColorUtil.glColor(fringeCore);
			GL11.glTexCoord2f(fringeOffset - cap_tex2, 1f);
			GL11.glVertex2f(p1x2 - (xy.x * core_cap), p1y2 - (xy.y * core_cap));
			GL11.glTexCoord2f(fringeOffset - cap_tex2, 0f);
			GL11.glVertex2f(p1x1 - (xy.x * core_cap), p1y1 - (xy.y * core_cap));
			GL11.glEnd();
		}
		
		// Only texturing is turned off; blending stays enabled with whichever blend function was
		// set last above.
		GL11.glDisable(GL11.GL_TEXTURE_2D);
	}
	
	/**
	 * Draws a tapered glow beam whose far end is half the width, with each body drawn as a
	 * triangle fan around the centroid of its four corners and textures repeating every tileSize*3
	 * units. Opacity uses the same square curve as drawBeamDetailed but replaces the colors' alpha
	 * rather than multiplying it. color is drawn with the fringe texture and fringeColor with the
	 * core texture, both scrolled by the fringe offset alone.
	 */
	public static void drawGlowBeam(BeamState state, Color color, Color fringeColor, boolean noDrawCore, Vector2f start, Vector2f end, float width, float tileSize, float opacity) {
		Texture fringeTex = state.getFringeTexture();
		Texture coreTex = state.getCoreTexture();
		float fringeOffset = state.getFringeOffset();
		
		Color fringeFringe = ColorUtil.withAlpha(fringeColor, 0);
		Color fringeCore = ColorUtil.withAlpha(color, 0);
		
		int opacityGS = (int) (opacity * 0xff);
		int alphagrigus = (int) (0xff * Math.pow(opacityGS / 255f, 2f));
		fringeColor = ColorUtil.withAlpha(fringeColor, alphagrigus);
		color = ColorUtil.withAlpha(color, alphagrigus);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		
		Vector2f xy = new Vector2f(end.x - start.x, end.y - start.y);
		if (xy.x == 0 && xy.y == 0) return;
		xy.normalise();
		float x1 = -xy.y * width / 2;
		float y1 = xy.x * width / 2;
		
		float cap = width;
		float core_cap = width / 3.f;
		
		final float length_tex = (Vector2f.sub(end, start, new Vector2f()).length() - (core_cap * 2f)) / (tileSize * 3f);
		final float cap_tex = (core_cap * 2) / (tileSize * 3f);
		final float width_tex = cap / (tileSize * 3f);
		
		float p1x1 = start.x - x1 + (xy.x * core_cap);
		float p1x2 = start.x + x1 + (xy.x * core_cap);
		float p1y1 = start.y - y1 + (xy.y * core_cap);
		float p1y2 = start.y + y1 + (xy.y * core_cap);
		// the far end is drawn at half the width
		float p2x1 = end.x - x1/2 - (xy.x * core_cap)/2;
		float p2x2 = end.x + x1/2 - (xy.x * core_cap)/2;
		float p2y1 = end.y - y1/2 - (xy.y * core_cap)/2;
		float p2y2 = end.y + y1/2 - (xy.y * core_cap)/2;
		
		fringeTex.bind();
		
		// Top Bar region
		ColorUtil.glColor(color);
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		// The fan starts at the centroid and ends on the first corner again so its triangles close
		// around the quad.
		GL11.glTexCoord2f(fringeOffset + length_tex/2f, .5f); GL11.glVertex2f((p1x1 + p1x2 + p2x1 + p2x2) / 4f, (p1y1 + p1y2 + p2y1 + p2y2) / 4f);
		GL11.glTexCoord2f(fringeOffset, 0f); GL11.glVertex2f(p1x1, p1y1);
		GL11.glTexCoord2f(fringeOffset, 1f); GL11.glVertex2f(p1x2, p1y2);
		GL11.glTexCoord2f(fringeOffset + length_tex, 1f); GL11.glVertex2f(p2x2, p2y2);
		GL11.glTexCoord2f(fringeOffset + length_tex, 0f); GL11.glVertex2f(p2x1, p2y1);
		GL11.glTexCoord2f(fringeOffset, 0f); GL11.glVertex2f(p1x1, p1y1);
		GL11.glEnd();
		
		// Far tip: two triangles from the p2 corners and the p2 edge midpoint to a point at end +
		// (cap - core_cap/2), where the color fades to transparent; width 30 puts that tip 25
		// units past end.
		GL11.glBegin(GL11.GL_TRIANGLES);
		GL11.glTexCoord2f(fringeOffset + length_tex, 0f); GL11.glVertex2f(p2x1, p2y1);
		GL11.glTexCoord2f(fringeOffset + length_tex, 0.5f); GL11.glVertex2f(end.x - (xy.x * core_cap/2), end.y - (xy.y * core_cap/2));
		
		ColorUtil.glColor(fringeCore);
		GL11.glTexCoord2f(fringeOffset + length_tex + width_tex, 0f);
		GL11.glVertex2f(end.x + (xy.x * (cap - core_cap/2)), end.y + (xy.y * (cap - core_cap/2)));
		
		ColorUtil.glColor(color);
		GL11.glTexCoord2f(fringeOffset + length_tex, 1f);
		GL11.glVertex2f(p2x2, p2y2);
		GL11.glTexCoord2f(fringeOffset + length_tex, 0.5f); GL11.glVertex2f(end.x - (xy.x * core_cap/2), end.y - (xy.y * core_cap/2));
		
		ColorUtil.glColor(fringeCore);
		GL11.glTexCoord2f(fringeOffset + length_tex + width_tex, 1f);
		GL11.glVertex2f(end.x + (xy.x * (cap - core_cap/2)), end.y + (xy.y * (cap - core_cap/2)));
		GL11.glEnd();
		
		// Top Cap.
		GL11.glBegin(GL11.GL_TRIANGLES);
		// Start cap with the same pointed shape as in drawBeamDetailed, but in the unfaded color
		// at every vertex.
		ColorUtil.glColor(color);
		GL11.glTexCoord2f(fringeOffset, 0f); GL11.glVertex2f(p1x1, p1y1);
		GL11.glTexCoord2f(fringeOffset, 0.5f); GL11.glVertex2f(start.x + (xy.x * (core_cap)), start.y + (xy.y * (core_cap)));
		
		ColorUtil.glColor(color);
		GL11.glTexCoord2f(fringeOffset - cap_tex, 0f);
		GL11.glVertex2f(start.x - (xy.x * (core_cap)), start.y - (xy.y * (core_cap)));
		
		ColorUtil.glColor(color);
		GL11.glTexCoord2f(fringeOffset, 1f);
		GL11.glVertex2f(p1x2, p1y2);
		GL11.glTexCoord2f(fringeOffset, 0.5f);
		GL11.glVertex2f(start.x + (xy.x * (core_cap)), start.y + (xy.y * (core_cap)));
		
		ColorUtil.glColor(color);
		GL11.glTexCoord2f(fringeOffset - cap_tex, 1f);
		GL11.glVertex2f(start.x - (xy.x * (core_cap)), start.y - (xy.y * (core_cap)));
		GL11.glEnd();
		
		// noDrawCore only switches the core pass below to ordinary alpha blending; the core is
		// still drawn.
		if (noDrawCore) {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		coreTex.bind();
		ColorUtil.glColor(fringeColor);
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		GL11.glTexCoord2f(fringeOffset + length_tex/2f, .5f); GL11.glVertex2f((p1x1 + p1x2 + p2x1 + p2x2) / 4f, (p1y1 + p1y2 + p2y1 + p2y2) / 4f);
		GL11.glTexCoord2f(fringeOffset, 0f); GL11.glVertex2f(p1x1, p1y1);
		GL11.glTexCoord2f(fringeOffset, 1f); GL11.glVertex2f(p1x2, p1y2);
		GL11.glTexCoord2f(fringeOffset + length_tex, 1f); GL11.glVertex2f(p2x2, p2y2);
		GL11.glTexCoord2f(fringeOffset + length_tex, 0f); GL11.glVertex2f(p2x1, p2y1);
		GL11.glTexCoord2f(fringeOffset, 0f); GL11.glVertex2f(p1x1, p1y1);
		GL11.glEnd();
		
		// The end fade quads use fixed u coordinates from 0.01 to 0.99, so they sample nearly the
		// full core texture width regardless of scroll offset or tileSize.
		GL11.glBegin(GL11.GL_QUADS);
		ColorUtil.glColor(fringeColor);
		GL11.glTexCoord2f(0.01f, 0f);
		GL11.glVertex2f(p2x1, p2y1);
		GL11.glTexCoord2f(0.01f, 1f);
		GL11.glVertex2f(p2x2, p2y2);
		
		ColorUtil.glColor(fringeFringe);
		GL11.glTexCoord2f(0.99f, 1f);
		GL11.glVertex2f(p2x2 + (xy.x * core_cap), p2y2 + (xy.y * core_cap));
		GL11.glTexCoord2f(0.99f, 0f);
		GL11.glVertex2f(p2x1 + (xy.x * core_cap), p2y1 + (xy.y * core_cap));
		GL11.glEnd();
		
		// Start fade quad reaches core_cap back from p1, ending at start and fading to
		// transparent.
		GL11.glBegin(GL11.GL_QUADS);
		ColorUtil.glColor(fringeColor);
		GL11.glTexCoord2f(0.01f, 0f);
		GL11.glVertex2f(p1x1, p1y1);
		GL11.glTexCoord2f(0.01f, 1f);
		GL11.glVertex2f(p1x2, p1y2);
		ColorUtil.glColor(fringeFringe);
		GL11.glTexCoord2f(0.99f, 1f);
		GL11.glVertex2f(p1x2 - (xy.x * core_cap), p1y2 - (xy.y * core_cap));
		GL11.glTexCoord2f(0.99f, 0f);
		GL11.glVertex2f(p1x1 - (xy.x * core_cap), p1y1 - (xy.y * core_cap));
		GL11.glEnd();
		
		GL11.glDisable(GL11.GL_TEXTURE_2D);
	}
	
	/**
	 * What you should be updating for texture offsets and what not.
	 */
	public static class BeamState {
		/**
		 * The offsets start at 1; whenever an advance drops one below 0 it is raised by whole
		 * units until it is not.
		 */
		private Texture fringeTexture;
		private Texture coreTexture;
		private float fringeOffset = 1.f;
		private float coreOffset = 1.f;
		
		public BeamState(BeamStyle style) {
			fringeTexture = TextureLoader.load(style.getFringePath());
			coreTexture = TextureLoader.load(style.getCorePath());
		}
		
		/**
		 * Picks a fringe offset in [0, 1); the core offset is left unchanged.
		 */
		public void randomizeFringeOffset() {
			fringeOffset = (float)Math.random();
		}
		
		public BeamState(String fringePath, String corePath) {
			fringeTexture = TextureLoader.load(fringePath);
			coreTexture = TextureLoader.load(corePath);
		}
		
		public Texture getFringeTexture() {
			return fringeTexture;
		}
		
		public Texture getCoreTexture() {
			return coreTexture;
		}
		
		public float getFringeOffset() {
			return fringeOffset;
		}
		
		public float getCoreOffset() {
			return coreOffset;
		}
		
		public void setFringeTexture(Texture fringeT) {
			this.fringeTexture = fringeT;
		}
		
		public void setCoreTexture(Texture coreT) {
			this.coreTexture = coreT;
		}
		
		/**
		 * Same as advanceWithRatio with ratio 1, so both offsets move at the same rate.
		 */
		public void advance(float speed, float tileSize) {
			advanceWithRatio(speed, tileSize, 1f);
		}
		
		/**
		 * Each call lowers the fringe offset by speed*tileSize/128 and the core offset by that
		 * times ratio: speed 100 with tileSize 1 steps 0.78125, taking 1 to 0.21875, then to
		 * -0.5625, which wraps to 0.4375.
		 */
		public void advanceWithRatio(float speed, float tileSize, float ratio) {
			fringeOffset -= speed * (tileSize / 128f);
			while (fringeOffset < 0) fringeOffset += 1f;
			coreOffset -= speed * (tileSize / 128f) * ratio;
			while (coreOffset < 0) coreOffset += 1f;
		}
	}
	
	/**
	 * Beam styles!
	 */
	public static enum BeamStyle {
		/**
		 * Each style pairs a fringe and a core image path, loaded by the BeamState(BeamStyle)
		 * constructor.
		 */
		SMOOTH("graphics/fx/beamfringeb.png", "graphics/fx/beamcoreb.png"),
		MEDIUM("graphics/fx/beamfringec.png", "graphics/fx/beamcorec.png"),
		ROUGH("graphics/fx/beamfringe.png", "graphics/fx/beamcore.png"),
		CHUNKY("graphics/fx/beam_chunky_fringe.png", "graphics/fx/beam_chunky_core.png"),
		ROUGH2("graphics/fx/beam_rough2_fringe.png", "graphics/fx/beam_rough2_core.png"),
		WEAVE("graphics/fx/beam_weave_fringe.png", "graphics/fx/beam_weave_core.png"),
		LASER("graphics/fx/beam_laser_fringe.png", "graphics/fx/beam_laser_core.png");
		
		private String fringePath;
		private String corePath;
		private BeamStyle(String fringePath, String corePath) {
			this.fringePath = fringePath;
			this.corePath = corePath;
		}
		
		public String getFringePath() { return fringePath; }
		public String getCorePath() { return corePath; }
	}
}
