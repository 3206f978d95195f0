/* Stand-in for the maker's modding API: the saved state of the intel tab. */
package com.fs.starfarer.api.campaign;

public interface IntelDataAPI {
}
