/* Stand-in for the maker's modding API: a handle on a particle added to a location. */
package com.fs.starfarer.api.campaign;

public interface ParticleControllerAPI {
}
