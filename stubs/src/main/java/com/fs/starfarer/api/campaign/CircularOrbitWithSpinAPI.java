/* Stand-in for the maker's modding API: a circular orbit whose entity spins at its own rate. */
package com.fs.starfarer.api.campaign;

public interface CircularOrbitWithSpinAPI {
}
