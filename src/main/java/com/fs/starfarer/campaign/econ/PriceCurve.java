package com.fs.starfarer.campaign.econ;

/**
 * Price of a commodity's utility on one market as its stockpile changes. One unit of utility at
 * stockpile utility x costs basePricePerUtility * clamp(D / x, min, max), where D is the demand for
 * the commodity's class: goods are dear while the stockpile is below the demand and cheap above
 * it. Prices of blocks are the exact integral of that curve.
 */
public class PriceCurve {

	private float basePricePerUtility;
	private float d;

	public void update(float basePricePerUtility, float demand) {
		this.basePricePerUtility = basePricePerUtility;
		// Demand is raised to a floor, so the break points in integral are never computed from a
		// demand of zero.
		this.d = Math.max(demand, Economy.MIN_DEMAND_FOR_PRICING);
	}

	public float getD() {
		return d;
	}

	/** Total price of adding amount utility to a stockpile of stockpileUtility. */
	public double getAddPrice(double stockpileUtility, double amount) {
		return basePricePerUtility * (integral(stockpileUtility + amount) - integral(stockpileUtility));
	}

	/** Total price of taking amount utility out of a stockpile of stockpileUtility. */
	public double getRemovePrice(double stockpileUtility, double amount) {
		// Removal stops at an empty stockpile, so taking more than is there costs only what is
		// there.
		return basePricePerUtility * (integral(stockpileUtility) - integral(Math.max(0, stockpileUtility - amount)));
	}

	// the integral of clamp(D / x, min, max) from 0 to x
	private double integral(double x) {
		double hi = Economy.DEFICIT_PRICE_MULT_MAX;
		double lo = Economy.EXCESS_PRICE_MULT_MIN;
		// x1 is where D / x reaches the max and x2 is where it falls to the min. Between them the
		// integral of D / x adds D * ln(x / x1) to the hi * x1 = D gathered below x1.
		double x1 = d / hi;
		double x2 = d / lo;
		if (x <= x1) return hi * x;
		if (x <= x2) return d * (1 + Math.log(x / x1));
		return d * (1 + Math.log(x2 / x1)) + lo * (x - x2);
	}
}
