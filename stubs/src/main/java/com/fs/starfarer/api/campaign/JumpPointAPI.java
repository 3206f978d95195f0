/* Stand-in for the maker's modding API: a jump point and the destinations it leads to. */
package com.fs.starfarer.api.campaign;

public interface JumpPointAPI extends SectorEntityToken {

	public static class JumpDestination {
		private SectorEntityToken destination;
		/**
		 * The label is stored but this stub has no getter or setter for it, unlike the Starsector
		 * API class, which lets scripts read and change it.
		 */
		private String labelInInteractionDialog;
		private float minDistFromToken = 0f;
		private float maxDistFromToken = 0f;

		public JumpDestination(SectorEntityToken destination, String labelInInteractionDialog) {
			this.destination = destination;
			this.labelInInteractionDialog = labelInInteractionDialog;
		}

		public SectorEntityToken getDestination() {
			return destination;
		}

		public float getMinDistFromToken() {
			return minDistFromToken;
		}

		public void setMinDistFromToken(float minDistFromToken) {
			this.minDistFromToken = minDistFromToken;
		}

		public float getMaxDistFromToken() {
			return maxDistFromToken;
		}

		public void setMaxDistFromToken(float maxDistFromToken) {
			this.maxDistFromToken = maxDistFromToken;
		}
	}

	void addDestination(JumpDestination destination);
	void setRadius(float radius);
	void setStandardWormholeToStarOrPlanetVisual(SectorEntityToken planetOrStar);
	void setStandardWormholeToStarfieldVisual();
}
