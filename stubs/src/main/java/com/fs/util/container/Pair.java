/* Stand-in for the maker's utility library: a pair of values, usable as a map key. */
package com.fs.util.container;

import java.util.Objects;

public class Pair<A, B> {
	public A one;
	public B two;

	public Pair() {
	}

	public Pair(A one, B two) {
		this.one = one;
		this.two = two;
	}

	@Override
	public int hashCode() {
		return Objects.hash(one, two);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Pair)) return false;
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return Objects.equals(one, other.one) && Objects.equals(two, other.two);
	}
}
