/* Stand-in for the maker's utility library: a pair of values, usable as a map key. */
package com.fs.util.container;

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
		int result = 31 + (one == null ? 0 : one.hashCode());
		return 31 * result + (two == null ? 0 : two.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof Pair)) return false;
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return (one == null ? other.one == null : one.equals(other.one))
				&& (two == null ? other.two == null : two.equals(other.two));
	}
}
