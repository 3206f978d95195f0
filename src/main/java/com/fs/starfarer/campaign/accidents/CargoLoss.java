package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.api.campaign.CargoAPI;

/**
 * A counted loss of one cargo item (kind and key, e.g. RESOURCES and "fuel"); losses of the same
 * item merge into one entry in the report.
 */
public class CargoLoss implements AccidentEffect {

	private String detailText;
	private String headline;
	private int count;
	private CargoAPI.CargoItemType kind;
	private Object key;

	public CargoLoss(String detailText, String headline, int count, CargoAPI.CargoItemType kind, Object key) {
		this.detailText = detailText;
		this.headline = headline;
		this.count = count;
		this.kind = kind;
		this.key = key;
	}

	public String getHeadline() {
		return headline;
	}

	public String getDetail() {
		// The count follows the text after a space, e.g. "Fuel lost:" with 12 gives "Fuel lost:
		// 12".
		return detailText + " " + count;
	}

	public CargoAPI.CargoItemType getKind() {
		return kind;
	}

	public Object getKey() {
		return key;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Used when losses of the same kind and key merge into one entry.
	 */
	public void setCount(int count) {
		this.count = count;
	}
}
