package com.fs.starfarer.campaign;

import com.fs.graphics.particle.GenericTextureParticle;
import com.fs.starfarer.api.campaign.ParticleControllerAPI;

/**
 * Hands a location's particle to the caller that added it.
 */
public class ParticleController implements ParticleControllerAPI {

	private final GenericTextureParticle particle;

	/**
	 * Keeps the particle it was handed by reference, not a copy.
	 */
	public ParticleController(GenericTextureParticle particle) {
		this.particle = particle;
	}
}
