package com.fs.starfarer.Object;

/**
 * Mersenne Twister (MT19937) seeded from an int array, as LicenseKeyValidator seeds it with the
 * 624 ints of its message.
 */
public class SeededRandom {

	private static final int N = 624;
	private static final int M = 397;

	private final int[] mt = new int[N];
	private int index;

	public SeededRandom(int[] key) {
		// A fixed seed fills the state first, then the key is mixed into it.
		mt[0] = 19650218;
		for (index = 1; index < N; index++) {
			mt[index] = 1812433253 * (mt[index - 1] ^ (mt[index - 1] >>> 30)) + index;
		}
		int i = 1, j = 0;
		// Runs max(624, key length) steps, so every key int is used at least once and every state
		// word is touched. An empty key throws on key[0].
		for (int k = Math.max(N, key.length); k > 0; k--) {
			mt[i] = (mt[i] ^ ((mt[i - 1] ^ (mt[i - 1] >>> 30)) * 1664525)) + key[j] + j;
			i++;
			j++;
			if (i >= N) {
				mt[0] = mt[N - 1];
				i = 1;
			}
			if (j >= key.length) j = 0;
		}
		for (int k = N - 1; k > 0; k--) {
			mt[i] = (mt[i] ^ ((mt[i - 1] ^ (mt[i - 1] >>> 30)) * 1566083941)) - i;
			i++;
			if (i >= N) {
				mt[0] = mt[N - 1];
				i = 1;
			}
		}
		// The top bit set keeps the state from being all zero.
		mt[0] = 0x80000000;
		// Index N makes the first next32 regenerate the whole state.
		index = N;
	}

	private int next32() {
		if (index >= N) {
			for (int k = 0; k < N; k++) {
				int y = (mt[k] & 0x80000000) | (mt[(k + 1) % N] & 0x7fffffff);
				mt[k] = mt[(k + M) % N] ^ (y >>> 1) ^ ((y & 1) != 0 ? 0x9908b0df : 0);
			}
			index = 0;
		}
		int y = mt[index++];
		y ^= (y >>> 11);
		y ^= (y << 7) & 0x9d2c5680;
		y ^= (y << 15) & 0xefc60000;
		y ^= (y >>> 18);
		return y;
	}

	/**
	 * A number in [0, bound), from the top 31 bits of the next output.
	 */
	public int nextInt(int bound) {
		// The long product cannot overflow. With bound 10, an output whose top 31 bits are 2^30
		// gives (2^30 * 10) >>> 31 = 5.
		return (int) (((long) (next32() >>> 1) * bound) >>> 31);
	}
}
