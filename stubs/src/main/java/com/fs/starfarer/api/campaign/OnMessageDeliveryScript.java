/* Stand-in for the maker's modding API: code run when a message reaches the player. */
package com.fs.starfarer.api.campaign;

public interface OnMessageDeliveryScript {
}
