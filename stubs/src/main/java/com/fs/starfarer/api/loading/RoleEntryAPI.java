/* Stand-in for the maker's modding API: a weighted variant entry of a fleet role. */
package com.fs.starfarer.api.loading;

public interface RoleEntryAPI {
}
