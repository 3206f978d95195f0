/* Stand-in for the maker's modding API: what a battle is set up from (the two fleets and how
 * they meet). */
package com.fs.starfarer.api.combat;

public class BattleCreationContext {
}
