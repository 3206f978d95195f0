package com.fs.starfarer.campaign;

import java.util.LinkedList;

/**
 * The latest samples of a value, oldest first; older ones fall off past MAX_SAMPLES.
 */
public class ValueHistory {

	public static final int MAX_SAMPLES = 30;

	private LinkedList<Float> samples = new LinkedList<Float>();

	public void addSample(float value) {
		samples.add(value);
		// Keeps at most MAX_SAMPLES; the 31st add drops the oldest sample.
		while (samples.size() > MAX_SAMPLES) {
			samples.removeFirst();
		}
	}
}
