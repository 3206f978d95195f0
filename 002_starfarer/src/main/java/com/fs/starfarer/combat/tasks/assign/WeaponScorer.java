/*
 * Maps a single weapon to a weight, with one nested implementation per way of valuing firepower.
 * Each implementation is stateless and reads only the weapon's AI hints, range, type and ammo.
 * Tests run in order and the first match returns, so a weapon with several hints gets the value of
 * the earliest test. Results range from 0, which drops a weapon from a total, up to 4.
 */
package com.fs.starfarer.combat.tasks.assign;

import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.systems.Weapon;

public interface WeaponScorer {
	public float score(Weapon weapon);
	
	/**
	 * Every weapon counts the same.
	 */
	public static class UniformScorer implements WeaponScorer {
		public float score(Weapon weapon) {
			return 1f;
		}
	}
	
	/**
	 * Weapons hinted for point defense, anti-fighter or use against frigates count 1.5, and all
	 * others count 1.
	 */
	public static class FighterScorer implements WeaponScorer {
		public float score(Weapon weapon) {
			if (!weapon.hasAIHint(WeaponAPI.AIHints.PD) &&
					!weapon.hasAIHint(WeaponAPI.AIHints.ANTI_FTR) &&
					!weapon.hasAIHint(WeaponAPI.AIHints.USE_VS_FRIGATES)) return 1f;
			return 1.5f;
		}
	}
	
	/**
	 * Point defense or anti-fighter weapons weigh 2.5 against 0.75 for the rest, so such a weapon
	 * counts more than three times as much.
	 */
	public static class PointDefenseAllocScorer implements WeaponScorer {
		public float score(Weapon weapon) {
			if (!weapon.hasAIHint(WeaponAPI.AIHints.PD) &&
					!weapon.hasAIHint(WeaponAPI.AIHints.ANTI_FTR)) return 0.75f;
			return 2.5f;
		}
	}
	
	/**
	 * Zero for everything except point defense and anti-fighter weapons, so only those add to a
	 * sum.
	 */
	public static class PointDefenseOnlyScorer implements WeaponScorer {
		public float score(Weapon weapon) {
			if (!weapon.hasAIHint(WeaponAPI.AIHints.PD) &&
					!weapon.hasAIHint(WeaponAPI.AIHints.ANTI_FTR)) return 0f;
			return 1f;
		}
	}
	
	/**
	 * Point defense and anti-fighter weapons score 0.05, and so does any other weapon with range
	 * over 2000. Example: a plain gun of range 2000 scores 1, one of range 2001 scores 0.05.
	 */
	public static class PointDefenseFlatScorer implements WeaponScorer {
		public float score(Weapon weapon) {
			if (!weapon.hasAIHint(WeaponAPI.AIHints.PD) &&
					!weapon.hasAIHint(WeaponAPI.AIHints.ANTI_FTR)) {
				if (weapon.getRange() > 2000) return 0.05f;
				return 1f;
			}
			return 0.05f;
		}
	}
	
	/**
	 * Only weapons hinted as strike count, at 2 each.
	 */
	public static class StrikeOnlyScorer implements WeaponScorer {
		public float score(Weapon weapon) {
			if (!weapon.hasAIHint(WeaponAPI.AIHints.STRIKE)) return 0f;
			return 2f;
		}
	}
	
	/**
	 * Only non-strike weapons with range of at least 4000 and maximum ammo of at least 10 score 1.
	 */
	public static class StrikeRangeScorer implements WeaponScorer {
		public float score(Weapon weapon) {
			if (weapon.hasAIHint(WeaponAPI.AIHints.STRIKE)) return 0f;
			if (weapon.getRange() < 4000) return 0f;
			if (weapon.getMaxAmmo() < 10) return 0f;
			return 1f;
		}
	}
	
	
	/**
	 * Missiles holding fewer than 10 rounds score 0.5; everything else scores range over 500,
	 * capped at 4. Example: range 1000 gives 2, while range 2500 would give 5 and is capped to 4.
	 */
	public static class MissileAmmoScorer implements WeaponScorer {
		public float score(Weapon weapon) {
			if (weapon.getType() == WeaponAPI.WeaponType.MISSILE && weapon.getAmmo() < 10) return 0.5f;
			return Math.min(weapon.getRange() / 500f, 4f);
		}
	}
	
	
	/**
	 * Same constant weight as UniformScorer.
	 */
	public static class UnitScorer implements WeaponScorer {
		public float score(Weapon weapon) {
			return 1f;
		}
	}

	/**
	 * All-round firepower: point defense counts half.
	 */
	public static class GeneralScorer implements WeaponScorer {
		/**
		 * Any weapon with the PD hint scores 0.5, whatever its other hints.
		 */
		public float score(Weapon weapon) {
			if (weapon.hasAIHint(WeaponAPI.AIHints.PD)) return 0.5f;
			return 1f;
		}
	}

	/**
	 * Hit and run against small ships: guns for frigates count extra, strike weapons half.
	 */
	public static class HarassScorer implements WeaponScorer {
		public float score(Weapon weapon) {
			// The frigate hint is tested first, so a weapon with both it and the strike hint
			// scores 1.5.
			if (weapon.hasAIHint(WeaponAPI.AIHints.USE_VS_FRIGATES)) return 1.5f;
			if (weapon.hasAIHint(WeaponAPI.AIHints.STRIKE)) return 0.5f;
			return 1f;
		}
	}

	/**
	 * Ship killing: strike weapons count extra, point defense little.
	 */
	public static class WarshipScorer implements WeaponScorer {
		public float score(Weapon weapon) {
			// Strike is tested before PD, so a weapon with both hints scores 1.5.
			if (weapon.hasAIHint(WeaponAPI.AIHints.STRIKE)) return 1.5f;
			if (weapon.hasAIHint(WeaponAPI.AIHints.PD)) return 0.25f;
			return 1f;
		}
	}

	/**
	 * Taking a point: direct fire counts, point defense half, missiles low on ammo little.
	 */
	public static class AssaultScorer implements WeaponScorer {
		public float score(Weapon weapon) {
			// The low-ammo missile test comes first, so a PD missile with fewer than 10 rounds
			// scores 0.25, not 0.5.
			if (weapon.getType() == WeaponAPI.WeaponType.MISSILE && weapon.getAmmo() < 10) return 0.25f;
			if (weapon.hasAIHint(WeaponAPI.AIHints.PD)) return 0.5f;
			return 1f;
		}
	}

	/**
	 * Holding a point: point defense and anti-fighter weapons count extra.
	 */
	public static class DefendScorer implements WeaponScorer {
		public float score(Weapon weapon) {
			// Either hint alone is enough for 1.5.
			if (weapon.hasAIHint(WeaponAPI.AIHints.PD) || weapon.hasAIHint(WeaponAPI.AIHints.ANTI_FTR)) return 1.5f;
			return 1f;
		}
	}

	/**
	 * Guarding another ship: point defense and anti-fighter weapons count most.
	 */
	public static class EscortScorer implements WeaponScorer {
		public float score(Weapon weapon) {
			// Weapons without those hints score 0.5, so an escort's point defense counts four
			// times its other guns.
			if (weapon.hasAIHint(WeaponAPI.AIHints.PD) || weapon.hasAIHint(WeaponAPI.AIHints.ANTI_FTR)) return 2f;
			return 0.5f;
		}
	}

	/**
	 * Backing up frigates: guns for frigates and fighters count extra.
	 */
	public static class FrigateSupportScorer implements WeaponScorer {
		public float score(Weapon weapon) {
			// Either hint alone gives 1.5.
			if (weapon.hasAIHint(WeaponAPI.AIHints.USE_VS_FRIGATES) || weapon.hasAIHint(WeaponAPI.AIHints.ANTI_FTR)) return 1.5f;
			return 1f;
		}
	}
}
