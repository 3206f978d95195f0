/* Stand-in for the maker's modding API: the comm contacts of a market. */
package com.fs.starfarer.api.campaign;

public interface CommDirectoryAPI {
}
