/* Stand-in for the maker's modding API: the flash of particles a weapon makes when it fires. */
package com.fs.starfarer.api.loading;

import java.awt.Color;

public class MuzzleFlashSpec {
	private float length, spread, particleSizeMin, particleSizeRange, particleDuration;
	private int particleCount;
	private Color particleColor;

	public MuzzleFlashSpec(float length, float spread, float particleSizeMin, float particleSizeRange,
			float particleDuration, int particleCount, Color particleColor) {
		this.length = length;
		this.spread = spread;
		this.particleSizeMin = particleSizeMin;
		this.particleSizeRange = particleSizeRange;
		this.particleDuration = particleDuration;
		this.particleCount = particleCount;
		this.particleColor = particleColor;
	}

	public float getLength() {
		return length;
	}

	public float getSpread() {
		return spread;
	}

	public float getParticleSizeMin() {
		return particleSizeMin;
	}

	public float getParticleSizeRange() {
		return particleSizeRange;
	}

	public float getParticleDuration() {
		return particleDuration;
	}

	public int getParticleCount() {
		return particleCount;
	}

	public Color getParticleColor() {
		return particleColor;
	}
}
