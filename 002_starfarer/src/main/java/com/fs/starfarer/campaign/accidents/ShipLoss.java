/*
 * Holds one ship-level entry of an accident report: the loss type, the affected fleet member, and
 * a title and detail line built from them. The constructor picks the text by type and by whether
 * the member is a fighter wing. setFraction later replaces that text with the percentage of combat
 * readiness lost.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.util.DoNotObfuscate;

public class ShipLoss implements AccidentEntry {
	public static enum ShipLossType implements DoNotObfuscate {
		CR_LOST,
		DAMAGED,
		DESTROYED,
	}

	private FleetMember ship;
	private String detail;
	private String title;
	private final ShipLossType type;
	/**
	 * Stays 0 until setFraction is called.
	 */
	private float fraction = 0;
	
	/**
	 * The ship must be non-null, since its name and wing flag are read while the text is built.
	 */
	public ShipLoss(ShipLossType type, FleetMember ship) {
		this.type = type;
		if (type == ShipLossType.DAMAGED) {
			if (ship.isFighterWing()) {
				title = "战机联队受损";
				detail = "损坏了 " + ship.getShortName();
			} else {
				title = "舰船受损";
				detail = "损坏了 " + ship.getShortName();
			}
		} else if (type == ShipLossType.DESTROYED) {
			if (ship.isFighterWing()) {
				title = "战机联队损毁";
				detail = "一艘损毁 " + ship.getShortName();
			} else {
				title = "舰船损毁";
				detail = "损毁了 " + ship.getShortName();
			}
		} else {
			if (ship.isFighterWing()) {
				title = "降低战备值 (CR) ";
				detail = "降低战备值 (CR) " + ship.getShortName();
			} else {
				title = "降低战备值 (CR) ";
				detail = "降低战备值 (CR) " + ship.getShortName();
			}
		}
		this.ship = ship;
	}
	
	public float getFraction() {
		return fraction;
	}

	public void setFraction(float fraction) {
		this.fraction = fraction;
		// Rounded to a whole percent, e.g. 0.125 gives 13%.
		String f = Math.round(fraction * 100f) + "%";
		// Replaces whatever text the constructor set, whatever the type.
		if (ship.isFighterWing()) {
			title = "损毁了 " + f + " 战备值 (CR) ";
			detail = "一艘 " + ship.getShortName() + " 损毁 " + f + " 战备值 (CR) ";
		} else {
			title = "损毁了 " + f + " 战备值 (CR) ";
			detail = "这 " + ship.getShortName() + " 损毁 " + f + " 战备值 (CR) ";
		}
	}

	public ShipLossType getType() {
		return type;
	}

	public String getDetail() {
		return detail;
	}
	
	public String getTitle() {
		return title;
	}

	public FleetMember getShip() {
		return ship;
	}
}
