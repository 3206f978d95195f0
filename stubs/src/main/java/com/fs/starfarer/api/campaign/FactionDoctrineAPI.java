/* Stand-in for the maker's modding API: a faction's fleet doctrine. */
package com.fs.starfarer.api.campaign;

public interface FactionDoctrineAPI {
}
