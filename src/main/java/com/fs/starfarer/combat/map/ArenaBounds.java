package com.fs.starfarer.combat.map;

/**
 * The battle arena's edges around the origin, and the images its nebula is drawn with: one for the
 * clouds below and above the ships, one for the war-room map.
 */
public class ArenaBounds {
	/**
	 * The four edges are kept exactly as passed; nothing here orders them or checks that left lies
	 * below right.
	 */
	private float leftBound, bottomBound, rightBound, topBound;
	private String belowData;
	private String overlayData;

	/**
	 * The two image paths are stored as given and may be null; this class never reads the files.
	 */
	public ArenaBounds(float leftBound, float bottomBound, float rightBound, float topBound, String belowData, String overlayData) {
		this.leftBound = leftBound;
		this.bottomBound = bottomBound;
		this.rightBound = rightBound;
		this.topBound = topBound;
		this.belowData = belowData;
		this.overlayData = overlayData;
	}

	public float getLeftBound() {
		return leftBound;
	}

	public float getBottomBound() {
		return bottomBound;
	}

	public float getRightBound() {
		return rightBound;
	}

	public float getTopBound() {
		return topBound;
	}

	/**
	 * Path of the cloud image.
	 */
	public String getBelowData() {
		return belowData;
	}

	/**
	 * Path of the war-room image.
	 */
	public String getOverlayData() {
		return overlayData;
	}
}
