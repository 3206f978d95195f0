/* Stand-in for the maker's modding API: the spec of a custom entity type. */
package com.fs.starfarer.api.campaign;

public interface CustomEntitySpecAPI {
}
