/* Stand-in for the maker's modding API: picks items at random in proportion to their weights. */
package com.fs.starfarer.api.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WeightedRandomPicker<T> {
	private List<T> items = new ArrayList<T>();
	private List<Float> weights = new ArrayList<Float>();
	private float total = 0f;
	private Random random;

	public WeightedRandomPicker() {
	}

	public WeightedRandomPicker(Random random) {
		this.random = random;
	}

	public void add(T item) {
		add(item, 1f);
	}

	public void add(T item, float weight) {
		items.add(item);
		weights.add(weight);
		total += weight;
	}

	public void remove(T item) {
		int index = items.indexOf(item);
		if (index < 0) return;
		total -= weights.remove(index);
		items.remove(index);
	}

	public void clear() {
		items.clear();
		weights.clear();
		total = 0f;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public List<T> getItems() {
		return items;
	}

	public float getWeight(int index) {
		return weights.get(index);
	}

	/** The random used by pick(); null for Math.random. */
	public void setRandom(Random random) {
		this.random = random;
	}

	/** Null when there is nothing to pick. */
	public T pick() {
		return pick(random);
	}

	public T pick(Random random) {
		if (items.isEmpty()) return null;
		float r = (random != null ? random.nextFloat() : (float) Math.random()) * total;
		float sum = 0f;
		for (int i = 0; i < items.size(); i++) {
			sum += weights.get(i);
			if (r < sum) return items.get(i);
		}
		return items.get(items.size() - 1);
	}

	public T pickAndRemove() {
		T item = pick();
		if (item != null) remove(item);
		return item;
	}
}
