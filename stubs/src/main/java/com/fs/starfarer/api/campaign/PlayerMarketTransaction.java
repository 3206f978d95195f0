/* Stand-in for the maker's modding API: what the player bought and sold in one market visit. */
package com.fs.starfarer.api.campaign;

public class PlayerMarketTransaction {
}
