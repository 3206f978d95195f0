/*
 * Describes one fleet member affected by an accident, as a loss type plus the headline and detail
 * strings that AccidentReport groups and lists. The constructor picks the text from the type and
 * from whether the member is a fighter wing. setFraction replaces both strings with a percentage
 * of combat readiness, whatever the type.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.util.DoNotObfuscate;

public class ShipLoss implements AccidentEffect {

	public static enum ShipLossType implements DoNotObfuscate {
		CR_LOST,
		DAMAGED,
		DESTROYED;
	}
	/**
	 * Stays 0 until setFraction is called.
	 */
	private float fraction = 0f;
	
	private final ShipLossType type;
	private String detail;
	private FleetMember member;
	private String headline;
	
	/**
	 * member must not be null, because its fighter-wing flag and short name are read before it is
	 * stored.
	 */
	public ShipLoss(ShipLossType type, FleetMember member) {
		this.type = type;
		
		if (type == ShipLossType.DAMAGED) {
			if (member.isFighterWing()) { 
				headline = "战机联队受损";
				detail = "损坏了 " + member.getShortName();
			} else {
				headline = "舰船受损";
				detail = "损坏了 " + member.getShortName();
			}
		} else if (type == ShipLossType.DESTROYED) {
			if (member.isFighterWing()) {
				headline = "战机联队损毁";
				detail = "一艘损毁 " + member.getShortName();
			} else {
				headline = "舰船损毁";
				detail = "损毁了 " + member.getShortName();
			}
		} else {
			if (member.isFighterWing()) {
				headline = "降低战备值 (CR) ";
				detail = "降低战备值 (CR) " + member.getShortName();
			} else {
				headline = "降低战备值 (CR) ";
				detail = "降低战备值 (CR) " + member.getShortName();
			}
		}
		
		this.member = member;
	}

	public float getFraction() {
		return fraction;
	}

	/**
	 * Example: 0.256 rounds to 26, which gives "26%" in both strings.
	 */
	public void setFraction(float fraction) {
		this.fraction = fraction;
		
		String percent = (Math.round(this.fraction * 100)) + "%";
		if (member.isFighterWing()) {
			this.headline = "损毁了 " + percent + " 战备值 (CR) ";
			this.detail = "一艘 " + member.getShortName() + " 损毁 " + percent +  " 战备值 (CR) ";			
		} else {
			this.headline = "损毁了 " + percent + " 战备值 (CR) ";
			this.detail = "这 " + member.getShortName() + " 损毁 " + percent + " 战备值 (CR) ";						
		}
	}

	public ShipLossType getType() {
		return type;
	}

	public String getDetail() {
		return detail;
	}

	public String getHeadline() {
		return headline;
	}
	
	public FleetMember getMember() {
		return member;
	}
	
}
