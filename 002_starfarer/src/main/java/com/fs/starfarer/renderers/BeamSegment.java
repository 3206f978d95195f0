/*
 * Draws one additive beam between two endpoints on the origin direction: one at innerRadius, one
 * moved toward outerRadius as the fade brightens. The constructor sets a length cap and fade time
 * from outerRadius, and restart reruns the fade from zero. update scrolls the trail texture and
 * recomputes the endpoints only while fading in. render draws that segment twice, with the style's
 * core texture and color and then its fringe ones.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class BeamSegment {
	private BeamRenderer.BeamState trail;
	private float maxLength;
	private float tailScale;
	private final float outerRadius;
	private final Vector2f origin;
	private final float innerRadius;
	private Vector2f offset;
	private Vector2f drawOffset;
	private float beamWidth;
	private float beamLength;
	private final BeamStyle style;
	private Fader fader;
	
	public BeamSegment(Vector2f origin, float outerRadius, float innerRadius, BeamStyle style) {
		this.trail = new BeamRenderer.BeamState(BeamRenderer.BeamStyle.CHUNKY);
		this.maxLength = 100f;
		this.tailScale = 4f;
		this.offset = new Vector2f();
		this.drawOffset = new Vector2f();
		this.beamWidth = 50f;
		this.beamLength = 200f;
		// Kept by reference, not copied, so a caller changing this vector moves the beam.
		this.origin = origin;
		this.outerRadius = outerRadius;
		this.innerRadius = innerRadius;
		this.style = style;
		// Below an outerRadius of 200 the cap becomes half of it, keeping the ratio at least 2:
		// outerRadius 120 gives maxLength 60 and a Fader argument of 1, while 400 keeps 100 and
		// gives 2.
		if (outerRadius / maxLength < 2f) {
			maxLength = outerRadius * 0.5f;
		}
		fader = new Fader(0f, outerRadius / maxLength * 0.5f);
		
		trail.randomizeFringeOffset();
	}
	
	public void restart() {
		fader.forceOut();
		fader.fadeIn();
	}

	public void update(float worldSeconds) {
		trail.advance(worldSeconds, maxLength);

		if (fader.isFadingIn()) {
			fader.advance(worldSeconds);
			// With origin (1,0), radii 10 and 50 and brightness 0.5, offset is (10,0) and
			// drawOffset is (20,0) plus offset, so (30,0); once the fade stops running, both
			// endpoints freeze.
			offset.set(origin);
			offset.scale(innerRadius);
			drawOffset.set(origin);
			drawOffset.scale((fader.getBrightness() * 1f + 0f) * (outerRadius - innerRadius));
			drawOffset.x += offset.x;
			drawOffset.y += offset.y;
		}
	}

	/**
	 * Both getters hand out the live vectors that update rewrites in place.
	 */
	public Vector2f getOffset() {
		return offset;
	}

	public Vector2f getDrawOffset() {
		return drawOffset;
	}

	public void render(float alphaMult) {
		// Vertex alpha is 1 at the middle and 0 at both ends, scaled by the fade; the byte casts
		// expect products between 0 and 1.
		alphaMult = alphaMult * fader.getBrightness();
		
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		// Additive. The core and fringe passes share the fringe offset, so their textures scroll
		// together.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		renderBeam(style.getCoreTexture(), offset.x, offset.y, drawOffset.x, drawOffset.y, beamWidth, beamLength, style.getCoreColor(), trail.getFringeOffset(),
				0f * alphaMult, 1f * alphaMult, 0f * alphaMult);
		renderBeam(style.getFringeTexture(), offset.x, offset.y, drawOffset.x, drawOffset.y, beamWidth, beamLength, style.getFringeColor(), trail.getFringeOffset(),
				0f * alphaMult, 1f * alphaMult, 0f * alphaMult);
	}

	private void renderBeam(Texture texture, float x0, float y0, float x1, float y1, 
			float width0, float width1, Color color, float texOffset, float alphaFringe,
			float alphaCore, float alphaTip) {
		texture.bind();

		Vector2f diff = new Vector2f(x1 - x0, y1 - y0);
		float dist = diff.length();
		float texStart = texOffset;
		// One texture repeat per texture height times tailScale of beam length: a 256-unit beam on
		// a 64-high texture with tailScale 4 spans exactly 1.
		float texEnd = texStart + (dist / texture.getHeight()) / tailScale;
		float texCenter = (texStart + texEnd) / 2f;
		
		Utils.normalize(diff);		
		diff.set(diff.y, -diff.x);
		Vector2f outwards_end = new Vector2f(diff);
		diff.scale(width0 * 0.5f);
		outwards_end.scale(width1 * 0.5f);
		
		float diffWidth = Math.abs(width1 - width0);
		float widthScale0 = width0 / (width1 + width0);
		float widthScale1 = width1 / (width1 + width0);
		
		// Fan around the midpoint: three start-edge vertices, three end-edge vertices in reverse,
		// then the first again to close it. Each middle vertex is pushed along origin by the width
		// difference times its end's share of the total width.
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(),(byte) color.getBlue(), (byte) (255 * alphaCore));
		GL11.glTexCoord2f(texCenter, 0.5f);
		GL11.glVertex2f((x1 + x0) * 0.5f , (y1 + y0) * 0.5f);
		
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(),(byte) color.getBlue(), (byte) (255 * alphaFringe));
		GL11.glTexCoord2f(texStart, 0f);
		GL11.glVertex2f(x0 - diff.x, y0 - diff.y);
		GL11.glTexCoord2f(texStart, 0.5f);
		GL11.glVertex2f(x0 - origin.x * diffWidth * widthScale0, y0 - origin.y * diffWidth * widthScale0);
		GL11.glTexCoord2f(texStart, 1f);
		GL11.glVertex2f(x0 + diff.x, y0 + diff.y);

		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(),(byte) color.getBlue(), (byte) (255 * alphaTip));
		GL11.glTexCoord2f(texEnd, 1f);
		GL11.glVertex2f(x1 + outwards_end.x, y1 + outwards_end.y);
		GL11.glTexCoord2f(texEnd, 0.5f);
		GL11.glVertex2f(x1 + origin.x * diffWidth * widthScale1, y1 + origin.y * diffWidth * widthScale1);
		GL11.glTexCoord2f(texEnd, 0f);
		GL11.glVertex2f(x1 - outwards_end.x, y1 - outwards_end.y);

		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(),(byte) color.getBlue(), (byte) (255 * alphaFringe));
		GL11.glTexCoord2f(texStart, 0f);
		GL11.glVertex2f(x0 - diff.x, y0 - diff.y);
		
		GL11.glEnd();
	}

	public void setBeamWidth(float beamWidth) {
		this.beamWidth = beamWidth;
	}
	public void setBeamLength(float beamLength) {
		this.beamLength = beamLength;
	}
}
