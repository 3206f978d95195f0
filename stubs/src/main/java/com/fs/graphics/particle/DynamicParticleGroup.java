/* Stand-in for the maker's drawing library: a group of particles that move and fade each frame,
   are dropped when their time is up, and draw together. */
package com.fs.graphics.particle;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

import com.fs.graphics.anim.BaseAnimation;

public class DynamicParticleGroup extends BaseAnimation {
	private final int maxParticles;
	private List<BaseParticle> particles = new ArrayList<BaseParticle>();

	public DynamicParticleGroup() {
		this(Integer.MAX_VALUE);
	}

	/** At most maxParticles are kept; adding more drops the oldest. */
	public DynamicParticleGroup(int maxParticles) {
		this.maxParticles = maxParticles;
	}

	public void add(BaseParticle particle) {
		particles.add(particle);
		if (particles.size() > maxParticles) particles.remove(0);
	}

	/** The live list. */
	public List<BaseParticle> getParticles() {
		return particles;
	}

	@Override
	public void advance(float amount) {
		for (int i = particles.size() - 1; i >= 0; i--) {
			BaseParticle particle = particles.get(i);
			particle.advance(amount);
			if (particle.isDead()) particles.remove(i);
		}
	}

	@Override
	public boolean isDone() {
		return false;
	}

	/** Draws the particles moved by x, y, blended over what is there. */
	public void render(float x, float y) {
		GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_CURRENT_BIT);
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		for (BaseParticle particle : particles) {
			particle.render();
		}
		GL11.glPopMatrix();
		GL11.glPopAttrib();
	}
}
