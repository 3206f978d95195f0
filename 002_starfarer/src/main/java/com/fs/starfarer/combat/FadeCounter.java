/*
 * Counts completed fader cycles: each time the fader reaches full brightness while below
 * MAX_COUNT, advance restarts it and adds one. decrement lowers the count but never below zero,
 * and isActive reports a positive count.
 */
package com.fs.starfarer.combat;

import com.fs.graphics.util.Fader;

public class FadeCounter
{
	public static final int MAX_COUNT = 10;

	private int count = 0;
	private Fader fader;

	public FadeCounter(int count)
	{
		this.count = count;
		fader = new Fader(0f, MAX_COUNT);
		fader.fadeIn();
	}
	public void advance(float amount)
	{
		fader.advance(amount);
		if (fader.getBrightness() == 1 && count < MAX_COUNT)
		{
			fader.forceOut();
			fader.fadeIn();
			count++;
		}
	}

	public int getCount()
	{
		return count;
	}
	public float getBrightness()
	{
		return fader.getBrightness();
	}

	public void decrement()
	{
		count--;
		if (count <= 0)
			count = 0;
	}

	public boolean isActive()
	{
		if (count > 0)
			return true;
		return false;
	}

}
