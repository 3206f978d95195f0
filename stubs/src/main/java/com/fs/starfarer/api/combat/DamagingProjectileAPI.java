/* Stand-in for the maker's modding API: a projectile that deals damage on contact. */
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.ProjectileSpecAPI;

public interface DamagingProjectileAPI {
	ProjectileSpecAPI getProjectileSpec();
}
