/* Stand-in for the maker's modding API: the spec of a hull mod. */
package com.fs.starfarer.api.loading;

public interface HullModSpecAPI {
}
