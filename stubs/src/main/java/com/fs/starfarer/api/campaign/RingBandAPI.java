/* Stand-in for the maker's modding API: a textured ring band around a focus. */
package com.fs.starfarer.api.campaign;

public interface RingBandAPI extends SectorEntityToken {
}
