package com.fs.starfarer.combat.entities;

/**
 * A target that wants to know what is about to damage it.
 */
public interface ParamDamageListener {
	/**
	 * param is untyped, so the implementer must check what it receives.
	 */
	void setParamAboutToApplyDamage(Object param);
}
